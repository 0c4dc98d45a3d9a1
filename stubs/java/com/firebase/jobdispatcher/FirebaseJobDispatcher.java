/*
 * Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: builds jobs and hands them to its driver.
 * a(Job) is schedule under the letter the app calls it by.
 */
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int a(Job job) {
        return driver.schedule(job);
    }
}
