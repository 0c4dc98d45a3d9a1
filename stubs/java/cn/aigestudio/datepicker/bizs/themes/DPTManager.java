/*
 * Stand-in for the AigeStudio DatePicker library's theme manager, DPTManager (not served in the form this app
 * calls): the theme every picker made afterwards draws with.
 */
package cn.aigestudio.datepicker.bizs.themes;

public class DPTManager {
    private static final DPTManager instance = new DPTManager();
    private DPTheme theme = new DPTheme();

    public static DPTManager getInstance() {
        return instance;
    }

    public void initCalendar(DPTheme theme) {
        this.theme = theme;
    }

    public DPTheme theme() {
        return theme;
    }
}
