/*
 * Lists devices found by a search: each row shows the device's ID name, IP address and a type
 * label chosen from its numeric type, and a tap on the row reports the ID name through
 * DevClickListener. setDevList only stores the list, so the owner must notify the adapter after
 * replacing it.
 */
package com.vs98.tsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.SearchDevList;

import java.util.List;

/**
 * 搜索到的设备的列表
 */

public class SearchDevAdapter extends RecyclerView.Adapter {

    private List<SearchDevList> devList;
    private Context context;
    private DevClickListener listener;

    public SearchDevAdapter(Context context) {
        this.context = context;
    }

    /**
     * Types 0 and 1 share one label, 2 and 3 each have their own, and any other value, negatives
     * included, gets the generic label.
     */
    private String getDevTypeName(int type) {
        switch (type) {
            case 0:
            case 1:
                return context.getString(R.string.wifi_xfIpc);
            case 2:
                return context.getString(R.string.wifi_qjIpc);
            case 3:
                return context.getString(R.string.devType_nvr);
            default:
                return context.getString(R.string.wifi_jkIpc);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so bindDev is never reached before setDevList.
        return devList == null ? 0 : devList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDevHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDev((DevViewHolder) holder, position);
    }

    public void setOnDevClickListener(DevClickListener listener) {
        this.listener = listener;
    }

    public void bindDev(DevViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        final SearchDevList dev = devList.get(position);
        // The click listener is replaced on every bind so a recycled row reports the device it now
        // shows.
        holder.addDevLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDevClick(v, dev.getDevIDName());
                }
            }
        });

        holder.devNameText.setText(dev.getDevIDName());
        holder.devIpText.setText(dev.getDevIPAddr());

        holder.devModelText.setText(getDevTypeName(dev.getDevType()));

    }

    public interface DevClickListener {
        void onDevClick(View view, String devid);
    }

    public void setDevList(List<SearchDevList> devList) {
        this.devList = devList;
    }

    public DevViewHolder createDevHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the item layout's own layout
        // parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dev_text, parent, false);
        return new DevViewHolder(view);
    }

    public class DevViewHolder extends RecyclerView.ViewHolder {

        LinearLayout addDevLayout;
        TextView devNameText;
        TextView devTypeText;
        TextView devVersionText;
        TextView devModelText;
        TextView devIpText;


        /*扫描到附近的ID*/

        public DevViewHolder(View itemView) {
            super(itemView);
            // Child views are found once per holder here; bindDev writes to the name, IP and model
            // views.
            addDevLayout = (LinearLayout) itemView.findViewById(R.id.add_dev);
            devNameText = (TextView) itemView.findViewById(R.id.tv_dev);
            devIpText = (TextView) itemView.findViewById(R.id.tv_dev_ip);
            devVersionText = (TextView) itemView.findViewById(R.id.tv_dev_version);
            devModelText = (TextView) itemView.findViewById(R.id.tv_dev_model);
            devTypeText = (TextView) itemView.findViewById(R.id.tv_devType);
        }
    }

}
