package com.vs98.tsapp.manager;

import com.google.gson.Gson;
import com.vs98.allow.AllowServer;
import com.vs98.tsapp.bean.AllowBean;
import com.vs98.tsapp.db.DevItem;

/**
 * Asks the maker's server whether an added device may be used and keeps the answer in
 * DevItem.isAllow: 1 only for result 0 with the device not listed as illegal, 0 otherwise. The
 * query runs on its own thread, as a network call must; NetDevManager connects the device either way.
 */
public class DeviceChecker {
    private static final DeviceChecker INSTANCE = new DeviceChecker();

    public static DeviceChecker getInstance() {
        return INSTANCE;
    }

    public void check(final DevItem devItem) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AllowBean answer = new Gson().fromJson(AllowServer.query(devItem.getDevID()), AllowBean.class);
                boolean allowed = answer != null && answer.getResult() == 0
                        && (answer.getIllegal() == null || !answer.getIllegal().contains(devItem.getDevID()));
                devItem.setIsAllow(allowed ? 1 : 0);
            }
        }, "DeviceChecker").start();
    }
}
