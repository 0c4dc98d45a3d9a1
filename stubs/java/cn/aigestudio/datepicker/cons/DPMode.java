/*
 * Stand-in for the AigeStudio DatePicker library's pick mode, DPMode (not served in the form this app calls).
 */
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    /** One day is picked by a tap. */
    SINGLE
}
