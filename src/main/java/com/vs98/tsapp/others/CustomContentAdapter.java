/*
 * Shows stored push messages in a RecyclerView, one swipe-menu row per message. Each bind looks up
 * the message's device by its uid in the database. It then fills the row with the device name and
 * the event time, split into a date and a time; rows whose device is missing are blanked. The
 * row's delete button removes the message from the database and from the shared list, then tells
 * the RecyclerView which position went away. No rows appear until setItems has been called, since
 * items starts out null.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CustomContentAdapter extends RecyclerView.Adapter {

    private List<custom_content> items ;
    private Context context;
    /**
     * Both formats use the phone's default locale and time zone, so the same event time can show
     * differently on phones set to other zones.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public CustomContentAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only place holders are made, whatever
        // the viewType.
        bindItem((ItemViewHolder) holder, position );
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        if (holder == null) return;
        final custom_content content = items.get(position);
        if (content == null) return;

        // The device row is looked up by devID on every bind, on the thread that binds; a
        // DbException is printed and then handled like a missing device.
        DevItem dev = null;
        try {
            dev = DBHelper.getInstance(context).findFirst(
                    Selector.from(DevItem.class).where("devID", "=", content.getUid()));
        } catch (DbException e1) {
            e1.printStackTrace();
        }

        if (dev == null) { // a recycled row keeps nothing of the message it showed before
            holder.devText.setText("");
            holder.dateText.setText("");
            holder.timeText.setText("");
            holder.contentText.setText("");
            holder.deleteButton.setOnClickListener(null);
            return;
        }
        // event_time is in seconds and is scaled with a long factor: 1,700,000,000 s becomes
        // 1,700,000,000,000 ms, a product too large for an int.
        Calendar msgTime = Calendar.getInstance();
        msgTime.setTimeInMillis(content.getEvent_time() * 1000L);

        holder.devText.setText(context.getResources().getString(R.string.remote_playback_dev_list_dev) + ": " + dev.getDevName());
        holder.dateText.setText(dateFormat.format (msgTime.getTime()));
        holder.timeText.setText(timeFormat.format (msgTime.getTime()));
        // The body is a fixed string resource; the message's own alert text is not shown.
        holder.contentText.setText(R.string.msg_center_happen);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.swipeMenu.isOpen()) {
                        holder.swipeMenu.smoothClose();
                    }
                    try {
						// Deletes this message's own row, as only this item leaves the list.
						DBHelper.getInstance(context).delete(content);
					} catch (DbException e) {
						e.printStackTrace();
					}
					
					// The row's current position is taken before the list changes: rows below an
					// earlier deleted one have moved up since they were bound.
					int current = holder.getAdapterPosition();
					items.remove(content);
					notifyItemRemoved(current);
                }
            });

        holder.swipeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            }
        });
    }

    /**
     * Stores the reference without calling any notify method, so the caller has to refresh the
     * adapter itself; deletes through a row later remove entries from this same list.
     */
    public void setItems(List<custom_content> items) {
        this.items = items;
    }


    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_menu_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Caches the row's views once per holder, so binding does no view lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText, dateText, devText, contentText;
        private SwipeMenuLayout swipeMenu;
        private TextView deleteButton;

        public ItemViewHolder(View view) {
            super(view);
            swipeMenu = (SwipeMenuLayout) view.findViewById(R.id.swipe_menu);
            timeText = (TextView) view.findViewById(R.id.msgTime);
            dateText = (TextView) view.findViewById(R.id.msgDate);
            devText = (TextView) view.findViewById(R.id.msgDev);
            contentText = (TextView) view.findViewById(R.id.msgContent);
            deleteButton = (TextView) view.findViewById(R.id.tv_to_delete);
        }
    }
}
