/*
 * Stand-in for the NiceDialog library's ViewHolder: the views of the dialog's layout, found by id, and setters
 * for them.
 */
package com.othershe.nicedialog;

import android.view.View;
import android.widget.TextView;

public class ViewHolder {
    private final View view;

    ViewHolder(View view) {
        this.view = view;
    }

    public ViewHolder setText(int viewId, String text) {
        ((TextView) view.findViewById(viewId)).setText(text);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        view.findViewById(viewId).setOnClickListener(listener);
        return this;
    }
}
