package com.vs98.tsapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the app as a phone does, from the launcher through the splash, and prints what the main
 * screen shows. Run it with the command in README.md (it is not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.permissions);
        System.out.println(MainActivityTest.describe(MainActivityTest.launch(RuntimeEnvironment.getApplication()).get()));
    }
}
