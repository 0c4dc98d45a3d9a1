package com.vs98.tsapp.server;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the JPush tags (the stored cameras' ids) in place: adds again the ones the push service lacks.
 */
public class TagAliasOperatorHelper {
    private static TagAliasOperatorHelper instance;
    private int sequence;

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    public void checkIfNeedRetryAdd(Context context, Set<String> tags) {
        Set<String> missing = new HashSet<String>(tags);
        missing.removeAll(JPushInterface.getAllTags(context, ++sequence));
        if (!missing.isEmpty()) {
            JPushInterface.addTags(context, ++sequence, missing);
        }
    }
}
