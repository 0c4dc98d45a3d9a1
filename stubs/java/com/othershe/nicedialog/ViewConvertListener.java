/*
 * Stand-in for the NiceDialog library's ViewConvertListener: fills in the dialog's views.
 */
package com.othershe.nicedialog;

public abstract class ViewConvertListener {
    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
