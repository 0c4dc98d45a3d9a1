package com.vs98.tsapp;

import static org.junit.Assert.assertTrue;

import com.tutk.IOTC.Camera;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.manager.NetDevManager;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: a fresh database per test, and the process-wide device manager and
 * stand-in cameras put back as they were.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** DBHelper keeps its instance for the process; each test has a fresh application and files. */
    public static void freshDatabase() throws Exception {
        Field db = DBHelper.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** Removes every device from the manager, drops its listeners and resets the cameras. */
    public static void resetDevices() {
        NetDevManager manager = NetDevManager.getInstance();
        for (NetDevManager.DeviceNode node : new ArrayList<>(manager.syncDevices(null))) {
            manager.removeDevice(node.getDevID());
        }
        manager.setDataListener(null);
        manager.setEventListener(null);
        Camera.reset();
    }

    /** Polls for up to 8 s, running the main looper, where the app's events arrive, between tries. */
    public static void waitFor(BooleanSupplier cond) {
        for (long end = System.currentTimeMillis() + 8000; !cond.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
