package com.lansanix.tools.screcord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lansanix.tools.screcord.Utils.RecordConfigHelper;
import com.lansanix.tools.screcord.frg.HistoryFragment;
import com.lansanix.tools.screcord.frg.MyFragment;
import com.lansanix.tools.screcord.frg.RecordFragment;
import com.lansanix.tools.screcord.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric tests of MainActivity's bottom bar, back key, permission dialog and stored record
 * settings. Its helpers are shared with the other test classes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        TestApp.bindRecordService();
    }

    static void grantPermissions() {
        // Without these three, MainActivity shows its PermissionRequestDialog on setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Builds a fresh MainActivity and selects a tab. Idling the main looper lets the page switch
     * finish before the caller looks up views.
     */
    static MainActivity openPage(int itemId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Pages are opaque and stack in the holder, so the page on screen is the topmost visible one.
     */
    static Fragment shownPage(MainActivity main) {
        ViewGroup holder = main.findViewById(R.id.fragment_holder);
        for (int i = holder.getChildCount() - 1; i >= 0; i--) {
            if (holder.getChildAt(i).getVisibility() == View.VISIBLE) {
                for (Fragment page : main.getSupportFragmentManager().getFragments()) {
                    if (page.getView() == holder.getChildAt(i)) {
                        return page;
                    }
                }
            }
        }
        // Null when no visible child belongs to a fragment.
        return null;
    }

    @Test
    public void bottomBarSwitchesPagesAndBackKeepsTheAppRunning() {
        grantPermissions();
        MainActivity main = openPage(R.id.navigation_record_history);
        assertTrue(shownPage(main) instanceof HistoryFragment);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_my);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownPage(main) instanceof MyFragment);
        navigation.setSelectedItemId(R.id.navigation_record);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownPage(main) instanceof RecordFragment);
        // Permissions were granted, so no dialog appeared at any step.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Back is consumed: the task moves to the back and the activity keeps running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void missingPermissionsOfferTheSettingsScreen() {
        // No permissions are granted here, so setup shows the permission dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionRequestDialog);
        assertEquals("请授予应用以下权限:\n\t1.读写存储\n\t2.录音",
                ((TextView) dialog.findViewById(R.id.permission_message_tv)).getText().toString());
        dialog.findViewById(R.id.permission_positive_btn).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens for this app through a "package:" URI.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        // The dialog closes once settings are opened.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recordSettingsAreStoredAndShownAgain() {
        grantPermissions();
        MainActivity main = openPage(R.id.navigation_record);
        // Defaults: quality 2 checked, sound on, source automatic, watermark off.
        assertTrue(((RadioButton) main.findViewById(R.id.quality_2)).isChecked());
        assertSettings(main, "开启", "自动", "关闭");

        // Each tap moves one setting to its next value.
        main.findViewById(R.id.quality_3).performClick();
        main.findViewById(R.id.voice_switch_v).performClick();
        main.findViewById(R.id.voice_source_v).performClick();
        main.findViewById(R.id.voice_watermark_v).performClick();
        assertSettings(main, "自动", "关闭", "开启");
        // The voice source row wraps from 2 to 0, and RecordService reads the same value.
        assertEquals(0, RecordConfigHelper.getVoiceSource(main));
        // Choosing quality_3 stores 3.
        assertEquals(3, RecordConfigHelper.getQuality(main));

        // A new activity shows the stored values, not the defaults.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.quality_3)).isChecked());
        assertSettings(again, "自动", "关闭", "开启");
    }

    private static void assertSettings(MainActivity main, String voiceSwitch, String voiceSource, String watermark) {
        assertEquals(voiceSwitch, ((TextView) main.findViewById(R.id.voice_switch_tv)).getText().toString());
        assertEquals(voiceSource, ((TextView) main.findViewById(R.id.voice_source_tv)).getText().toString());
        assertEquals(watermark, ((TextView) main.findViewById(R.id.voice_watermark_tv)).getText().toString());
    }
}
