package com.vs98.tsapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vs98.tsapp.util.ActivityHelper;

/**
 * Screen of the add-device flow: a title bar with a back menu above the subclass's layout. The
 * subclass's @ViewInject fields are filled before its views hook runs.
 */
public abstract class BaseAddActivity extends Activity implements View.OnClickListener {
    /** The menu id of the title bar's back button. */
    public static final int MENU_BACK = 2;

    protected TitleBar titleBar;
    /** The base's own part of the screen, the title bar. */
    protected View baseView;

    /** The title bar: a back button on the left and a title in the middle. */
    public class TitleBar extends RelativeLayout {
        private final TextView middleText;

        TitleBar(Context context, View bar) {
            super(context);
            addView(bar);
            middleText = (TextView) bar.findViewById(R.id.base_title_text);
            bar.findViewById(R.id.base_title_back).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClicked(MENU_BACK);
                }
            });
        }

        public void setMiddleText(int resId) {
            middleText.setText(resId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_add);
        ViewGroup root = (ViewGroup) findViewById(R.id.base_root);
        titleBar = new TitleBar(this, getLayoutInflater().inflate(R.layout.base_title_bar, root, false));
        titleBar.setId(R.id.base_title_bar);
        root.addView(titleBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        baseView = titleBar;
        getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.base_content));
        ActivityHelper.inject(this);
        initTitle();
        initViews();
        initData();
        placeCursorAtEnd();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public void initData() {
    }

    public void initTitle() {
    }

    public void placeCursorAtEnd() {
    }

    public void onStepChanged(int step) {
    }

    public void onIntResult(int result) {
    }

    /** A device was added: the add flow is over. */
    public void onDeviceAdded() {
        completeAdd();
    }

    public void completeAdd() {
        finish();
    }

    public void onMenuClicked(int menu) {
        if (menu == MENU_BACK) {
            goBack();
        }
    }

    public void goBack() {
        releaseResources();
        finish();
    }

    public void releaseResources() {
    }

    @Override
    public void onClick(View v) {
    }
}
