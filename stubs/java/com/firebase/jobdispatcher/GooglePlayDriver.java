/*
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver (Google Play services, not rebuilt): it keeps, in
 * this process, the jobs handed to it, so a test can see what the app scheduled.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayDriver implements Driver {
    private static final List<Job> scheduled = new ArrayList<>();

    public GooglePlayDriver(Context context) {
    }

    @Override
    public int schedule(Job job) {
        synchronized (scheduled) {
            scheduled.add(job);
        }
        return SCHEDULE_RESULT_SUCCESS;
    }

    public static List<Job> getScheduled() {
        synchronized (scheduled) {
            return new ArrayList<>(scheduled);
        }
    }
}
