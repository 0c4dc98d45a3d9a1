/*
 * Callback reporting which device was picked and at which list position.
 */
package com.vs98.tsapp.adapter;

import com.vs98.tsapp.manager.NetDevManager.DeviceNode;

public interface DevSelectListener {
    void onDevSelected(int position, DeviceNode dev);
}
