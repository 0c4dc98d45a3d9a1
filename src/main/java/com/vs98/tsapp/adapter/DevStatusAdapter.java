/*
 * Fills each row of a device status list with the device name and a status string. When
 * isReadyForAv is true it shows online; otherwise status codes -7, -5, -4 and -3 each pick their
 * own text, and any other code shows offline if the device is not online or isOdm6 is true, else
 * the not-usable text.
 */
package com.vs98.tsapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.NetDevManager.DeviceNode;

import java.util.List;

/**
 * 设备在线列表 框
 */

public class DevStatusAdapter extends BaseQuickAdapter<DeviceNode, BaseViewHolder> {

    public DevStatusAdapter(int layoutResId, List<DeviceNode> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceNode item) {
        int statusRes = 0;
        helper.setText(R.id.tv_dev_name, item.getDevName());
        if (item.isReadyForAv()) {
            statusRes = R.string.main_online;
        } else {
            switch (item.getStatusCode()) {
                case -7:
                    statusRes = R.string.main_moreConnect;
                    break;
                case -5:
                    statusRes = R.string.main_offline;
                    break;
                case -4:
                    statusRes = R.string.main_infoError;
                    break;
                case -3:
                    statusRes = R.string.main_no_exist;
                    break;
                default:
                    // For example, code 0 with isOnline true and isOdm6 false gives main_noUse.
                    if (!item.isOnline() || item.isOdm6()) {
                        statusRes = R.string.main_offline;
                    } else {
                        statusRes = R.string.main_noUse;
                    }
            }
        }
        helper.setText(R.id.dev_statu, statusRes);

    }
}
