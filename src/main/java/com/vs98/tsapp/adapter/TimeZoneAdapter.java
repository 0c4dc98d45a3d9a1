/*
 * Lists time zones from a table whose rows hold an offset in minutes at index 0 and a description
 * string resource at index 1, draws each offset as "GMT ±HH:MM", and tracks one selected row by
 * index. Every row view the adapter inflates is also kept in holders, so a tap can walk all of
 * them and move the tick directly without notifying the adapter. getSelectedValue and
 * selectByValue read and set the selection by offset value.
 */
package com.vs98.tsapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs98.tsapp.R;

import java.util.ArrayList;

public class TimeZoneAdapter extends BaseAdapter {

    private Context context;
    /**
     * -1 means nothing has been picked yet.
     */
    private int selectedIndex = -1;
    private int[][] zones;
    private ArrayList<View> holders;

    public TimeZoneAdapter(Context context, int[][] zones) {
        this.context = context;
        this.zones = zones;
        holders = new ArrayList<View>();
    }

    public int getSelectedValue() {
        // With no selection the first row's offset is returned, so zones needs at least one row.
        return zones[selectedIndex == -1 ? 0 : selectedIndex][0];
    }

    /**
     * Selects and returns the first row with the given offset; with no match it returns 0 but
     * leaves the current selection untouched.
     */
    public int selectByValue(int value) {
        int i = 0;
        for (i = 0; i < zones.length; i++) {
            if (zones[i][0] == value) {
                selectedIndex = i;
                return i;
            }
        }
        return 0;
    }

    public Integer getItemValue(int position) {
        return zones[position][0];
    }

    @Override
    public int getCount() {
        return zones.length;
    }

    @Override
    public Object getItem(int position) {
        return getItemValue(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TimeHolder holder = null;
        if (convertView == null) {
            holder = new TimeHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_time, null);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.descText = (TextView) convertView
                    .findViewById(R.id.tv_time_des);
            holder.selectedIcon = (ImageView) convertView
                    .findViewById(R.id.iv_selected);
            holder.rootView = convertView.findViewById(R.id.item_root);

            convertView.setTag(holder);
            // Added only when a view is first inflated, so each row view appears once however
            // often it is recycled.
            holders.add(convertView);
        } else {
            holder = (TimeHolder) convertView.getTag();
        }

        if (position == selectedIndex) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            // The icon ends up INVISIBLE, which keeps its layout space.
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        String timeStr = "";
        // Integer division truncates toward zero: 330 gives hour 5 and "GMT +05:30", -210 gives -3
        // and "GMT -03:30", and -600 gives -10, which skips the "-0" branch and prints "GMT
        // -10:00".
        int hour = zones[position][0] / 60;
        // setText with an int treats the value as a string resource ID.
        holder.descText.setText(zones[position][1]);
        if (hour < 0 && hour > -10) {
            timeStr = "-0" + Math.abs(hour);
        } else if (hour < 0 || hour >= 10) {
            if (hour >= 10) {
                timeStr = "+" + Integer.toString(hour);
            } else {
                timeStr = Integer.toString(hour);
            }
        } else {
            timeStr = "+0" + Math.abs(hour);
        }

        String time = String.format("GMT %s:%02d", timeStr,
                Math.abs(zones[position][0] % 60));

        holder.timeText.setText(time);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scans every kept row: the one whose item_root is the tapped view gets the tick
                // and its position becomes selectedIndex, and all others lose the tick.
                for (View view : holders) {
                    if (view == null) {
                        return;
                    }
                    TimeHolder holder = (TimeHolder) view.getTag();
                    if (holder.rootView == v) {
                        selectedIndex = position;
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedIcon.setVisibility(View.GONE);
                        holder.selectedIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        return convertView;
    }

    class TimeHolder {
        TextView timeText;
        TextView descText;
        ImageView selectedIcon;
        View rootView;
    }
}
