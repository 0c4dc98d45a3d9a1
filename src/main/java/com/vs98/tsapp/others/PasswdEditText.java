/*
 * EditText for passwords that toggles between hidden and plain text when the right-hand eye icon
 * is tapped. The constructor installs the closed-eye icon unless the layout already supplies a
 * right drawable. Each tap inside the right padding area, on ACTION_UP, flips passwordVisible,
 * swaps the icon and switches the input type.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.vs98.tsapp.R;

//是否输入明码
public class PasswdEditText extends AppCompatEditText {
    private  Drawable rightDrawable;

    /**
     * Starts false, so the first tap reveals the text.
     */
    private  boolean passwordVisible= false;

    public PasswdEditText(Context context) {
        this(context,null);
    }

    public PasswdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRightDrawable();
    }
    private void initRightDrawable() {
        // A right drawable set in XML is kept; in that case the eye icon only appears after the
        // first toggle.
        rightDrawable = getCompoundDrawables()[2];
        if (rightDrawable == null) {
            setRightDrawable(passwordVisible);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable rd = getCompoundDrawables()[2];
            // The hit area runs from the inner edge of the right padding to the view's right
            // padding edge. For example, with width 300, paddingRight 10 and total right padding
            // 60, a tap counts when 240 < x < 290.
            boolean touchable = (event.getX() > getWidth()
                    - getTotalPaddingRight())
                    && (event.getX() < ((getWidth() - getPaddingRight())));
            if (rd != null && touchable) {
                passwordVisible = !passwordVisible;
                setRightDrawable(passwordVisible);
                setInputType(passwordVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Puts the cursor back at the end of the text after the input type changes.
                setSelection(getText().length());
            }
        }
        // Passed to the superclass in every case, so normal focus and cursor handling still runs
        // after a toggle.
        return super.onTouchEvent(event);
    }
    public void setRightDrawable(boolean visible) {
        int eyeIconId;
        if (!visible) {
            eyeIconId = R.drawable.icon_close_eye;
        } else {
            eyeIconId = R.drawable.icon_open_eye;
        }
        rightDrawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                getResources().getDrawable(eyeIconId, null) : getResources().getDrawable(
                eyeIconId);
        // Drawn at half its intrinsic size; bounds must be set explicitly because
        // setCompoundDrawables does not set them.
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth() / 2, rightDrawable.getIntrinsicHeight() / 2);
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], rightDrawable,
                getCompoundDrawables()[3]);
    }
}
