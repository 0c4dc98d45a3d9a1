/*
 * Stand-in for the NiceDialog library's NiceDialog, under the letters the app calls: b() is init,
 * b(int) setLayoutId, a(ViewConvertListener) setConvertListener.
 */
package com.othershe.nicedialog;

public class NiceDialog extends BaseNiceDialog {
    private int layoutId;
    private ViewConvertListener convertListener;

    public static NiceDialog b() {
        return new NiceDialog();
    }

    public NiceDialog b(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public NiceDialog a(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    @Override
    protected int layoutId() {
        return layoutId;
    }

    @Override
    protected void convertView(b_2 holder, BaseNiceDialog dialog) {
        if (convertListener != null) {
            convertListener.a(holder, dialog);
        }
    }
}
