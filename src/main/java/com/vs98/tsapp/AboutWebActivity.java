/*
 * Shows the app's help pages in a WebView and picks the page from the device locale. initViews
 * sets up the title bar and then calls setupWebView, which configures the settings, ties the
 * progress bar to load progress, chooses one of four URLs and loads it. The left title button and
 * the Back key step back through web history before leaving the activity, while the right close
 * button leaves at once. The WebView is paused and resumed along with the activity, and its cache
 * and history are cleared when the activity is destroyed.
 */
package com.vs98.tsapp;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 关于应用网页展示
 */
public class AboutWebActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "AboutWebActivity";

    /**
     * Every branch in setupWebView assigns this field before loadUrl, so the initial value is
     * never loaded on its own.
     */
    private String url = "https://help.example/app/doc/chs/";
    private ProgressBar progressBar;
    private WebView webView;
    private WebViewClient client;
    private TextView leftButton;
    private LinearLayout rightButton;
    private TextView titleText;
    @Override
    void initViews() {
        leftButton =  (TextView) findViewById(R.id.tv_left_title);
        rightButton = (LinearLayout) findViewById(R.id.iv_right_title);
        findViewById(R.id.iv_confirm).setBackgroundResource(R.drawable.close);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title1);
        titleText.setText(R.string.about_app);

        Drawable nav_up = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // setCompoundDrawables draws with these bounds, so the chevron appears at a quarter of its
        // intrinsic width and height.
        nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth() / 4, nav_up.getIntrinsicHeight() / 4);
        leftButton.setCompoundDrawables(nav_up, null, null, null);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView) findViewById(R.id.about_webview);
        setupWebView();
    }

    private void setupWebView() {
        //声明WebSettings子类
        WebSettings webSettings = webView.getSettings();
        client = new WebViewClient();
        // Cached copies are used even when they have expired; the network is used only when no
        // copy is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);   // 开启DOM storage 功能.
        webSettings.setSupportZoom(true);             //支持缩放
        webSettings.setBuiltInZoomControls(true);  //设置内置的缩放控件
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        webView.setWebViewClient(client);
        //滚动条
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows it again, so each new page load
                // brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // 根据系统语言加载不同的文档页面
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        // Simplified Chinese goes to any zh locale except Taiwan, Traditional to zh-TW, Japanese
        // to ja, and English to everything else. For example, zh-HK gets the chs page, since only
        // the TW country is excluded.
        if(lang.equals("zh") && !Locale.getDefault().getCountry().equals("TW")){
            url = "https://help.example/app/doc/chs/";
            webView.setVisibility(View.VISIBLE);
        }else if(lang.equals("ja")){
            url = "https://help.example/app/doc/jap/";
            webView.setVisibility(View.VISIBLE);
            // Only the Japanese page runs with no WebViewClient, so its link clicks are handed to
            // the system instead of loading in this WebView.
            webView.setWebViewClient(null);
        }else if(lang.equals("zh")){
            webView.setVisibility(View.VISIBLE);
            url = "https://help.example/app/doc/cht/";
        }else{
            url = "https://help.example/app/doc/eng/";
            webView.setVisibility(View.VISIBLE);
        }
        webView.loadUrl(url);
    }

    @Override
    void setLayout() {
        setContentView(R.layout.activity_about_web);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_title:
                onBackPressed();
                break;
            case R.id.tv_left_title:
                if (webView.canGoBack()) {
                    webView.goBack();// 返回前一个页面
                } else {
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.clearCache(true);
        webView.clearHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key is taken only while web history exists; otherwise it falls through to
        // normal handling.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
