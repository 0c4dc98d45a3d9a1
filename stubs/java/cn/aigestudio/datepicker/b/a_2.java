/*
 * Stand-in for the AigeStudio DatePicker library's pick mode (not served in the form this app calls), under
 * the name the app calls it by.
 */
package cn.aigestudio.datepicker.b;

public enum a_2 {
    /** One day is picked by a tap. */
    SINGLE
}
