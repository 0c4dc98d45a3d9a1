/*
 * Forwards each horizontal scroll change of this view, with the new and old offsets, to one
 * optional listener. With no listener set, it scrolls like a plain HorizontalScrollView.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A HorizontalScrollView that reports each scroll to its listener. */
public class ObservableScrollView extends HorizontalScrollView {
    private ScrollViewListener scrollViewListener;

    public interface ScrollViewListener {
        void onScrollChanged2(ObservableScrollView v, int x, int y, int oldX, int oldY);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // The listener runs after super has handled the change, and only when one is set. A later
        // setScrollViewListener replaces it, and null stops the reports.
        if (scrollViewListener != null)
            scrollViewListener.onScrollChanged2(this, x, y, oldX, oldY);
    }
}
