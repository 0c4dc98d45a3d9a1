/*
 * Shows the push messages stored in the local database as a swipeable list, newest event first,
 * and lets the user clear all of them. The list is rebuilt from the database whenever an
 * EventBean2 event arrives on the EventBus, when NotificationUtils reports a push, and after a
 * clear. The database handle and adapter are created in initView, so initView must run before
 * anything calls reloadMessages. The clear button in the title bar asks for confirmation in a
 * dialog before running a raw DELETE on the whole table.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.bean.EventBean2;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.fragment.BaseFragment;
import com.vs98.tsapp.others.CustomContentAdapter;
import com.vs98.tsapp.others.SwipeRecycleView;
import com.vs98.tsapp.server.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NotificationUtils.PushMsgCB {
    private SwipeRecycleView msgRecyclerView;
    private TextView clearText;
    private CheckBox pushSwitch;
    /**
     * Replaced by a new list on each successful query. The adapter is handed the new list each
     * time, and onClick checks it to decide whether there is anything to clear.
     */
    private List<custom_content> messages;
    private CustomContentAdapter messageAdapter;
    private DbUtils dbUtils;

    /**
     * Re-reads every row ordered by event_time, descending. If the query throws, the previous list
     * stays and is pushed to the adapter again. This needs dbUtils and messageAdapter from
     * initView, or it fails with a NullPointerException.
     */
    private void reloadMessages() {
        try {
            messages = dbUtils.findAll(Selector.from(custom_content.class).orderBy("event_time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        messageAdapter.setItems(messages);
        // The adapter only gets a new list reference, so it must be told to redraw.
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_settings;
    }

    @Override
    protected void initView() {
        // The layout's title-bar views are repurposed: the back item loses its background, the
        // confirm icon is hidden and the right-hand text becomes the clear button.
        findViewById(R.id.tv_left_title).setBackgroundResource(R.drawable.transparent_bg);
        msgRecyclerView = (SwipeRecycleView) findViewById(R.id.msgRecycView);
        pushSwitch = (CheckBox) findViewById(R.id.googlePushSet);
        pushSwitch.setOnCheckedChangeListener(MessageFragment.this);
        // Must be set before the query at the end of this method and before any reload.
        dbUtils = DBHelper.getInstance(activity);
        findViewById(R.id.iv_confirm).setVisibility(View.GONE);
        clearText = (TextView) findViewById(R.id.right_confirm_text);
        clearText.setText(R.string.msg_center_clear);
        clearText.setVisibility(View.VISIBLE);
        clearText.setTextSize(14);
        clearText.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.main_alertmMes);
        // Registers this fragment for push callbacks, so pushMsg reloads the list.
        NotificationUtils.getInstence().setPushMsgCB(this);
        // The list starts empty so that, if the query throws, the adapter gets an empty list.
        messages = new ArrayList<>();
        try {
            // This is the same query as reloadMessages, run here directly because the adapter does
            // not exist yet.
            messages = dbUtils.findAll(Selector.from(custom_content.class).orderBy("event_time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        messageAdapter = new CustomContentAdapter(activity);
        msgRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        messageAdapter.setItems(messages);
        msgRecyclerView.setAdapter(messageAdapter);
    }

    @Override
    protected void initData() {

    }

    public void clearAll() {
        try {
            // The table name is custom_content's fully qualified class name with dots turned into
            // underscores.
            dbUtils.execNonQuery("DELETE FROM com_vs98_tsapp_bean_custom_content");
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Runs even if the delete failed, so the list always shows what the database holds.
        reloadMessages();
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_confirm_text) {
            // With zero messages a toast is shown instead of the dialog. A null list still opens
            // the dialog.
            if (messages != null && messages.size() == 0) {
                ToastUtils.showShortToast(R.string.msg_center_empty);
                return;
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.dialog);
            View view = LayoutInflater.from(activity).inflate(R.layout.del_dialog_item, null, false);
            TextView yesText = (TextView) view.findViewById(R.id.yes);
            TextView noText = (TextView) view.findViewById(R.id.no);
            TextView hint = (TextView) view.findViewById(R.id.hint);
            hint.setText(R.string.msg_center_clear_all);
            alertDialog.setView(view);
            // Declared final so that both button listeners can dismiss the same dialog.
            final AlertDialog dialog = alertDialog.create();

            noText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            yesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the delete and reload run.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    clearAll();
                }
            });
            dialog.show();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach the fragment only while
        // it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the adapter is updated from the UI thread. The event's
     * contents are not read, only checked for null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBean2 info) {
        if (info == null) {
            return;
        }
        reloadMessages();
    }

    /**
     * The pushed content is not inserted directly. The whole list is read again from the database.
     */
    @Override
    public void pushMsg(custom_content content) {
        reloadMessages();
    }
}
