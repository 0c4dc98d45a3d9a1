/*
 * Lists picture days from the Pcture table and manages their selection and deletion. refresh gives
 * the adapter the distinct days from queryAll. selectAll fills the shared selectedList with every
 * stored path, and deleteSelected removes the files and rows for those paths, then empties the
 * list. Long presses go out through LocalPictureListener and taps open a full-screen pager, both
 * only outside edit mode.
 */
package com.vs98.tsapp;

import android.support.v4.view.ViewPager;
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

import java.io.File;
import java.util.List;

/**
 * Local pictures (live-view snapshots), one row per day. LocalOfMediaActivity drives its edit mode; a long
 * press asks it to, a tap on a picture outside edit mode shows the day's pictures full screen.
 */
public class FragmentLocalPicture extends LocalMediaFragment<DateGroupAdapter> implements DateGroupAdapter.DateItemListener {
    public interface LocalPictureListener {
        void onMediaItemCheck(View view, String path);
    }

    private LocalPictureListener listener;

    public void setListener(LocalPictureListener listener) {
        this.listener = listener;
    }

    @Override
    protected DateGroupAdapter createAdapter() {
        DateGroupAdapter adapter = new DateGroupAdapter(getContext());
        // The adapter gets the fragment's own list object, so selections made in the adapter and
        // by selectAll or deleteSelected are seen by both.
        adapter.selectedPaths = selectedList;
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void refresh() {
        // refresh can run before initView has created the adapter, and it then does nothing.
        if (adapter == null) return;
        adapter.setData(queryAll("com_vs98_tsapp_db_Pcture"));
        adapter.notifyDataSetChanged();
    }

    public void selectAll() {
        // Cleared first, so selecting all again does not add paths twice.
        selectedList.clear();
        try {
            List<Pcture> all = DBHelper.getInstance(getContext()).findAll(Pcture.class);
            // A null result from findAll leaves the selection empty.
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
            // The file is deleted before the row and the result of delete is ignored, so a missing
            // file does not stop its row from being removed.
            new File(path).delete();
            try {
                db.delete(Pcture.class, WhereBuilder.b(column, "=", path));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // The list is not reloaded here; refresh must be called to drop deleted days.
        selectedList.clear();
    }

    @Override
    public void onImageSelect(ImageBean bean) {
    }

    @Override
    public void onItemLongClick(View view, String path) {
        if (!editing && listener != null) listener.onMediaItemCheck(view, path);
    }

    @Override
    public void onImageClick(View v, List<ImageBean> imgList, int position) {
        // In edit mode a tap opens nothing.
        if (editing) return;
        ViewPager pager = new ViewPager(getContext());
        // A focusable popup filling the screen holds the pager, and the popup itself is handed to
        // SlidPageAdapter along with the images.
        PopupWindow popup = new PopupWindow(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        SlidPageAdapter pages = new SlidPageAdapter(imgList, popup);
        pages.setActivity(getActivity());
        pager.setAdapter(pages);
        // Starts on the tapped picture, so position must index imgList.
        pager.setCurrentItem(position);
        popup.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
