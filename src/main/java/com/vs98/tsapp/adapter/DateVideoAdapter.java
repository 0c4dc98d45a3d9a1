/*
 * Shows recorded videos grouped by day: each row of the outer list is one day number from setData,
 * with a date heading and a nested three-column grid filled from the VideoModel rows whose date
 * column equals that day. Selection lives in selectedPaths, which every day's grid shares, so a
 * pick in one day survives scrolling and rebinding; bindDay marks a grid item selected when its
 * FilePath is already in that list. Clicks inside a grid are passed up through VideoClickListener.
 * setData and setEditMode only store values, which take effect on the next bind.
 */
package com.vs98.tsapp.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.VideoModel;
import com.vs98.tsapp.util.DateFormatUtil;
import com.vs98.tsapp.util.GridSpaceDecoration;

import java.util.ArrayList;
import java.util.List;

public class DateVideoAdapter extends RecyclerView.Adapter {

    /**
     * Day numbers counted from the epoch, one per row; null counts as an empty list.
     */
    List<Integer> dates;
    Context context;
    /**
     * File paths of selected videos across all days; grid selection callbacks add and remove
     * entries, and bindDay reads it to restore each item's selected flag.
     */
    public List<String> selectedPaths = new ArrayList<String>();
    public boolean editMode;
    VideoClickListener listener;
    /**
     * Points at the grid adapter created by the most recent bindDay call, so it belongs to
     * whichever row was bound last, not to a fixed day.
     */
    public VideoGridAdapter dayAdapter;

    public DateVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return dates == null ? 0 : dates.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDay((DateViewHolder) holder, position);
    }

    public void setVideoClickListener(VideoClickListener listener) {
        this.listener = listener;
    }

    public void bindDay(DateViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (dates == null) {
            return;
        }
        int day = dates.get(position);
        // Milliseconds per day, 86,400,000; day is widened to long when multiplied, so day 19000
        // gives 1,641,600,000,000 ms without int overflow.
        long daysec = 24 * 3600 * 1000;
        long dayStart = day * daysec;

        String time = DateFormatUtil.format(dayStart, "yyyy-MM-dd");
        holder.timeText.setText(time);
        // A fresh grid adapter on every bind, so a recycled row never keeps the previous day's
        // videos.
        dayAdapter = new VideoGridAdapter();
        List<VideoModel> tempVideoList = new ArrayList<>();
        DbUtils dbUtils = DBHelper.getInstance(context);
        // On a database error the list stays empty and the row shows only its date heading.
        try {
            tempVideoList = dbUtils.findAll(Selector.from(VideoModel.class).where("date", "=", day).orderBy("id", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        List<VideoImageBean> videoImageBeans = new ArrayList<>();
        // Each video becomes a bean whose selected flag is true only when its FilePath is already
        // in selectedPaths.
        for (VideoModel video : tempVideoList) {
            if (selectedPaths != null && selectedPaths.size() > 0) {
                if (selectedPaths.contains(video.FilePath)) {
                    videoImageBeans.add(new VideoImageBean(video.id, video.FilePath, true, video.type, video.VideoPath, video.time));
                    continue;
                }
            }
            videoImageBeans.add(new VideoImageBean(video.id, video.FilePath, false, video.type, video.VideoPath, video.time));
        }
        dayAdapter.setVideos(videoImageBeans);
        holder.videoList.setAdapter(dayAdapter);
        holder.videoList.setItemAnimator(new DefaultItemAnimator());
        // Passes the edit flag as it stands at bind time; changing it later needs a rebind before
        // the grids see it.
        dayAdapter.setSelectionMode(editMode);
        dayAdapter.setListener(new VideoGridAdapter.VideoItemListener() {
            @Override
            public void onVideoSelect(View imageView, int position, VideoImageBean model) {

                if (listener != null) {
                    listener.onVideoClick(imageView, position, model);
                }
                // Keeps selectedPaths in step with the item's new state, keyed by image path,
                // after the outer listener has already seen the event.
                if (model.isSelect) {
                    selectedPaths.add(model.str_imagePath);
                } else {
                    if (selectedPaths.contains(model.str_imagePath)) {
                        selectedPaths.remove(model.str_imagePath);
                    }
                }
            }

            @Override
            public void onVideoLongClick(View view, String path) {
                if (listener != null) {
                    listener.onPathClick(view, path);
                }
            }

            @Override
            public void onVideoClick(View itemView, List<VideoImageBean> videos, int position) {
                if (listener != null) {
                    listener.onVideoListClick(itemView, videos, position);
                }
            }
        });

    }

    public void setData(List<Integer> dates) {
        this.dates = dates;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public interface VideoClickListener {
        void onVideoClick(View imageView, int position, VideoImageBean item);

        void onVideoListClick(View itemView, List<VideoImageBean> videos, int position);

        void onPathClick(View view, String path);
    }

    /**
     * Layout manager and spacing decoration are set once per holder here rather than in bindDay,
     * so rebinding a recycled row does not stack decorations.
     */
    public DateViewHolder createDayHolder(ViewGroup parent, int viewType) {
        DateViewHolder dateViewHolder;
        View view = LayoutInflater.from(context).inflate(R.layout.demo_out_item, null);
        dateViewHolder = new DateViewHolder(view);
        dateViewHolder.timeText = (TextView) view.findViewById(R.id.demo_out_time_text);
        dateViewHolder.videoList = (RecyclerView) view.findViewById(R.id.demo_out_recyclerview);
        dateViewHolder.videoList.setLayoutManager(new GridLayoutManager(context, 3));
        dateViewHolder.videoList.addItemDecoration(new GridSpaceDecoration(context));
        return dateViewHolder;
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        RecyclerView videoList;

        public DateViewHolder(View itemView) {
            super(itemView);
        }
    }

}
