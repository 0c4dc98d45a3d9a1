/*
 * Shows recorded videos as a grid of thumbnails with optional checkboxes and reports checks, taps
 * and long presses to a VideoItemListener. Binding loads the thumbnail through ImageLoader, shows
 * the checkbox according to the shared selection flag and restores its state from the bean. The
 * listeners installed at bind time capture that bind's bean and position. A long press reports the
 * video file path, while the grid displays the separate thumbnail image path.
 */
package com.vs98.tsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.others.ImageLoaderOptions;
import com.vs98.tsapp.others.MyAppLication;

import java.util.List;

public class VideoGridAdapter extends RecyclerView.Adapter{
    List<VideoImageBean> videos;
    /**
     * Static and separate from ImageGridAdapter's flag; every VideoGridAdapter shares this one,
     * and setSelectionMode on any instance changes it for all of them.
     */
    public static boolean selectionMode = false;
    VideoItemListener listener;

    public interface VideoItemListener {
        void onVideoSelect(View view, int position, VideoImageBean bean);
        void onVideoLongClick(View view, String path);
        void onVideoClick(View v, List<VideoImageBean> videoList, int position);
    }

    public  class  VideoViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail;
        CheckBox checkBox;
        public VideoViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return videos==null?0: videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindVideo((VideoViewHolder) holder, position);
    }

    public void setListener(VideoItemListener listener) {
        this.listener = listener;
    }

    public void bindVideo( VideoViewHolder holder, final int position){
        if (holder != null && videos != null){
            final VideoImageBean bean = videos.get(position);
            // The thumbnail is loaded from the bean's image path, not from its video path.
            ImageLoader.getInstance().displayImage("file://" + videos.get(position).str_imagePath, holder.thumbnail, MyAppLication.tulipFailOptions, ImageLoaderOptions.getListener());
            if(!selectionMode){
                holder.checkBox.setVisibility(View.GONE);
            }else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            // Reset on each bind so a recycled holder does not show the previous video's check.
            holder.checkBox.setChecked(videos.get(position).isSelect);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled when onClick runs, so this stores the new
                    // state before the listener sees it.
                    bean.isSelect = holder.checkBox.isChecked();
                    if (listener != null){
                        // Unlike the image grid, this passes the checkbox view itself along.
                        listener.onVideoSelect(v,position,bean);
                    }
                }
            });
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full list and the bind-time position let the receiver open the tapped
                    // video within the whole list.
                    if (listener != null)listener.onVideoClick(holder.thumbnail,videos,position);
                }
            });
            holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(listener != null)listener.onVideoLongClick(holder.thumbnail,bean.video_path);
                    // Not consuming the long press lets Android still deliver a tap to the
                    // thumbnail afterwards.
                    return false;
                }
            });
        }
    }

    public void setVideos(List<VideoImageBean> videos) {
        this.videos = videos;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }


    public VideoViewHolder createVideoHolder(ViewGroup parent, int viewType) {
        // Reuses the image grid's item layout; its video marker view is not looked up here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.demo_inner_item, null);
        VideoViewHolder holder = new VideoViewHolder(view);
        holder.thumbnail = (ImageView) view.findViewById(R.id.demo_inner_img);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_choose);
        return holder;
    }

}
