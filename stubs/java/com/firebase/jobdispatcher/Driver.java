/*
 * Stand-in for Firebase JobDispatcher's Driver: the backend that jobs are handed to.
 */
package com.firebase.jobdispatcher;

public interface Driver {
    int SCHEDULE_RESULT_SUCCESS = 0;

    int schedule(Job job);
}
