/*
 * Stand-in for the AigeStudio DatePicker library's calendar manager (not served in the form this app
 * calls), under the name the app calls it by: the shared set of marked days, drawn with the picker's decor.
 */
package cn.aigestudio.datepicker.a.a;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class a_2 {
    private static final a_2 instance = new a_2();
    private final Set<String> marked = new HashSet<String>();

    public static a_2 b() {
        return instance;
    }

    /** Clears the marks. */
    public void a() {
        marked.clear();
    }

    /** Marks these days ("yyyy-M-d"). */
    public void a(List<String> days) {
        marked.addAll(days);
    }

    public boolean isMarked(String day) {
        return marked.contains(day);
    }
}
