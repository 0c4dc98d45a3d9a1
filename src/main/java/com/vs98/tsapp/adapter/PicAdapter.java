/*
 * Pages through image file paths with one zoomable TouchImageView on a black background per page.
 * Each page decodes its file at full size when it is created and is removed when the pager
 * destroys it. isViewFromObject compares by identity because the page object is the view itself.
 */
package com.vs98.tsapp.adapter;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.vs98.tsapp.widget.TouchImageView;

import java.util.List;

public class PicAdapter extends PagerAdapter{
    List<String> paths;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        TouchImageView view = (TouchImageView)object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
       return paths == null?0:paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(container.getContext());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setPicPath(paths.get(position));
        // decodeFile returns null for a file it cannot decode, leaving the page blank on its black
        // background.
        imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
