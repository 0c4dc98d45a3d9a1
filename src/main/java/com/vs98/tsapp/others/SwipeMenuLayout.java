/*
 * Row layout whose content slides left under a horizontal drag to reveal a menu child named by the
 * swipeMenu attribute. onFinishInflate finds the menu view, and onLayout takes menuWidth from its
 * measured width. onTouchEvent scrolls the row by each move's delta within 0..menuWidth, and on
 * release animates with an OverScroller either fully open or back to closed. computeScroll drives
 * the animation and sets swipeState from the scroll position.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.vs98.tsapp.R;

public class SwipeMenuLayout extends LinearLayout {
    private static final String TAG = "SwipeMenuLayout";
    private View menuView;

    private int menuWidth;

    private int touchSlop;

    private int lastX;
    private int downX;
    private int downY;
    private OverScroller scroller;
    private int menuResId;
    /**
     * Tracks the drag: onTouchEvent sets OPENING or CLOSING during a drag, and computeScroll sets
     * OPEN or CLOSE from the scroll position.
     */
    public int swipeState = State.STATE_CLOSE;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout);
        menuResId = obtainStyledAttributes.getResourceId(R.styleable.SwipeMenuLayout_swipeMenu, 0);
        obtainStyledAttributes.recycle();
    }


    public boolean isOpen() {
        // Open means scrolled at least one menu width; the drag code alone never gets there, only
        // the release animation does.
        return getScrollX() >= menuWidth;
    }

    public boolean isClosed() {
        return getScrollX() <= 0;
    }

    public void smoothClose() {
        // Animates from the current offset back to 0 over 300 ms; invalidate starts the
        // computeScroll chain.
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 300);
        invalidate();
    }


    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's position and posts another redraw until the animation
        // ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        if (isOpen()) {
            swipeState = State.STATE_OPEN;
        } else if (isClosed()) {
            swipeState = State.STATE_CLOSE;
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (menuResId != 0) {
            menuView = findViewById(menuResId);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Needs the swipeMenu attribute to name a view inside this layout, because menuView is
        // read unconditionally here.
        menuWidth = menuView.getMeasuredWidth();
        super.onLayout(changed, l, t, r, b);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is measured, including the menu, so its measured width is ready for
        // onLayout.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                lastX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE: {
                // Total movement since the finger went down, used only to check whether the
                // gesture is mostly vertical.
                int differenceDownX = (int) (downX - event.getX());
                int differenceY = (int) (downY - event.getY());

                //上下滑动不触发左滑操作
                if(Math.abs(differenceY) > Math.abs(differenceDownX))
                {
                    return false;
                }

                // Movement since the last applied step; a positive value means the finger moved
                // left, which scrolls the content left to reveal the menu.
                int deltaX = (int) (lastX - event.getX());
                Log.e(TAG, "onTouchEvent: deltaX = " + deltaX);
                if (deltaX > 0) {
                    swipeState = State.STATE_OPENING;

                    Log.e(TAG, "onTouchEvent: menuWidth = " + menuWidth);

                    if (deltaX >= menuWidth) {
                        break;
                    }
                    // A step that would reach or pass menuWidth is skipped, and lastX is left
                    // unchanged so the movement adds up into the next step. For example, with
                    // menuWidth 200 and scrollX 190, a delta of 15 is skipped.
                    if (getScrollX() + deltaX >= menuWidth) {
                        break;
                    }

                } else if (deltaX < 0) {
                    swipeState = State.STATE_CLOSING;
                    // A step that would go past 0 snaps to 0 instead; for example, scrollX 30 with
                    // delta -40 ends at 0 and the state becomes CLOSE.
                    if (getScrollX() + deltaX <= 0) {
                        scrollTo(0, 0);
                        swipeState = State.STATE_CLOSE;
                        break;
                    }
                }
                scrollBy(deltaX, 0);
                lastX = (int) event.getX();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any rightward drag or any release while open closes the row; a leftward drag
                // completes to menuWidth in 300 ms.
                if (swipeState == State.STATE_OPENING) {
                    scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0, 300);
                    invalidate();
                } else if (swipeState == State.STATE_CLOSING || swipeState == State.STATE_OPEN) {
                    smoothClose();
                }
                //如果手指移动的距离大于最小操作距离，则判定抬起不报告点击状态
                int differenceDownX = (int) (downX - event.getX());
                //如果是关闭状态
                if ((Math.abs(differenceDownX) < touchSlop) && isClosed()) {
                    return super.onTouchEvent(event);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }



    interface State {
        int STATE_CLOSE = 0; //关闭状态
        int STATE_OPEN = 1;  //打开状态
        int STATE_OPENING = 2;  //打开过程中
        int STATE_CLOSING = 3;  //关闭过程中
    }

}
