package com.lansanix.tools.screcord.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * The record settings, kept in the app's preferences. Quality is 1, 2 or 3; the voice settings
 * are 0 (close), 1 (open) or 2 (auto).
 */
public class RecordConfigHelper {

    private static final String PREFS = "record_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A default is only returned; nothing is stored until a setter runs.
     */
    private static int get(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    /**
     * Every key holds an int; a key stored with another type makes getInt throw
     * ClassCastException.
     */
    private static void set(Context context, String key, int value) {
        // apply() writes to disk later, but a get in the same process sees the new value at once.
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * The defaults are 720 x 1280 at 320 dpi until the screen size is stored.
     */
    public static int getWidth(Context context) {
        return get(context, "width", 720);
    }

    public static void setWidth(Context context, int width) {
        set(context, "width", width);
    }

    public static int getHeight(Context context) {
        return get(context, "height", 1280);
    }

    public static void setHeight(Context context, int height) {
        set(context, "height", height);
    }

    public static int getDpi(Context context) {
        return get(context, "dpi", 320);
    }

    public static void setDpi(Context context, int dpi) {
        set(context, "dpi", dpi);
    }

    // RecordService records at high quality (2) unless the user picks another.
    public static int getQuality(Context context) {
        return get(context, "quality", 2);
    }

    public static void setQuality(Context context, int quality) {
        set(context, "quality", quality);
    }

    // MainActivity turns the voice off when the audio permission is denied, so it starts open.
    public static int getVoiceSwitch(Context context) {
        return get(context, "voice_switch", 1);
    }

    public static void setVoiceSwitch(Context context, int voiceSwitch) {
        set(context, "voice_switch", voiceSwitch);
    }

    // The voice source is one value, written by setAudioSource; 2 is the default microphone.
    public static int getVoiceSource(Context context) {
        return get(context, "voice_source", 2);
    }

    public static void setAudioSource(Context context, int voiceSource) {
        set(context, "voice_source", voiceSource);
    }

    /**
     * The default is 0, the close setting.
     */
    public static int getVoiceWatermark(Context context) {
        return get(context, "voice_watermark", 0);
    }

    public static void setVoiceWatermark(Context context, int voiceWatermark) {
        set(context, "voice_watermark", voiceWatermark);
    }

    /**
     * @return the folder recordings go to, ending in a separator
     */
    public static String getSaveDirectory(Context context) {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The result looks like ".../Movies/ScreenRecord/"; this method does not create the
        // folder.
        return movies.getAbsolutePath() + File.separator + "ScreenRecord" + File.separator;
    }
}
