package com.lansanix.tools.screcord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansanix.tools.screcord.Model.History;
import com.lansanix.tools.screcord.Model.RecordIntent;
import com.lansanix.tools.screcord.Service.RecordService;
import com.lansanix.tools.screcord.Utils.RecordConfigHelper;
import com.lansanix.tools.screcord.Utils.TimerHelper;
import com.lansanix.tools.screcord.frg.HistoryFragment;
import com.lansanix.tools.screcord.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric tests of the record flow, RecordService start and stop rules, the float dot and
 * TimerHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // RecordIntent is set statically, so each test starts with no stored projection intent.
        RecordIntent.setIntent(null);
    }

    @Test
    public void recordingSavesAHistoryRowAndReturnsToTheHistoryPage() {
        MainScreenTest.grantPermissions();
        // Overlay permission is granted so the float dot can be added to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        RecordService service = TestApp.bindRecordService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.record_iv).performClick();
        // The first record tap asks for capture consent. An OK result sends the task to the back
        // and shows the dot.
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        assertTrue(shadowOf(main).isTaskMovedToBack());
        TextView dot = floatDot(main);
        assertEquals("录制", dot.getText().toString());

        // The dot starts recording, and the quality choices are disabled while it runs.
        dot.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isRunning());
        assertFalse(main.findViewById(R.id.quality_1).isEnabled());
        assertEquals("停止", dot.getText().toString());

        // Stopped from the record button, the dot goes away too.
        main.findViewById(R.id.record_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isRunning());
        assertTrue(main.findViewById(R.id.quality_1).isEnabled());
        assertFalse(windowViews(main).contains(dot));

        List<History> rows = LitePal.order("id desc").find(History.class);
        assertEquals(1, rows.size());
        History row = rows.get(0);
        // Names look like "<digits>-2020-01-02-03-04-05.mp4". The date is the part between the
        // first '-' and ".mp4", here "2020-01-02-03-04-05".
        assertTrue(row.getName(), row.getName().matches("\\d+-\\d{4}(-\\d\\d){5}\\.mp4"));
        assertEquals(row.getName().substring(row.getName().indexOf('-') + 1, row.getName().length() - 4), row.getDate());
        // The path is the save directory string followed directly by the name.
        assertEquals(RecordConfigHelper.getSaveDirectory(app) + row.getName(), row.getPath());
        assertEquals(app.getExternalCacheDir().getAbsolutePath() + "/Thumbnail/" + row.getName().replace(".mp4", ".png"),
                row.getThumbnail());
        // The first broadcast sent is a media scan of the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(row.getPath())), scan.getData());

        // After saving, MainActivity is started again with pageID 1. Delivering that through
        // newIntent switches to the history page.
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(1, back.getIntExtra("pageID", 0));
        controller.newIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainScreenTest.shownPage(main) instanceof HistoryFragment);
        RecyclerView list = main.findViewById(R.id.history_rv);
        assertEquals(1, list.getAdapter().getItemCount());

        // The next record tap shows a fresh dot.
        main.findViewById(R.id.record_iv).performClick();
        // The same dot view is added again, reset to its idle text.
        assertTrue(windowViews(main).contains(dot));
        assertEquals("录制", dot.getText().toString());
    }

    @Test
    public void aRebuiltRecordPageKeepsItsButtonAndDropsItsOldReceivers() {
        TestApp.bindRecordService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = MainScreenTest.shownPage(main);
        FragmentManager fragments = main.getSupportFragmentManager();
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.record_iv).isEnabled());

        // Once the page is gone, no receiver or timer listener of its first view is left to reach it.
        fragments.beginTransaction().remove(page).commitNow();
        // Nothing is asserted after this: the test fails only if a broadcast or timer event
        // reaches the removed page and throws.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.lansanix.screcord.record.start"));
        shadowOf(Looper.getMainLooper()).idle();
        TimerHelper.getInstance().start();
        TimerHelper.getInstance().stop();
    }

    @Test
    public void closingTheMainScreenTakesAwayTheDotAndTheBinding() {
        MainScreenTest.grantPermissions();
        ShadowSettings.setCanDrawOverlays(true);
        TestApp.bindRecordService();
        // With an intent already stored, the record tap puts up the dot without the consent round
        // trip of the first test.
        RecordIntent.setIntent(new Intent());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.record_iv).performClick();
        TextView dot = floatDot(main);

        // Destroying the activity removes the dot and unbinds every service connection.
        controller.pause().stop().destroy();
        assertFalse(windowViews(main).contains(dot));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    private static List<View> windowViews(MainActivity main) {
        return ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
    }

    /**
     * The dot is taken to be the view most recently added to the window manager.
     */
    private static TextView floatDot(MainActivity main) {
        List<View> views = windowViews(main);
        return (TextView) views.get(views.size() - 1);
    }

    @Implements(MediaRecorder.class)
    public static class ShadowShortMediaRecorder extends ShadowMediaRecorder {
        // A real recorder throws on stop when it has too little to write.
        @Implementation
        @Override
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    /**
     * A created service holding a projection from an OK result, ready for startRecord.
     */
    private RecordService projectedService() {
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        MediaProjectionManager manager = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        service.setMediaProjection(manager.getMediaProjection(Activity.RESULT_OK, new Intent()));
        return service;
    }

    @Test
    @Config(shadows = ShadowShortMediaRecorder.class)
    public void tooShortRecordingLeavesNoRow() {
        RecordService service = projectedService();
        // Start succeeds. Stop still returns true when the recorder's stop throws, shows a toast
        // and saves no row.
        assertTrue(service.startRecord());
        assertTrue(service.stopRecord());
        assertEquals("录制时间过短，未生成文件", ShadowToast.getTextOfLatestToast());
        assertTrue(LitePal.order("id desc").find(History.class).isEmpty());
    }

    /**
     * Keeps a device recorder's rules: sources only before the output format, an audio encoder
     * only with an audio source, an output file that prepare can open, and start only once
     * prepared.
     */
    @Implements(MediaRecorder.class)
    public static class ShadowDeviceMediaRecorder extends ShadowMediaRecorder {
        /**
         * Whether an audio source was set since the last reset; setAudioEncoder checks it.
         */
        boolean audioSourceSet;

        @Implementation
        @Override
        protected void setAudioSource(int audioSource) {
            checkSourceAllowed();
            audioSourceSet = true;
            super.setAudioSource(audioSource);
        }

        @Implementation
        @Override
        protected void setVideoSource(int videoSource) {
            checkSourceAllowed();
            super.setVideoSource(videoSource);
        }

        private void checkSourceAllowed() {
            if (getState() >= STATE_DATA_SOURCE_CONFIGURED) {
                throw new IllegalStateException("source set after the output format");
            }
        }

        @Implementation
        @Override
        protected void setAudioEncoder(int audioEncoder) {
            if (!audioSourceSet) {
                throw new IllegalStateException("audio encoder without an audio source");
            }
            super.setAudioEncoder(audioEncoder);
        }

        @Implementation
        @Override
        protected void prepare() {
            try {
                // Opening the path makes prepare fail for an output that cannot be written. On
                // success it leaves an empty file behind.
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                // The real prepare throws it; the shadow's signature doesn't declare it.
                ShadowDeviceMediaRecorder.<RuntimeException>rethrow(e);
            }
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void rethrow(Throwable e) throws E {
            // The cast to E is unchecked and erased, so a checked exception leaves a method that
            // does not declare it.
            throw (E) e;
        }

        @Implementation
        @Override
        protected void start() {
            if (getState() != STATE_PREPARED) {
                throw new IllegalStateException("start before prepare");
            }
            super.start();
        }

        @Implementation
        @Override
        protected void reset() {
            audioSourceSet = false;
            super.reset();
        }
    }

    @Test
    @Config(shadows = ShadowDeviceMediaRecorder.class)
    public void noMicrophoneSourceRecordsWithoutSound() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Gives camera 0 a 720p MPEG-4/H.264 profile of 1280x720 at 30 fps.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                10000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
        // With audio source 1 the service must set no audio source, and so no audio encoder, or
        // the shadow throws. It still has to reach recording.
        RecordConfigHelper.setAudioSource(app, 1);
        RecordService service = projectedService();
        assertTrue(service.startRecord());
        // Reads the private field "mediaRecorder" by name, so renaming that field breaks this
        // line.
        ShadowDeviceMediaRecorder recorder = Shadow.extract(ReflectionHelpers.getField(service, "mediaRecorder"));
        assertFalse(recorder.audioSourceSet);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    }

    @Test
    @Config(shadows = ShadowDeviceMediaRecorder.class)
    public void anOutputFileThatCannotBeOpenedRefusesTheStart() throws IOException {
        File folder = new File(RecordConfigHelper.getSaveDirectory(app));
        // Creates the parents so createNewFile can succeed.
        folder.getParentFile().mkdirs();
        // A plain file stands where the recordings' folder should be.
        assertTrue(folder.createNewFile());
        RecordService service = projectedService();
        // The plain file stops prepare from opening the output, so start returns false and nothing
        // runs.
        assertFalse(service.startRecord());
        assertFalse(service.isRunning());
    }

    @Test
    public void startIsRefusedWithoutAProjection() {
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        MediaProjectionManager manager = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // A cancelled result leaves no usable projection, so start and stop both return false.
        service.setMediaProjection(manager.getMediaProjection(Activity.RESULT_CANCELED, null));
        assertFalse(service.startRecord());
        assertFalse(service.isRunning());
        assertFalse(service.stopRecord());
    }

    @Test
    public void timerTellsEachSecondAndKeepsTheTotal() throws Exception {
        final List<String> texts = new ArrayList<>();
        // Starting at -1 shows whether timeStop was ever called.
        final AtomicInteger total = new AtomicInteger(-1);
        TimerHelper.TimerUpdate listener = new TimerHelper.TimerUpdate() {
            @Override
            public synchronized void timeUpdate(String timeString, int timeInt) {
                texts.add(timeString);
            }

            @Override
            public void timeStop(int totalTime) {
                total.set(totalTime);
            }
        };
        TimerHelper.getInstance().registerListener(listener);
        TimerHelper.getInstance().start();
        // Long enough for about two one-second ticks.
        Thread.sleep(2500);
        TimerHelper.getInstance().stop();
        TimerHelper.getInstance().unregisterListener(listener);
        // How many ticks come in the time slept depends on the machine; each one counts a second.
        synchronized (listener) {
            assertFalse(texts.isEmpty());
            for (int i = 0; i < texts.size(); i++) {
                // Tick i reads as second i+1: "00:00:01", then "00:00:02".
                assertEquals(String.format(Locale.US, "00:00:%02d", i + 1), texts.get(i));
            }
            // timeStop and getTime both report the number of seconds ticked.
            assertEquals(texts.size(), total.get());
            assertEquals(texts.size(), TimerHelper.getInstance().getTime());
        }
    }
}
