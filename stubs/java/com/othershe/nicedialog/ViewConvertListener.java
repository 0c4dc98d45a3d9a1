/*
 * Stand-in for the NiceDialog library's ViewConvertListener: fills in the dialog's views; a(...) is
 * convertView under the letter the app overrides.
 */
package com.othershe.nicedialog;

public abstract class ViewConvertListener {
    protected abstract void a(b_2 holder, BaseNiceDialog dialog);
}
