/*
 * Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder (BRVAH, not served in the form this app
 * calls), with the library's member names: a row's views, found by id, and setters for them.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }

    /** Sets a TextView's text. */
    public BaseViewHolder setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }

    /** Sets a TextView's text from a string resource. */
    public BaseViewHolder setText(int viewId, int strId) {
        ((TextView) itemView.findViewById(viewId)).setText(strId);
        return this;
    }
}
