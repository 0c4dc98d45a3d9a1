/*
 * Pages through recorded videos. Each page is a layout wrapping one OpenGL view that renders a
 * playback started for that page. instantiateItem creates a player handle, opens the video file,
 * starts playback and stores the handle in the view's renderer. destroyItem later reads the handle
 * back from the page's first child to stop and destroy it, so each attached page owns exactly one
 * player handle.
 */
package com.vs98.tsapp.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIView;
import com.vs98.tsapp.bean.VideoImageBean;

import java.util.List;

public class VideoSlidPageAdapter extends PagerAdapter{
    AVPlaySDK player;
    Activity activity;
    List<VideoImageBean> videos;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The page's player is stopped and closed with it.
        GL2JNIView gl2JNIView = (GL2JNIView) ((ViewGroup) object).getChildAt(0);
        long playAvHandle = gl2JNIView.renderer.playerPort;
        // The renderer's port is reset to INVALID_PORT before the handle is stopped and destroyed,
        // so the view no longer refers to a handle that is being freed.
        gl2JNIView.renderer.playerPort = AVPlaySDK.INVALID_PORT;
        player.PlayerStopJ(playAvHandle);
        player.PlayerDestroyJ(playAvHandle);
    }

    @Override
    public int getCount() {
        return videos == null?0: videos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout videoView = new LinearLayout(activity);
        final GL2JNIView gl2JNIView = new GL2JNIView(activity);
        // Fixed height of 500 pixels; the width follows the page.
        gl2JNIView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        // player and activity must be set before the first page is created. destroyItem stops and
        // destroys this handle.
        Long playAvHandle = player.PlayerCreate();
        player.PlayerOpenFile(playAvHandle, videos.get(position).video_path);
        Log.e("video_file_path", videos.get(position).video_path);
        player.PlayerPlayJ(playAvHandle, new AVPlaySDK.CBOnBitmap() {
            @Override
            public void onData(int width, int height) {
                // Playback reports the decoded frame size, which the renderer uses to size its
                // bitmap.
                gl2JNIView.renderer.setBitmapSize(width, height);
            }
        });
        // Stored on the renderer so destroyItem can recover the handle from the page view alone.
        gl2JNIView.renderer.playerPort = playAvHandle;
        videoView.addView(gl2JNIView);
        container.addView(videoView);
        return videoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
