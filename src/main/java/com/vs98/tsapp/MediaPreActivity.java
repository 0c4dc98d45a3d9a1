/*
 * Shows one image file in a GL view with a chosen render mode. initViews reads the file path and
 * mode from the intent extras "path" and "type" and draws them through showBitmap. onPause stores
 * the path in the "bitmap_path" preferences and onRestart decodes it again into the renderer.
 * Rotation switches between a full-screen view and a square view under a 50 dp title bar.
 */
package com.vs98.tsapp;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.blankj.utilcode.utils.SizeUtils;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.others.TsappGLViewType;

public class MediaPreActivity extends BaseAddActivity  {
    
    private TsappGLViewType glTypeView;

    private GL2JNIViewGesture glView;


    private String bitmapPath;

  
    /**
     * Render mode from the "type" extra, given to both the renderer and the type button.
     */
    private int glType;
    private SharedPreferences prefs;

  
    @Override
    public int getLayoutId() {
        return R.layout.activity_media_pre;
    }

    @Override
    public void initViews() {
        glView = (GL2JNIViewGesture) this.findViewById(R.id.media_GLView);
        glTypeView = (TsappGLViewType) findViewById(R.id.Glview_type_btn);

        // Requires launch extras; the path and type keys are read without defaults beyond getInt's
        // zero.
        Bundle b = getIntent().getExtras();
        bitmapPath = b.getString("path");
        glType = b.getInt("type");
        showBitmap();
    }
    @Override
    public void initTitle(){
        super.titleBar.setMiddleText(R.string.main_localMedia);
    }
    
    @Override
    public void onClick(View view) {

    }
    
    @Override
    public void onMenuClicked(int menu) {
        switch (menu) {
        case MENU_BACK:
            super.goBack();
            break;
        }
    }
    /**
     * Landscape goes full screen with the GL view filling its parent and the title bar shrunk to
     * 0×0. Portrait restores the title bar at 50 dp and makes the view a square of the screen
     * width, for example 1080×1080 px.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        int ori = getResources().getConfiguration().orientation;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            glView.setLayoutParams(params);

            super.titleBar
                    .setLayoutParams(new RelativeLayout.LayoutParams(0, 0));

        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    dm.widthPixels, dm.widthPixels);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            glView.setLayoutParams(params);

            super.titleBar
                    .setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, SizeUtils
                                    .dp2px(50.0F)));

        }
    }
   
    /**
     * The mode is selected before the bitmap is set, and the type button gets the GL view before
     * initView. The view starts as a centred square of the screen width.
     */
    public void showBitmap() {
        glView.renderer.selectMode(glType);
        Bitmap bitmap=BitmapFactory.decodeFile(bitmapPath);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            dm.widthPixels, dm.widthPixels);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        glView.setLayoutParams(params);
        glTypeView.setUiGLView(glView);
        glTypeView.setGLType(glType);
        glTypeView.initView();
        glView.renderer.setBitmap(bitmap);
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        glView.onPause();
        // Saves the path so onRestart can load the same image again.
        prefs = getSharedPreferences("bitmap_path", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("path", bitmapPath);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        // The GL view is released before the base class frees its own resources.
        glView.release();
        super.releaseResources();
        super.onDestroy();
    }

    
    @Override
    protected void onRestart() {
        super.onRestart();
        // An empty saved path means nothing was stored, and the renderer is left as it is.
        String path = getSharedPreferences("bitmap_path", 0).getString("path", "");
        if (path.equals("")) {
            return;
        }
        Bitmap bitmap=BitmapFactory.decodeFile(path);
        glView.renderer.setBitmap(bitmap);
    }
}
