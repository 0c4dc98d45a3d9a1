/*
 * Pages full-screen through a list of image beans shown inside a popup, with one zoomable
 * TouchImageView per page. Each page gets the bean's type and path, is told the hosting activity,
 * and decodes the file at full size. A tap on a page closes the popup. setActivity must be called
 * before the pager creates its first page, because instantiateItem reads the activity's display.
 */
package com.vs98.tsapp.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vs98.tsapp.bean.ImageBean;
import com.vs98.tsapp.widget.TouchImageView;

import java.util.List;

public class SlidPageAdapter extends PagerAdapter{
    List<ImageBean> images;
    PopupWindow popup;
    Activity activity;
    ViewGroup container;

    public SlidPageAdapter(List<ImageBean> images, PopupWindow popup){
        this.images = images;
        this.popup = popup;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    public void setContainer(ViewGroup container){
        this.container = container;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        TouchImageView view = (TouchImageView)object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
       return images == null?0: images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(container.getContext());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setFromeActivity(activity);
        imageView.setPicType(images.get(position).type);
        imageView.setPicPath(images.get(position).str_imagePath);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Bitmap bitmap = BitmapFactory.decodeFile(images.get(position).str_imagePath);
        imageView.setImageBitmap(bitmap);
        // Only square pictures open at half zoom, with the minimum zoom lowered to that same
        // level; other shapes keep the view's default zoom limits.
        if(bitmap.getWidth() == bitmap.getHeight()){
            imageView.setZoom(0.5f);
            imageView.setMinZoom(0.5f);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a page closes the hosting popup; a popup that is already closed is left
                // alone.
                if(popup.isShowing())popup.dismiss();
            }
        });
        container.addView(imageView);
        return imageView;


    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
