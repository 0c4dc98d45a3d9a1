/*
 * Stand-in for the JPush push SDK's JPushInterface (a push service, not rebuilt): it keeps, in this
 * process, whether push is stopped and the tags (device ids) the app asked to be pushed for.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static boolean stopped;
    private static final Set<String> tags = new LinkedHashSet<>();

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized void addTags(Context context, int sequence, Set<String> newTags) {
        tags.addAll(newTags);
    }

    public static synchronized void deleteTags(Context context, int sequence, Set<String> oldTags) {
        tags.removeAll(oldTags);
    }

    public static synchronized Set<String> getAllTags(Context context, int sequence) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }
}
