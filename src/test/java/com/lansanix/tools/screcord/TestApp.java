package com.lansanix.tools.screcord;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.lansanix.common.da.DyStar;
import com.lansanix.tools.screcord.Service.RecordService;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: a fresh start of the app's process, binding the app's service, and waiting on the
 * main looper.
 */
public class TestApp {

    /**
     * Robolectric binds a service only to a binder that the test hands it, as Android would.
     */
    public static RecordService bindRecordService() {
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        // Makes a bindService to RecordService hand out this instance's binder, so the test and
        // the bound client share one service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class), service.onBind(null));
        return service;
    }

    /**
     * DyStar is a process-wide singleton, which Robolectric keeps across tests; this gives the
     * app a new one and starts it again, as a new process would.
     */
    public static DyStar newProcess() {
        try {
            // The field is found by its name; if DyStar renames it, this throws
            // NoSuchFieldException and the test fails.
            Field instance = DyStar.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // The fresh instance must be set before startApp, so startup runs on clean state and
            // not on the previous test's.
            instance.set(null, new DyStar());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        DyStar.startApp(RuntimeEnvironment.getApplication());
        return DyStar.getInstance();
    }

    /**
     * Runs the main looper until the supplier gives something, for at most ten seconds.
     */
    public static <T> T idleUntil(Supplier<T> supplier) {
        long end = System.currentTimeMillis() + 10000;
        T value = null;
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            value = supplier.get();
            // A 10 ms pause between polls gives other threads time to finish their work. A value
            // still null after ten seconds of real time fails at assertNotNull.
            if (value == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertNotNull(value);
        return value;
    }
}
