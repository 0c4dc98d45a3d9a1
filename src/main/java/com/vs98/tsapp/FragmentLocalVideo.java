/*
 * Lists recording days from the VideoModel table, sharing the selection list and edit flag with
 * the picture list. refresh reloads the days through queryAll. deleteSelected looks up every row
 * whose given column equals a selected path and removes that row's two files and the row itself. A
 * tap on a video opens LocalPlayBackActivity with the tapped item, and path clicks go out through
 * LocalVideoListener, both only outside edit mode.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.view.View;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.adapter.DateVideoAdapter;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.VideoModel;

import java.io.File;
import java.util.List;

/**
 * Local recordings, one row per day of thumbnails. LocalOfMediaActivity drives its edit mode; a long
 * press asks it to, a tap on a video outside edit mode plays it in LocalPlayBackActivity.
 */
public class FragmentLocalVideo extends LocalMediaFragment<DateVideoAdapter> implements DateVideoAdapter.VideoClickListener {
    public interface LocalVideoListener {
        void onMediaItemRefresh(View view, String path);
    }

    private LocalVideoListener listener;

    public void setListener(LocalVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected DateVideoAdapter createAdapter() {
        DateVideoAdapter adapter = new DateVideoAdapter(getContext());
        // The same list object is shared, so the adapter's selections are the paths deleteSelected
        // acts on.
        adapter.selectedPaths = selectedList;
        adapter.setVideoClickListener(this);
        return adapter;
    }

    @Override
    public void refresh() {
        if (adapter == null) return;
        adapter.setData(queryAll("com_vs98_tsapp_db_VideoModel"));
        adapter.notifyDataSetChanged();
    }

    /** Deletes the selected recordings (rows whose column holds a selected path), their files and thumbnails. */
    public void deleteSelected(String column) {
        DbUtils db = DBHelper.getInstance(getContext());
        for (String path : selectedList) {
            try {
                // One path can match several rows, and each is handled. A lookup failure is
                // logged, and the loop goes on to the next path.
                List<VideoModel> rows = db.findAll(Selector.from(VideoModel.class).where(column, "=", path));
                for (VideoModel video : rows) {
                    // Both files are deleted before the row and the results of delete are ignored,
                    // so missing files do not keep the row.
                    new File(video.FilePath).delete();
                    new File(video.VideoPath).delete();
                    db.delete(video);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        selectedList.clear();
    }

    @Override
    public void onVideoClick(View imageView, int position, VideoImageBean item) {
    }

    @Override
    public void onVideoListClick(View itemView, List<VideoImageBean> videos, int position) {
        // The tapped VideoImageBean travels as the extra "GLdata"; position must index videos.
        if (!editing) startActivity(new Intent(getActivity(), LocalPlayBackActivity.class).putExtra("GLdata", videos.get(position)));
    }

    @Override
    public void onPathClick(View view, String path) {
        if (!editing && listener != null) listener.onMediaItemRefresh(view, path);
    }
}
