package com.vs98.tsapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Screen with the app's title bar (back on the left, an optional icon on the right) above the
 * subclass's layout, and a loading view over it. Hooks run in this order: title, views, data,
 * intent data, listeners.
 */
public abstract class TsclientBaseActivity extends Activity {
    private TextView titleText;
    private ImageView rightImage;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tsclient_base);
        getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.tsclient_content));
        titleText = findView(R.id.tsclient_title);
        rightImage = findView(R.id.tsclient_right_img);
        loadingView = findView(R.id.tsclient_loading);
        findViewById(R.id.tsclient_left_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightTitleClick();
            }
        });
        initTitle();
        initViews();
        initData();
        initIntentData();
        initListener();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    public void initTitle() {
    }

    public void initIntentData() {
    }

    public void initListener() {
    }

    /** Called when the right title icon is tapped. */
    public void onRightTitleClick() {
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setRightIcon(int resId) {
        rightImage.setImageResource(resId);
        rightImage.setVisibility(View.VISIBLE);
    }

    public View getRightTitle() {
        return rightImage;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void setLoadingVisibility(int visibility) {
        loadingView.setVisibility(visibility);
    }

    public void hideLoading() {
        setLoadingVisibility(View.GONE);
    }
}
