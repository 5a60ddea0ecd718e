package com.lansanix.common.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.common.util.Util;
import com.lansanix.tools.screcord.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DyStarTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private DyStar started() {
        DyStar dyStar = new DyStar();
        dyStar.init(app);
        return dyStar;
    }

    @Test
    public void configSurvivesInitUnlessDebugging() {
        DyStar first = started();
        first.set("zqt", "45");
        first.saveConfig(app);

        DyStar second = started();
        assertEquals(45, second.gint("zqt", 0));
        // Both keys are present after init without being set here.
        assertEquals("screcord", second.gother("appkey"));
        assertEquals("official", second.gother("channel"));

        // Once "isdebug" is saved as true, the next init drops the saved "zqt" but keeps appkey.
        second.set("isdebug", "true");
        second.saveConfig(app);
        DyStar third = started();
        assertEquals(0, third.gint("zqt", 0));
        assertEquals("screcord", third.gother("appkey"));
    }

    @Test
    public void adSwitchIsOnForOneOrTrueOnly() {
        DyStar dyStar = started();
        assertFalse(dyStar.isad());
        // Only "1" and "true" switch it on; "0" or no value leaves it off.
        dyStar.set(Const.IS_AD, "1");
        assertTrue(dyStar.isad());
        dyStar.set(Const.IS_AD, "true");
        assertTrue(dyStar.isad());
        dyStar.set(Const.IS_AD, "0");
        assertFalse(dyStar.isad());
    }

    @Test
    public void typedGettersReadStringsAndFallBack() throws Exception {
        // "n" is a numeric string, "b" a boolean string, "s" an int, and "x" fits none of the
        // typed getters.
        JSONObject json = new JSONObject("{\"n\":\"30\",\"b\":\"true\",\"s\":5,\"x\":\"abc\"}");
        assertEquals(30, Util.getIntOr("n", 1, json));
        assertEquals(30L, Util.getLongOr("n", 1L, json));
        assertTrue(Util.getBooleanOr("b", false, json));
        assertEquals("5", Util.getStringOr("s", "", json));
        assertEquals(7, Util.getIntOr("x", 7, json));
        assertEquals(7, Util.getIntOr("missing", 7, json));
        // "abc" is not a boolean, so the default true comes back.
        assertTrue(Util.getBooleanOr("x", true, json));
        assertEquals("d", Util.getStringOr("missing", "d", json));
        assertEquals(9L, Util.getLongOr("n", 9L, null));
    }

    @Test
    public void viewTreeIsQueuedForUploadWhenDebugging() {
        LinearLayout root = new LinearLayout(app);
        TextView title = new TextView(app);
        title.setText("hi");
        FrameLayout frame = new FrameLayout(app);
        frame.addView(new TextView(app));
        root.addView(title);
        root.addView(frame);

        DyStar dyStar = TestApp.newProcess();
        new ViewGroupBean(root, "0").show();
        // Without isdebug nothing is queued, so no "up>>" line is logged.
        assertEquals(0, uploads().size());

        dyStar.set("isdebug", "true");
        new ViewGroupBean(root, "0").show();
        List<String> uploads = uploads();
        assertEquals(3, uploads.size());
        // The expected order lists a group's children before the group itself, and the root is not
        // sent. The empty text still ends with a comma.
        assertEquals("up>>1004,0,0,TextView,hi,", uploads.get(0));
        assertEquals("up>>1004,0,1,0,TextView,,", uploads.get(1));
        assertEquals("up>>1004,0,1,FrameLayout,", uploads.get(2));
    }

    private static List<String> uploads() {
        List<String> uploads = new ArrayList<>();
        // UpThread.add logs each message with "up>>" as it queues it, so the queue can be counted
        // from the log without any network.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("up>>")) {
                uploads.add(item.msg);
            }
        }
        return uploads;
    }
}
