package com.vs98.tsapp;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.adapter.DateVideoAdapter;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.VideoModel;
import com.vs98.tsapp.fragment.BaseFragment;
import com.vs98.tsapp.others.MyAppLication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Local recordings, one row per day of thumbnails. LocalOfMediaActivity drives its edit mode; a long
 * press asks it to, a tap on a video outside edit mode plays it in LocalPlayBackActivity.
 */
public class FragmentLocalVideo extends BaseFragment implements DateVideoAdapter.VideoClickListener {
    public interface LocalVideoListener {
        void onMediaItemRefresh(View view, String path);
    }

    private LocalVideoListener listener;
    public DateVideoAdapter adapter;
    public View emptyLayout, emptyImage, bottomLayout, actionLayout, deleteView, selectAllView;
    public List<String> selectedList = new ArrayList<>();
    public boolean editing;

    public void setListener(LocalVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local_media;
    }

    @Override
    protected void initView() {
        emptyLayout = findViewById(R.id.empty_layout);
        emptyImage = findViewById(R.id.empty_image);
        bottomLayout = findViewById(R.id.bottom_layout);
        actionLayout = findViewById(R.id.action_layout);
        deleteView = findViewById(R.id.delete_view);
        selectAllView = findViewById(R.id.select_all_view);
        RecyclerView list = (RecyclerView) findViewById(R.id.media_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DateVideoAdapter(getContext());
        adapter.selectedPaths = selectedList;
        adapter.setVideoClickListener(this);
        list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        refresh();
    }

    /** The days (days since the epoch) that have rows in the table, newest first; null when it can't be read. */
    public List<Integer> queryAll(String tableName) {
        List<Integer> dates = new ArrayList<>();
        try (Cursor cursor = DBHelper.getInstance(MyAppLication.getAppContext()).getDatabase()
                .rawQuery("SELECT DISTINCT date FROM " + tableName + " ORDER BY date DESC", null)) {
            while (cursor.moveToNext()) {
                dates.add(cursor.getInt(0));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return dates;
    }

    public void refresh() {
        if (adapter == null) return;
        adapter.setData(queryAll("com_vs98_tsapp_db_VideoModel"));
        adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedList.clear();
    }

    /** Deletes the selected recordings (rows whose column holds a selected path), their files and thumbnails. */
    public void deleteSelected(String column) {
        DbUtils db = DBHelper.getInstance(getContext());
        for (String path : selectedList) {
            try {
                List<VideoModel> rows = db.findAll(Selector.from(VideoModel.class).where(column, "=", path));
                for (VideoModel video : rows) {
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
        if (!editing) startActivity(new Intent(getActivity(), LocalPlayBackActivity.class).putExtra("GLdata", videos.get(position)));
    }

    @Override
    public void onPathClick(View view, String path) {
        if (!editing && listener != null) listener.onMediaItemRefresh(view, path);
    }
}
