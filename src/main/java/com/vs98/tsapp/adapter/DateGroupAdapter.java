/*
 * Shows a list of day groups, each with a date header and a nested three-column grid of that day's
 * pictures. For each bound row, bindDate turns the stored day number into a date string and loads
 * that day's picture records from the database. It deletes records whose file no longer exists and
 * hands the rest to a fresh ImageGridAdapter. selectedPaths is shared by every row: it marks beans
 * as selected when rows are rebound and is updated as checkboxes change, while editMode is pushed
 * into each grid on bind. Clicks and long presses inside a grid are forwarded to the
 * DateItemListener.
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
import com.vs98.tsapp.bean.ImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.util.DateFormatUtil;
import com.vs98.tsapp.util.GridSpaceDecoration;
import com.vs98.tsapp.util.QrCodeParser;

import java.util.ArrayList;
import java.util.List;

public class DateGroupAdapter extends RecyclerView.Adapter{

    /**
     * Day numbers, one per row; getItemCount reports zero until setData supplies a list.
     */
    List<Integer> dates;

    public class DateViewHolder extends RecyclerView.ViewHolder{
        TextView dateText;
        RecyclerView imageList;
        public DateViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface DateItemListener{
        void onImageSelect(ImageBean bean);
        void onItemLongClick(View view, String path);
        void onImageClick(View v, List<ImageBean> imgList, int position);
    }
    /**
     * Receives forwarded grid events and may stay null, in which case checkbox changes are only
     * reflected in selectedPaths.
     */
    DateItemListener listener;

    public boolean editMode=false;
    /**
     * Paths of checked pictures across all date groups; it outlives any single row because each
     * bind rebuilds its beans from it.
     */
    public List<String> selectedPaths = new ArrayList<>();
    /**
     * Replaced on every bindDate call, so it refers only to the grid of the most recently bound
     * row.
     */
    public ImageGridAdapter imageAdapter;
    Context context;

    public DateGroupAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return dates == null ? 0 :dates.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindDate((DateViewHolder) holder, position);
    }

    public void setListener(DateItemListener listener) {
        this.listener = listener;
    }

    public void bindDate(DateViewHolder vh, final int position){
        if (vh != null && dates != null){
            int dateInt = dates.get(position);
            // the stored date is a day count since the epoch
            long longDate = dateInt * 24L * 3600L * 1000L;
            String strDate = DateFormatUtil.format(longDate, "yyyy-MM-dd");
            vh.dateText.setText(strDate);
            imageAdapter = new ImageGridAdapter();
            List<Pcture> result = new ArrayList<>();
            DbUtils db = DBHelper.getInstance(context);
            try {
                // Matches records whose date column equals the row's day number, ordered by id; on
                // a database error, result stays the empty list created above.
                result = db.findAll(Selector.from(Pcture.class).where("date","=",dateInt).orderBy("id",true));
            } catch (DbException e) {
                e.printStackTrace();
            }
            List<ImageBean> images = new ArrayList<>();
            for (Pcture pcture: result){
                String path = pcture.FilePath;
                if(!QrCodeParser.fileExists(path)){
                    // drop records whose file is gone
                    try {
                        db.delete(pcture);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    continue;

                }
                ImageBean bean;
                // A bean starts selected only if its path is already in selectedPaths, which keeps
                // checks across scrolling and rebinding.
                if (selectedPaths != null && selectedPaths.size() > 0 && selectedPaths.contains(path)){
                    bean = new ImageBean(path,true,pcture.type);
                }else{
                    bean = new ImageBean(path,false,pcture.type);
                }

                images.add(bean);
            }
            imageAdapter.setImages(images);
            vh.imageList.setAdapter(imageAdapter);
            vh.imageList.setItemAnimator(new DefaultItemAnimator());
            // This writes the static flag shared by all image grids, so every grid follows the
            // editMode of this adapter's latest bind.
            imageAdapter.setSelectionMode(editMode);
            imageAdapter.setListener(new ImageGridAdapter.ImageItemListener() {
                @Override
                public void onSelectChanged(int position, ImageBean bean) {
                    if (listener != null){
                        listener.onImageSelect(bean);
                    }
                    // The listener is told first; then the path is added or removed so
                    // selectedPaths stays in step with the bean's isSelect.
                    if (bean.isSelect){
                        selectedPaths.add(bean.str_imagePath);
                    }else {
                        if(selectedPaths.contains(bean.str_imagePath)){
                            selectedPaths.remove(bean.str_imagePath);
                        }
                    }

                }

                @Override
                public void onImageLongClick(View view, String path) {
                    if (listener != null)listener.onItemLongClick(view,path);
                }

                @Override
                public void onImageClick(View v, List<ImageBean> imgList, int position) {
                    if (listener != null)listener.onImageClick(v,imgList,position);
                }
            });
        }
    }

    public void setData(List<Integer> dates) {
        this.dates = dates;
    }

    public void setEditMode(boolean editMode) {
        // Only read during bindDate, so rows already on screen keep their old mode until they are
        // rebound.
        this.editMode = editMode;
    }

    public DateViewHolder createDateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.demo_out_item, null);
        DateViewHolder holder = new DateViewHolder(view);
        holder.dateText = (TextView) view.findViewById(R.id.demo_out_time_text);
        holder.imageList = (RecyclerView) view.findViewById(R.id.demo_out_recyclerview);
        // Each row's inner grid lays out three pictures per line.
        holder.imageList.setLayoutManager(new GridLayoutManager(context, 3));
        holder.imageList.addItemDecoration(new GridSpaceDecoration(context));
        return holder;
    }
}
