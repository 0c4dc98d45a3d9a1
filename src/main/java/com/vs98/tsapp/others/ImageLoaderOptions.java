package com.vs98.tsapp.others;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashSet;
import java.util.Set;

/** The image loader's listener for thumbnails: an image fades in the first time it is shown. */
public class ImageLoaderOptions {
    private static final Set<String> shown = new HashSet<String>();
    private static final ImageLoadingListener listener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null && view instanceof ImageView && shown.add(imageUri))
                FadeInBitmapDisplayer.animate(view, 500);
        }
    };

    public static ImageLoadingListener getListener() {
        return listener;
    }
}
