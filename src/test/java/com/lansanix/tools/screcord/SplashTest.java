package com.lansanix.tools.screcord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansanix.common.da.Const;
import com.lansanix.common.da.DyStar;
import com.lansanix.common.util.UtilFile;
import com.lansanix.tools.screcord.ui.MainActivity;
import com.lansanix.tools.screcord.ui.MySplashActivity;
import com.lansanix.tools.screcord.ui.ShowYsActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric tests of MySplashActivity: the consent dialog, how consent is remembered, and the ad
 * switch.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() {
        // A config fetched just now: the splash's refresh runs without going to the network.
        TestApp.newProcess().set("lreqt", String.valueOf(System.currentTimeMillis()));
    }

    @Test
    public void consentOpensMainAndIsRememberedOnTheNextStart() {
        final MySplashActivity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();
        // The dialog may not exist right after setup, so the looper is idled until it does.
        Dialog dialog = TestApp.idleUntil(ShadowDialog::getLatestDialog);
        TextView text = dialog.findViewById(R.id.my_ys_show_text);
        assertTrue(text.getText().toString().startsWith("欢迎使用\"屏幕录制\"！"));
        // Each link in the text opens ShowYsActivity with its own key.
        assertEquals("ysxy", documentOpenedAt(splash, text, "《隐私政策》"));
        assertEquals("fwxy", documentOpenedAt(splash, text, "《用户协议》"));

        // Back leaves the choice open.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The positive button starts MainActivity and saves is_show_xy as "1" in dtt.zd.
        dialog.findViewById(R.id.tv_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        String saved = new String(UtilFile.read(RuntimeEnvironment.getApplication(), "dtt.zd"));
        assertTrue(saved, saved.contains("\"is_show_xy\":\"1\""));

        // After a new process the saved consent is read back. The next start goes to MainActivity,
        // and the latest dialog is still the first one.
        TestApp.newProcess();
        final MySplashActivity again = Robolectric.buildActivity(MySplashActivity.class).setup().get();
        Intent main = TestApp.idleUntil(() -> shadowOf(again).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Finds the span under the link's first character and checks that it ends right after the
     * link, so it covers exactly that text.
     */
    private static String documentOpenedAt(MySplashActivity splash, TextView text, String link) {
        Spanned spanned = (Spanned) text.getText();
        int start = spanned.toString().indexOf(link);
        ClickableSpan span = spanned.getSpans(start, start + 1, ClickableSpan.class)[0];
        assertEquals(start + link.length(), spanned.getSpanEnd(span));
        span.onClick(text);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(ShowYsActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("tostr");
    }

    @Test
    public void adSwitchShowsThePlaceholderBeforeMain() {
        // With consent given and the ad switch on, a placeholder fills the container and
        // MainActivity is not started yet.
        DyStar.getInstance().set("is_show_xy", "1");
        DyStar.getInstance().set(Const.IS_AD, "1");
        MySplashActivity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();
        final ViewGroup container = splashContainer(splash);
        TestApp.idleUntil(() -> container.getChildCount() > 0 ? container : null);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Three seconds later MainActivity starts and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adSwitchOffGoesStraightToMain() {
        // With the ad switch left off, MainActivity starts directly, nothing is added to the
        // container and no dialog shows.
        DyStar.getInstance().set("is_show_xy", "1");
        final MySplashActivity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();
        Intent main = TestApp.idleUntil(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, splashContainer(splash).getChildCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static ViewGroup splashContainer(MySplashActivity splash) {
        ViewGroup content = splash.findViewById(android.R.id.content);
        // Relies on the layout nesting: the first child of content's first child.
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }
}
