/*
 * Shows LAN cameras in a RecyclerView backed by the devices list. initData either copies a list
 * passed as the "find" extra and skips searching, or starts a thread that runs a LAN broadcast
 * search with the value 4000 and adds each accepted camera on the UI thread. Tapping a camera
 * sends its id as extra "0" to ModifyDevActivity, and onDestroy stops the search if one was
 * started.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vs98.tsapp.adapter.SearchDevAdapter;
import com.vs98.tsapp.bean.SearchDevList;
import com.vs98.vscore.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cameras found on the LAN: those handed in as the extra "find", or else those its own
 * search finds. A tap opens ModifyDevActivity to add the camera.
 */
public class InnerNetSearchActivity extends TsclientBaseActivity implements SearchDevAdapter.DevClickListener {
    /**
     * The adapter holds this same list, which is changed only on the UI thread.
     */
    private final List<SearchDevList> devices = new ArrayList<>();
    private SearchDevAdapter adapter;
    private Thread searchThread;

    @Override
    public int getLayoutId() {
        return R.layout.activity_inner_net_search;
    }

    @Override
    public void initTitle() {
        setTitleText(R.string.add_dev);
    }

    @Override
    public void initViews() {
        RecyclerView list = findView(R.id.search_dev_list);
        adapter = new SearchDevAdapter(this);
        adapter.setDevList(devices);
        adapter.setOnDevClickListener(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // initData runs after initViews in TsclientBaseActivity, so the adapter already exists
        // here.
        ArrayList<SearchDevList> found = getIntent().getParcelableArrayListExtra("find");
        if (found != null) {
            devices.addAll(found);
            adapter.notifyDataSetChanged();
            return;
        }
        // The search runs off the UI thread and is sent to the address from getBroadcastAddr.
        searchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                NetUtils.lanSearchStart(NetUtils.getBroadcastAddr(InnerNetSearchActivity.this), 4000,
                        new NetUtils.CBScanEvent() {
                            @Override
                            public void onEvent(final String uid, final String name, final int version, final String ip,
                                                final String mac, int mask, int status) {
                                // Only events with status 2 add a camera; all others are dropped.
                                if (status != 2) {
                                    return;
                                }
                                // The list and adapter are changed on the UI thread, not from the
                                // callback's thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        devices.add(new SearchDevList(uid, name, version, ip, mac));
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
            }
        });
        searchThread.start();
    }

    @Override
    public void onDevClick(View view, String devid) {
        Intent intent = new Intent(this, ModifyDevActivity.class);
        intent.putExtra("0", devid);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // searchThread stays null when the extra supplied the list, so no stop is sent for a
        // search that never started.
        if (searchThread != null) {
            NetUtils.lanSearchStop();
        }
    }
}
