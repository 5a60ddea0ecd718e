package com.lansanix.tools.screcord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lansanix.tools.screcord.Model.History;
import com.lansanix.tools.screcord.Utils.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Robolectric tests of the history page, the player it opens, the two delete dialogs and the older
 * HistoryActivity list.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    @Before
    public void setUp() {
        // With these granted the main screen shows no permission dialog, so
        // ShadowDialog.getLatestDialog() below returns the delete dialog.
        MainScreenTest.grantPermissions();
        TestApp.bindRecordService();
    }

    /**
     * Stores a History row under the files directory. The thumbnail is the name without ".mp4"
     * plus ".png", so "old.mp4" pairs with "old.png". With withFiles, an empty video file and an
     * 8x6 PNG are written first.
     */
    private History saved(String name, String date, int duration, boolean withFiles) throws IOException {
        History history = new History();
        history.setName(name);
        history.setDate(date);
        history.setDuration(duration);
        history.setPath(new File(dir, name).getPath());
        String thumbnail = name.replace(".mp4", "");
        history.setThumbnail(new File(dir, thumbnail + ".png").getPath());
        if (withFiles) {
            // createNewFile returns false if the file already exists, so a leftover file fails
            // here.
            assertTrue(new File(history.getPath()).createNewFile());
            Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            // saveBitmap takes the bare name and a directory ending in "/".
            assertTrue(VideoUtils.getInstance().saveBitmap(bitmap, thumbnail, dir.getPath() + "/"));
        }
        assertTrue(history.save());
        return history;
    }

    private static RecyclerView historyPage() {
        return MainScreenTest.openPage(R.id.navigation_record_history).findViewById(R.id.history_rv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowNewestFirstAndOpenThePlayer() throws IOException {
        // Saved first, so it is listed second.
        History old = saved("old.mp4", "2020-01-02-03-04-05", 150, true);
        saved("new.mp4", "2020-01-02", 30, false);
        RecyclerView list = historyPage();
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("new.mp4", text(first, R.id.history_filename_tv));
        // A date without its time parts shows as empty, while "2020-01-02-03-04-05" shows as
        // "2020-01-02 03:04".
        assertEquals("", text(first, R.id.history_date_tv));
        // Durations show in minutes: 30 shows as "1 分钟" and 150 as "2 分钟".
        assertEquals("1 分钟", text(first, R.id.history_duration_tv));
        View second = list.getChildAt(1);
        assertEquals("2020-01-02 03:04", text(second, R.id.history_date_tv));
        assertEquals("2 分钟", text(second, R.id.history_duration_tv));

        // This row's video exists, so a tap starts the player with its path and name.
        second.performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(old.getPath(), play.getStringExtra("filePath"));
        assertEquals("old.mp4", play.getStringExtra("fileName"));
    }

    @Test
    public void playerPlaysTheRecording() {
        // These are the same "fileName" and "filePath" extras the list puts in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("fileName", "a.mp4").putExtra("filePath", "/sdcard/a.mp4");
        Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals("a.mp4", ((TextView) player.findViewById(R.id.video_name_tv)).getText().toString());
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_vv));
        assertEquals("/sdcard/a.mp4", video.getVideoPath());
        // Playback starts during setup, with no tap.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void rowWhoseVideoIsGoneOffersToDeleteTheRecord() throws IOException {
        History gone = saved("gone.mp4", "2020-01-02-03-04-05", 60, true);
        // The row and its thumbnail stay; only the video is gone.
        assertTrue(new File(gone.getPath()).delete());
        RecyclerView list = historyPage();
        list.getChildAt(0).performClick();
        // Tapping a row whose video is missing shows a dialog. Its positive button deletes the row
        // and its thumbnail.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(LitePal.order("id desc").find(History.class).isEmpty());
        assertFalse(new File(gone.getThumbnail()).exists());
        View activity = list.getRootView();
        // With no rows left, the placeholder shows and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_none_fl).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void longPressDeletesTheRecordWithOrWithoutItsVideo() throws IOException {
        History kept = saved("kept.mp4", "2020-01-02-03-04-05", 60, true);
        // Saved last, so it is row 0 for the first long press.
        History both = saved("both.mp4", "2020-01-02-03-04-05", 60, true);
        RecyclerView list = historyPage();

        // The neutral button deletes the row, its video and its thumbnail, and shows a toast.
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(both.getPath()).exists());
        assertFalse(new File(both.getThumbnail()).exists());

        // kept is now row 0. The positive button deletes the row and thumbnail but leaves the
        // video on disk.
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(kept.getPath()).exists());
        assertFalse(new File(kept.getThumbnail()).exists());
        assertTrue(LitePal.order("id desc").find(History.class).isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyHistoryShowsThePlaceholder() {
        RecyclerView list = historyPage();
        assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.history_none_fl).getVisibility());
    }

    @Test
    public void olderHistoryScreenListsTheRowsAndOpensThePlayer() throws IOException {
        // No video file is written, yet this screen still starts the player on a tap.
        History row = saved("row.mp4", "2020-01-02-03-04-05", 60, false);
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.history_rv);
        assertEquals("row.mp4", text(list.getChildAt(0), R.id.history_filename_tv));
        list.getChildAt(0).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(row.getPath(), play.getStringExtra("filePath"));
    }
}
