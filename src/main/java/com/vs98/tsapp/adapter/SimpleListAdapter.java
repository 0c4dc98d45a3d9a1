/*
 * Base for RecyclerView lists in which every row is inflated from one layout and filled by a
 * subclass through bindItem. The adapter itself is the click listener of every row: binding stores
 * the row position in the view's tag, and onClick reads it back to pass the matching item to the
 * ItemClickListener. The inner ViewHolder caches looked-up child views by id.
 */
package com.vs98.tsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public abstract class SimpleListAdapter<D,VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements View.OnClickListener {

    public interface ItemClickListener<D> {
        public void onItemClick(D item, View view);
    }
    private int layoutId;
    private List<D> items;
    private ItemClickListener listener;

    public SimpleListAdapter(int layoutId){
        // A zero layout id is rejected at construction, before any row can be inflated.
        if(layoutId == 0){
            throw new NullPointerException("请设置布局ID");

        }else {
            this.layoutId = layoutId;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        // caches the views found by id
        private SparseArray<View> views = new SparseArray<>();
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public TextView setTextById(int id, CharSequence text){
            TextView textView = findView(id);
            textView.setText(text);
            return textView;
        }

        /**
         * Looks a child up once and caches it; a missing id caches null, so the search repeats on
         * later calls. The cast to T is unchecked, so callers must ask for the view's real type.
         */
        public <T extends View> T findView(int id){
            View view = views.get(id);
            if (view == null){
                view = this.itemView.findViewById(id);
                views.put(id,view);
            }
            return (T) view;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot set to false applies the layout's own layout
        // parameters without adding the row yet.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Every holder is this inner ViewHolder, so subclasses' VH must be that class or a
        // supertype of it for bindItem to receive what it expects.
        return (VH) new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder != null){
            // The tag is the position at bind time; onClick turns it back into an index into
            // items.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
            bindItem(holder, items.get(position));
        }
    }

    protected abstract void bindItem(VH holder, D data);

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<D> items) {
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            listener.onItemClick(items.get((Integer)v.getTag()),v);
        }
    }
}
