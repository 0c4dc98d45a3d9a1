package com.vs98.tsapp.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.R;

/**
 * Display-mode buttons over a GL view. A panorama picture (type 0, 1 or 2) can be shown flat as it
 * comes (-1) or unwrapped in its panorama mode; a non-panorama one (-1) has nothing to choose, so the
 * view hides.
 */
public class TsappGLViewType extends LinearLayout implements View.OnClickListener {
    private GL2JNIViewGesture glView;
    private int glType = -1;

    public TsappGLViewType(Context context) {
        super(context);
    }

    public TsappGLViewType(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUiGLView(GL2JNIViewGesture glView) {
        this.glView = glView;
    }

    public void setGLType(int glType) {
        this.glType = glType;
    }

    public void initView() {
        removeAllViews();
        setVisibility(glType < 0 ? GONE : VISIBLE);
        if (glType < 0)
            return;
        addButton(R.string.gl_type_flat, -1);
        addButton(R.string.gl_type_panorama, glType);
    }

    private void addButton(int text, int mode) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(mode);
        button.setOnClickListener(this);
        addView(button);
    }

    @Override
    public void onClick(View v) {
        glView.renderer.selectMode((Integer) v.getTag());
    }
}
