/*
 * Stand-in for the AigeStudio DatePicker library's calendar manager, DPCManager (not served in the form this
 * app calls): the shared set of marked days, drawn with the picker's decor. The clearing method has a plain
 * name of its own.
 */
package cn.aigestudio.datepicker.bizs.calendars;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DPCManager {
    private static final DPCManager instance = new DPCManager();
    private final Set<String> marked = new HashSet<String>();

    public static DPCManager getInstance() {
        return instance;
    }

    /** Clears the marks. */
    public void clearMarks() {
        marked.clear();
    }

    /** Marks these days ("yyyy-M-d"). */
    public void setDecorBG(List<String> days) {
        marked.addAll(days);
    }

    public boolean isMarked(String day) {
        return marked.contains(day);
    }
}
