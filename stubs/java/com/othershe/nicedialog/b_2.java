/*
 * Stand-in for the NiceDialog library's ViewHolder, under the letters the app calls: a(id, String) is
 * setText, a(id, OnClickListener) setOnClickListener.
 */
package com.othershe.nicedialog;

import android.view.View;
import android.widget.TextView;

public class b_2 {
    private final View view;

    b_2(View view) {
        this.view = view;
    }

    public b_2 a(int viewId, String text) {
        ((TextView) view.findViewById(viewId)).setText(text);
        return this;
    }

    public b_2 a(int viewId, View.OnClickListener listener) {
        view.findViewById(viewId).setOnClickListener(listener);
        return this;
    }
}
