package com.vs98.tsapp;

import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.adapter.DateGroupAdapter;
import com.vs98.tsapp.adapter.SlidPageAdapter;
import com.vs98.tsapp.bean.ImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.fragment.BaseFragment;
import com.vs98.tsapp.others.MyAppLication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Local pictures (live-view snapshots), one row per day. LocalOfMediaActivity drives its edit mode; a long
 * press asks it to, a tap on a picture outside edit mode shows the day's pictures full screen.
 */
public class FragmentLocalPicture extends BaseFragment implements DateGroupAdapter.DateItemListener {
    public interface LocalPictureListener {
        void onMediaItemCheck(View view, String path);
    }

    private LocalPictureListener listener;
    public DateGroupAdapter adapter;
    public View emptyLayout, emptyImage, bottomLayout, actionLayout, deleteView, selectAllView;
    public List<String> selectedList = new ArrayList<>();
    public boolean editing;

    public void setListener(LocalPictureListener listener) {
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
        adapter = new DateGroupAdapter(getContext());
        adapter.selectedPaths = selectedList;
        adapter.setListener(this);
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
        adapter.setData(queryAll("com_vs98_tsapp_db_Pcture"));
        adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedList.clear();
    }

    public void selectAll() {
        selectedList.clear();
        try {
            List<Pcture> all = DBHelper.getInstance(getContext()).findAll(Pcture.class);
            if (all != null) for (Pcture p : all) selectedList.add(p.FilePath);
        } catch (DbException e) {
            e.printStackTrace();
        }
        refresh();
    }

    /** Deletes the selected pictures: their files and the rows whose column holds their path. */
    public void deleteSelected(String column) {
        DbUtils db = DBHelper.getInstance(getContext());
        for (String path : selectedList) {
            new File(path).delete();
            try {
                db.delete(Pcture.class, WhereBuilder.b(column, "=", path));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        selectedList.clear();
    }

    @Override
    public void onImageSelect(ImageBean bean) {
    }

    @Override
    public void onItemLongClick(View view, String un) {
        if (!editing && listener != null) listener.onMediaItemCheck(view, un);
    }

    @Override
    public void onImageClick(View v, List<ImageBean> imgList, int position) {
        if (editing) return;
        ViewPager pager = new ViewPager(getContext());
        PopupWindow popup = new PopupWindow(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        SlidPageAdapter pages = new SlidPageAdapter(imgList, popup);
        pages.setActivity(getActivity());
        pager.setAdapter(pages);
        pager.setCurrentItem(position);
        popup.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
