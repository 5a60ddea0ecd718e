/*
 * Bound service that records the screen into a file via a MediaRecorder, fed by a virtual display
 * created from a MediaProjection. A client binds, gets this instance through RecordBinder, sets a
 * projection, then calls startRecord and later stopRecord. stopRecord tears down the display and
 * projection and, if a file was produced, stores a LitePal History row, writes a thumbnail and
 * asks the media scanner to index the file. One recorder is created in onCreate and reused across
 * runs through reset; running keeps start and stop from running twice.
 */
package com.lansanix.tools.screcord.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.lansanix.tools.screcord.Model.History;
import com.lansanix.tools.screcord.Utils.RecordConfigHelper;
import com.lansanix.tools.screcord.Utils.TimerHelper;
import com.lansanix.tools.screcord.Utils.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordService extends Service {

    private final String TAG = "Service";

    private final String START_RECORD_BROADCAST_ACTION = "com.lansanix.tools.screcord.Service.startRecord";
    private final String STOP_RECORD_BROADCAST_ACTION = "com.lansanix.tools.screcord.Service.stopRecord";

    /**
     * True only between a successful startRecord and the next stopRecord.
     */
    private boolean running;
    private int width;
    private int height;
    private int dpi;

    /**
     * All three are derived from one timestamp in initRecorder and read later by stopRecord's save
     * steps.
     */
    private String filePath;
    private String fileName;
    private String stringDate;


    /**
     * Must be set before startRecord; stopRecord stops it, so each new recording needs a fresh
     * projection.
     */
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private HandlerThread serviceThread;

    private RecordBinder binder = new RecordBinder();

    /**
     * Gives clients bound in the same process direct access to this service instance.
     */
    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    public RecordService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Does no work per start request; START_STICKY has the system recreate the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        serviceThread = new HandlerThread("service_thread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        serviceThread.start();


        // 创建后默认的状态改为false
        running = false;
        mediaRecorder = new MediaRecorder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceThread.quit();
        // After release this recorder can no longer be used, so the service must not record after
        // destruction.
        mediaRecorder.release();
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public boolean isRunning() {
        return running;
    }

    public void setConfig(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    /**
     * @return 是否开始成功
     */
    public boolean startRecord() {

        // Refuses with false when no projection has been set or a recording is already in
        // progress.
        if (mediaProjection == null || running) {
            return false;
        } else {

            // These values, read from RecordConfigHelper at each start, replace anything passed to
            // setConfig.
            width = RecordConfigHelper.getWidth(this);
            height = RecordConfigHelper.getHeight(this);
            dpi = RecordConfigHelper.getDpi(this);

            // Order matters: the recorder must be prepared before its surface exists for the
            // virtual display, and start must follow both. A failed prepare refuses the start.
            if (!initRecorder()) {
                return false;
            }
            createVirtualDisplay();
            mediaRecorder.start();
            running = true;

            return true;
        }
    }

    /**
     * Returns true whenever a recording was running, even if no file came out of it.
     */
    public boolean stopRecord() {
        // 非录屏状态
        if (!running) {
            return false;
        } else {
            // Cleared first, so the service counts as idle even when stop fails below.
            running = false;

            boolean isFileExist = true;

            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // for example when stop follows start almost at once; the partial file is then
                // deleted.
                mediaRecorder.stop();
            } catch (Exception e) {
                Toast.makeText(this, "录制时间过短，未生成文件", Toast.LENGTH_SHORT).show();

                isFileExist = false;
                try {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

            // reset returns the recorder to its initial state so initRecorder can configure it
            // again on the next start.
            mediaRecorder.reset();
            virtualDisplay.release();
            mediaProjection.stop();

            // All three steps share one try, so if saveHistory throws, the thumbnail and the media
            // scan are skipped.
            if (isFileExist) {
                try {
                    saveHistory();
                    // The base name passed here matches the <name>.png path that saveHistory
                    // stored in the same Thumbnail folder.
                    saveThumbnail(filePath, fileName.replace(".mp4", ""));
                    scanFile(this, filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        }
    }

    private void saveThumbnail(String videoPath, String fileName) {
        Bitmap bitmap = VideoUtils.getInstance().getVideoThumbnail(videoPath, 512, 384, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        VideoUtils.getInstance().saveBitmap(bitmap, fileName, this.getExternalCacheDir().getAbsolutePath() + "/Thumbnail/");
    }

    private void saveHistory() {
        History historyBean = new History();
        historyBean.setDate(stringDate);
        historyBean.setName(fileName);
        historyBean.setPath(filePath);
        // The duration comes from the shared TimerHelper rather than from the recorder.
        historyBean.setDuration(TimerHelper.getInstance().getTime());
        historyBean.setThumbnail(this.getExternalCacheDir().getAbsolutePath() + "/Thumbnail/" + fileName.replace(".mp4", ".png"));
        historyBean.save();
    }

    /**
     * Configures the recorder for the next run and returns false only when prepare throws
     * IOException. A RuntimeException thrown inside the fallback branch is not caught here and
     * reaches startRecord's caller.
     */
    private boolean initRecorder() {

        int quality = RecordConfigHelper.getQuality(this);

        // This pattern produces six dash-separated parts, which is the shape HistoryActivity's
        // formatDate expects. A time of 1234 ms, for example, gives a file name of
        // 1234-<stamp>.mp4.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        long currentTimeMillis = System.currentTimeMillis();
        stringDate = dateFormat.format(new Date(currentTimeMillis));
        // The save directory is joined to the name directly, so it must already end with a
        // separator.
        filePath = RecordConfigHelper.getSaveDirectory(this) + currentTimeMillis + "-" + stringDate + ".mp4";
        fileName = currentTimeMillis + "-" + stringDate + ".mp4";
        try {
            CamcorderProfile camcorderProfile;
            // CamcorderProfile.get throws a RuntimeException for a profile the device lacks, which
            // sends control to the manual fallback branch.
            switch (quality) {
                //低质量
                case 1:
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    break;
                //高质量
                case 2:
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    break;
                case 3:
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    break;
                //默认高质量
                default:
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    break;
            }

            // The profile keeps its codec settings but takes the screen size, so the encoded
            // frames match the virtual display.
            camcorderProfile.videoFrameWidth = width;
            camcorderProfile.videoFrameHeight = height;

            int source = RecordConfigHelper.getVoiceSource(this);

            // 0 selects the camcorder source and 1 none; every other value uses the default
            // microphone. Without an audio source setProfile throws, so 1 records through the
            // fallback below.
            switch (source) {

                // 无麦克风
                case 1:
                    break;
                // 麦克风默认
                case 2:
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                    break;
                case 0:
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                    break;
                default:
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            }


            // With the SURFACE source, the recorder exposes an input surface after prepare, and
            // createVirtualDisplay draws into it.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            ensureSaveDirectory(RecordConfigHelper.getSaveDirectory(this));
            mediaRecorder.setOutputFile(filePath);
            // setProfile also sets the output format and encoders, so it has to come after both
            // sources are chosen.
            mediaRecorder.setProfile(camcorderProfile);

        } catch (RuntimeException e) {
            Log.d(TAG, "Failed to use default record config");
            e.printStackTrace();
            // The sources may already be set; reset lets them be set again.
            mediaRecorder.reset();

            // Bitrate by quality: 1 gives 3 Mbps, 2 gives 10, 3 gives 14, and any other value
            // gives 12.
            int videoEncodingBitRate;
            switch (quality) {
                //低质量
                case 1:
                    videoEncodingBitRate = 3 * 1000 * 1000;
                    break;
                //高质量
                case 2:
                    videoEncodingBitRate = 10 * 1000 * 1000;
                    break;
                case 3:
                    videoEncodingBitRate = 14 * 1000 * 1000;
                    break;
                //默认高质量
                default:
                    videoEncodingBitRate = 12 * 1000 * 1000;
                    break;
            }

            int source = RecordConfigHelper.getVoiceSource(this);

            // In this branch, 0 falls through to the default microphone rather than the camcorder
            // source; 1 still records without audio.
            switch (source) {

                // 无麦克风
                case 1:
                    break;
                // 麦克风默认
                case 2:
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                    break;
                case 0:

                default:
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            }


            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            // MediaRecorder requires the output format after the sources and before the encoders
            // and prepare.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            ensureSaveDirectory(RecordConfigHelper.getSaveDirectory(this));
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // Mirrors the switch: source 1 set no audio source, so it gets no audio encoder
            // either.
            if (source != 1) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            mediaRecorder.setVideoEncodingBitRate(videoEncodingBitRate);
            mediaRecorder.setVideoFrameRate(30);
        }


        try {
            // prepare must succeed before getSurface returns a usable surface for the virtual
            // display.
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // Back to its first state, ready for the next start.
            mediaRecorder.reset();
            return false;
        }
        return true;

    }

    /**
     * 通知系统将刚录制的视频文件放入系统媒体中
     */
    public void scanFile(Context context, String filePath) {
        // A null path sends no broadcast.
        if (filePath == null)
            return;
        // Asks the media scanner to index the new file so gallery apps can find it.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * AUTO_MIRROR copies the default screen into the recorder's surface at the configured width,
     * height and dpi; no callback or handler is registered.
     */
    private void createVirtualDisplay() {
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height,
                dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    /**
     * mkdirs also creates any missing parent directories; an existing directory is left as it is.
     */
    private void ensureSaveDirectory(String saveDirectory) {
        File file = new File(saveDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

}
