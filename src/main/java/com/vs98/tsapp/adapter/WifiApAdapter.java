/*
 * Shows a list of CppStruct.SWifiAp entries in a RecyclerView. Each row is inflated from
 * wifi_list_item and shows the SSID and a signal icon picked from the entry's signal byte. A tap
 * on the SSID text passes that entry to the registered OnItemClickListener. setWifiAps only stores
 * the list and does not notify the RecyclerView, so the caller must refresh the adapter after
 * changing it.
 */
package com.vs98.tsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.tutk.CppStruct;

import java.util.List;

/**
 * The adapter is declared raw, so onBindViewHolder receives the base ViewHolder type and has to
 * cast it to WifiViewHolder.
 */
public class WifiApAdapter extends RecyclerView.Adapter {
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(View view, CppStruct.SWifiAp wifiAp);
    }


    public WifiApAdapter(Context context) {
        this.context = context;

    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as zero rows, so the adapter can be attached before
        // setWifiAps is called.
        return wifiAps == null ? 0 : wifiAps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds every holder through inflateViewHolder,
        // which always returns a WifiViewHolder.
        bindViewHolder((WifiViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindViewHolder(WifiViewHolder holder, int position) {
        if (holder != null) {
            // The entry is final so the click listener below can capture it. The listener is
            // replaced on every bind because holders are recycled, and a recycled holder would
            // otherwise report the entry it showed before.
            final CppStruct.SWifiAp wifiAp = wifiAps.get(position);
            holder.ssidText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read when the click happens, not when the row is
                    // bound, so calling setOnItemClickListener after binding still takes effect.
                    if (listener != null)
                        listener.onItemClick(v, wifiAp);
                }
            });
            // The else branch clears the text, so a recycled row whose new SSID is empty does not
            // keep the previous SSID.
            if (!wifiAp.getSsid().isEmpty()) {
                holder.ssidText.setText(wifiAp.getSsid());
            } else {
                holder.ssidText.setText("");
            }
            // signal is a byte (-128..127). Zero, negative values and 101..127 all show
            // singal_normal. For example, 60 falls in 50 < value <= 75 and shows singal_03, 99
            // shows singal_04, and only exactly 100 shows the full icon.
            byte value = wifiAp.signal;
            if (value == 0) {
                holder.signalImage.setImageResource(R.drawable.singal_normal);
            } else {
                if (0 < value && value <= 25) {//1格
                    holder.signalImage.setImageResource(R.drawable.singal_01);
                } else if (25 < value && value <= 50) {//2格
                    holder.signalImage.setImageResource(R.drawable.singal_02);
                } else if (50 < value && value <= 75) {//3格
                    holder.signalImage.setImageResource(R.drawable.singal_03);
                } else if (75 < value && value < 100) {//4格
                    holder.signalImage.setImageResource(R.drawable.singal_04);
                } else if (value == 100) {//满格
                    holder.signalImage.setImageResource(R.drawable.singal);
                } else {
                    holder.signalImage.setImageResource(R.drawable.singal_normal);
                }
            }
        }
    }

    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes to it show
     * up on the next bind.
     */
    private List<CppStruct.SWifiAp> wifiAps;

    public void setWifiAps(List<CppStruct.SWifiAp> wifiAps) {
        this.wifiAps = wifiAps;
    }

    public WifiViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // parent is passed so the row's layout params are resolved against the RecyclerView.
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wifi_list_item, parent, false);
        return new WifiViewHolder(view);
    }

    public class WifiViewHolder extends RecyclerView.ViewHolder {
        TextView ssidText;
        ImageView signalImage;

        public WifiViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in wifi_list_item, otherwise these fields are null and binding
            // fails.
            ssidText = (TextView) itemView.findViewById(R.id.wifi_ssid);
            signalImage = (ImageView) itemView.findViewById(R.id.wifi_sigin_img);
        }
    }
}
