/*
 * Shows picture files as a grid of thumbnails with optional checkboxes and reports checks, taps
 * and long presses to an ImageItemListener. Each bind loads the thumbnail through ImageLoader and
 * shows or hides the checkbox according to the selection flag. It then restores the checked state
 * from the bean and installs listeners that capture that bind's bean and position. A checkbox tap
 * writes the new state into the bean before notifying the listener, so the bean list passed on
 * taps reflects current selections.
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
import com.vs98.tsapp.bean.ImageBean;
import com.vs98.tsapp.others.ImageLoaderOptions;
import com.vs98.tsapp.others.MyAppLication;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter{
    List<ImageBean> images;
    /**
     * Static, so one flag is shared by every ImageGridAdapter; setSelectionMode on any instance
     * changes it for all of them.
     */
    public static boolean selectionMode = false;
    ImageItemListener listener;

    public interface ImageItemListener {
        void onSelectChanged(int position, ImageBean bean);
        void onImageLongClick(View view, String path);
        void onImageClick(View v, List<ImageBean> imgList, int position);
    }

    public  class  ImageViewHolder extends RecyclerView.ViewHolder{
        ImageView image;
        CheckBox checkBox;
        ImageView videoIcon;
        public ImageViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return images==null?0: images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindImage((ImageViewHolder) holder, position);
    }
    public void bindImage( ImageViewHolder holder, final int position){
        if (holder != null && images != null){
            final ImageBean bean = images.get(position);
            ImageLoader.getInstance().displayImage("file://" + images.get(position).str_imagePath, holder.image, MyAppLication.tulipOptions, ImageLoaderOptions.getListener());
            if(!selectionMode){
                holder.checkBox.setVisibility(View.GONE);
            }else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            // The video marker is hidden for every item in this grid.
            holder.videoIcon.setVisibility(View.GONE);
            // Set on every bind because a recycled holder still shows the previous item's checked
            // state.
            holder.checkBox.setChecked(images.get(position).isSelect);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time onClick runs, the checkbox has already toggled, so isChecked
                    // gives the new state.
                    bean.isSelect = holder.checkBox.isChecked();
                    if (listener != null){
                        listener.onSelectChanged(position,bean);
                    }
                }
            });
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole list and the bind-time position so the receiver can show
                    // all images starting from this one.
                    if (listener != null)listener.onImageClick(holder.image,images,position);
                }
            });
            holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(listener != null)listener.onImageLongClick(holder.image,bean.str_imagePath);
                    // Returning false leaves the long press unconsumed, so Android can still
                    // deliver a click to the image afterwards.
                    return false;
                }
            });
        }
    }

    public void setListener(ImageItemListener listener) {
        this.listener = listener;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }

    public void setSelectionMode(boolean selectionMode) {
        // Writes the static field, so this is not per-instance state.
        this.selectionMode = selectionMode;
    }
    public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.demo_inner_item, null);
        ImageViewHolder holder = new ImageViewHolder(view);
        holder.image = (ImageView) view.findViewById(R.id.demo_inner_img);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_choose);
        holder.videoIcon = (ImageView) view.findViewById(R.id.video_icon);
        return holder;
    }

}
