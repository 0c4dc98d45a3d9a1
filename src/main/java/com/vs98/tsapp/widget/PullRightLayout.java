/*
 * Slides its last child sideways to uncover its first child as a menu. Horizontal drags beyond the
 * touch slop are taken from the children. On release the content animates right by the menu's
 * width, or back to zero. A static field holds the one layout whose menu is open, so hideMenu()
 * can close it from anywhere, and opening another menu overwrites the field.
 */
package com.vs98.tsapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A side menu under the content: the first child is the menu, the last the content. Pulling the content
 * right shows the menu, pulling it left hides it again; hideMenu() hides the menu that is shown.
 */
public class PullRightLayout extends FrameLayout {
    /**
     * Cleared by hideMenu and again when this layout leaves the window.
     */
    private static PullRightLayout shown;
    private final int touchSlop;
    private float downX, downY;

    public PullRightLayout(Context context) {
        this(context, null);
    }

    public PullRightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void hideMenu() {
        if (shown != null) {
            shown.content().animate().translationX(0);
            shown = null;
        }
    }

    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            // Intercepts only when the horizontal travel beats both the slop and the vertical
            // travel. For example, with a slop of 16, dx 20 and dy 30 stays with the child.
            return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // downX comes from the ACTION_DOWN seen in onInterceptTouchEvent. A release within the
            // slop in either direction changes nothing.
            if (ev.getX() - downX > touchSlop) {
                content().animate().translationX(getChildAt(0).getWidth());
                shown = this;
            } else if (downX - ev.getX() > touchSlop) {
                hideMenu();
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shown == this) {
            shown = null;
        }
    }
}
