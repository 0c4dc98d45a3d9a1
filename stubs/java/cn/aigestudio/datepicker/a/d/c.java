/*
 * Stand-in for the AigeStudio DatePicker library's theme manager (not served in the form this app calls),
 * under the name the app calls it by: the theme every picker made afterwards draws with.
 */
package cn.aigestudio.datepicker.a.d;

public class c {
    private static final c instance = new c();
    private DPTheme theme = new DPTheme();

    public static c a() {
        return instance;
    }

    public void a(DPTheme theme) {
        this.theme = theme;
    }

    public DPTheme theme() {
        return theme;
    }
}
