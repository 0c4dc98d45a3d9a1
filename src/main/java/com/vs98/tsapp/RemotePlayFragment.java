/*
 * Lists devices for remote playback and holds the date to play back from. The date text and the
 * selectYear, selectMonth and selectDay fields stay in step: any change to the text, whether from
 * setSelectedDate or the date picker dialog, fires a watcher that parses it back into the fields.
 * Tapping a device whose isReadyForAv is true opens the playback screen with its ID and those
 * fields; other devices get a toast chosen by status code. The fragment stays registered on the
 * event bus from onCreate to onDestroy, and each event reloads the device list.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.views.DatePicker;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.widget.DividerDecoration;
import com.vs98.tsapp.adapter.DevStatusAdapter;
import com.vs98.tsapp.bean.EventBean;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.others.ShowLoadingEvent;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemotePlayFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout endTimeLayout;
    private TextView endTimeText;
    /**
     * The month is 1-based here, both as shown and as passed on to the playback screen.
     */
    private int selectYear;
    private int selectMonth;
    private int selectDay;

    /**
     * Sets the fields and shows the date as year-month-day with month and day padded to two
     * digits, so month 3 and day 7 show as 03 and 07. The text change then parses the same values
     * back through the watcher.
     */
    private void setSelectedDate(int year, int month, int day) {
        selectYear = year;
        selectMonth = month;
        selectDay = day;
        endTimeText.setText(String.format("%d-%02d-%02d", year, month, day));
    }

    /**
     * Opens a dialog holding a single-date picker on the month shown in textView. The current text
     * is split on '-' and the month and day lose their leading zeros, so 03 becomes 3; a text
     * without three parts would throw. Picking a date writes it straight into textView and closes
     * the dialog.
     */
    private void showDatePicker(final TextView textView) {

        if (textView == null) {
            return;
        }
        String currentDateString = textView.getText().toString();
        String[] split = currentDateString.split("-");
        split[1] = "" + Integer.valueOf(split[1]);
        split[2] = "" + Integer.valueOf(split[2]);
        currentDateString = split[0] + "-" + split[1] + "-" + split[2];
        DPTManager.getInstance().initCalendar(new ShowLoadingEvent(getContext()));
        final AlertDialog builder = new AlertDialog.Builder(getContext()).create();
        // Shown before the picker is installed, because an AlertDialog sets up its own content
        // when first shown and would replace a view set earlier.
        builder.show();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.valueOf(split[0]));
        cal.set(Calendar.MONTH, Integer.valueOf(split[1]) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(split[2]));
        DatePicker picker = new DatePicker(getContext());
        picker.setFestivalDisplay(false);
        picker.setTodayDisplay(false);
        // setDate takes the year and the 1-based month read from the text.
        picker.setDate(Integer.parseInt(split[0]),Integer.parseInt(split[1]));
        picker.setMode(cn.aigestudio.datepicker.cons.DPMode.SINGLE);
        picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
                // The watcher on endTimeText parses this string, so it must split on '-' into
                // three numbers.
                textView.setText(date);
                builder.dismiss();
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.getWindow().setContentView(picker, layoutParams);
        builder.getWindow().setGravity(Gravity.CENTER);
    }

    DevStatusAdapter devAdapter;
    private RecyclerView devList;
    private View rootView;

    /**
     * Starts the given activity with the device ID and the selected year, 1-based month and day as
     * extras. A null item or class does nothing.
     */
    public void openPlayback(Class activityClass, DevItem item) {
        if (item == null || activityClass == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("devID", item.getDevID());
        intent.putExtra("selectYear", selectYear);
        intent.putExtra("selectMonth", selectMonth);
        intent.putExtra("selectDay", selectDay);
        intent.setClass(getContext(), activityClass);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so devList is already bound. The list starts from
        // syncDevices(null), the same call the event handler uses to refresh it.
        devAdapter = new DevStatusAdapter(R.layout.remote_dev_list_item, NetDevManager.getInstance().syncDevices(null));
        devAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                NetDevManager.DeviceNode device = (NetDevManager.DeviceNode) adapter.getItem(position);
                if (device == null) {
                    return;
                }
                // Devices that aren't ready get a toast by status code: -4 main_infoError, -3
                // main_no_exist, -5 main_offline, -7 main_moreConnect. Any other code shows
                // main_noUse if the device is online and not isOdm6, and main_offline otherwise.
                if (device.isReadyForAv()) {
                    openPlayback(RemotePlayBackActivity.class, device);
                } else {
                    switch (device.getStatusCode()) {

                        case -4:
                            ToastUtils.showShortToast(R.string.main_infoError);
                            break;

                        case -3:
                            ToastUtils.showShortToast(R.string.main_no_exist);
                            break;
                        case -5:
                            ToastUtils.showShortToast(R.string.main_offline);
                            break;
                        case -7:
                            ToastUtils.showShortToast(R.string.main_moreConnect);
                            break;
                        default:
                            if (device.isOnline() && !device.isOdm6()) {
                                ToastUtils.showShortToast(R.string.main_noUse);
                            }else {
                                ToastUtils.showShortToast(R.string.main_offline);
                            }
                            break;
                    }
                }
            }
        });
        devList.setLayoutManager(new LinearLayoutManager(getContext()));
        devList.addItemDecoration(new DividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
        devList.setAdapter(devAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Rel_endTime:
                showDatePicker(endTimeText);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused if the fragment's view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_remote_play_back, null);
        }
        devList = (RecyclerView) rootView.findViewById(R.id.dev_list);
        endTimeText = (TextView) rootView.findViewById(R.id.endTime);
        endTimeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change reparses the shown date, so the fields follow whatever the
                // picker or setSelectedDate writes.
                String dateText = endTimeText.getText().toString().trim();
                String[] split = dateText.split("-");
                selectYear = Integer.parseInt(split[0]);
                selectMonth = Integer.parseInt(split[1]);
                selectDay = Integer.parseInt(split[2]);
            }
        });
        Calendar calendar = Calendar.getInstance();
        selectYear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added; the fields start at today's date.
        selectMonth = calendar.get(Calendar.MONTH)+1;
        selectDay = calendar.get(Calendar.DAY_OF_MONTH);
        setSelectedDate(selectYear,selectMonth,selectDay);
        endTimeLayout = (RelativeLayout) rootView.findViewById(R.id.Rel_endTime);
        endTimeLayout.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the adapter can be updated directly. Any non-null event
     * reloads the whole list. Before onActivityCreated the adapter is null and the event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBean event) {
        if (event != null) {
            if (devAdapter != null) {
                devAdapter.setNewData(NetDevManager.getInstance().syncDevices(null));
                devAdapter.notifyDataSetChanged();
            }
        }
    }
}
