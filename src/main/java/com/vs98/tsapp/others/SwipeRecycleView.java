package com.vs98.tsapp.others;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The message list: a RecyclerView whose rows (SwipeMenuLayout) are swiped left to show their delete button.
 */
public class SwipeRecycleView extends RecyclerView {

    public SwipeRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
