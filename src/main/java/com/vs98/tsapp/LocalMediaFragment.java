package com.vs98.tsapp;

import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.fragment.BaseFragment;
import com.vs98.tsapp.others.MyAppLication;

import java.util.ArrayList;
import java.util.List;

/**
 * What the local picture and video lists share: one row per day of their table, and the paths selected
 * in the edit mode that LocalOfMediaActivity drives.
 */
public abstract class LocalMediaFragment<A extends RecyclerView.Adapter> extends BaseFragment {
    public A adapter;
    public View emptyLayout, emptyImage, bottomLayout, actionLayout, deleteView, selectAllView;
    public List<String> selectedList = new ArrayList<>();
    public boolean editing;

    /** The list's adapter, with selectedList as its selected paths. */
    protected abstract A createAdapter();

    /** Reloads the days from the table. */
    public abstract void refresh();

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
        adapter = createAdapter();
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

    public void clearSelection() {
        selectedList.clear();
    }
}
