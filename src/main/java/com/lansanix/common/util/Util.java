package com.lansanix.common.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lansanix.tools.screcord.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

/**
 * Logging, typed reads and writes of the config JSON, device facts and plain HTTP for DyStar.
 */
public class Util {
    private static final String TAG = "Util";

    // Chosen once per process; the request sends it as "pd" and the reply comes XORed with it.
    private static final int FLAG_VALUE = 1 + new Random().nextInt(126);

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * A missing key, a null object or a value of another type gives the default.
     */
    public static String getStringOr(String key, String def, JSONObject json) {
        return json == null ? def : json.optString(key, def);
    }

    /**
     * org.json reads numbers that arrive as strings ("30") as numbers, and "true" as a boolean.
     */
    public static int getIntOr(String key, int def, JSONObject json) {
        try {
            // A null json throws here too, so it also gives the default.
            return json.getInt(key);
        } catch (Exception e) {
            return def;
        }
    }

    public static long getLongOr(String key, long def, JSONObject json) {
        try {
            return json.getLong(key);
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getBooleanOr(String key, boolean def, JSONObject json) {
        // Only a real boolean or the strings "true" and "false" (any case) count; "abc" gives the
        // default.
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            return def;
        }
    }

    public static void putIfChanged(JSONObject json, String key, String value) {
        putIfDiffers(json, key, value);
    }

    public static void putLongIfChanged(JSONObject json, String key, long value) {
        putIfDiffers(json, key, value);
    }

    public static void putBooleanIfChanged(JSONObject json, String key, boolean value) {
        putIfDiffers(json, key, value);
    }

    private static void putIfDiffers(JSONObject json, String key, Object value) {
        try {
            Object old = json.opt(key);
            // Values are compared as text, so an old 5 and a new "5" count as equal and the stored
            // Integer stays. A key that is absent is written unless the value is null.
            if (old == null ? value != null : !String.valueOf(old).equals(String.valueOf(value))) {
                json.put(key, value);
            }
        } catch (Exception e) {
            debug("put " + key + ":" + e.getMessage());
        }
    }

    /**
     * imsi, iccid and imei need the phone-state permission, which the app does not ask for, so
     * they stay empty.
     */
    public static void putDeviceInfo(Context context, JSONObject json) {
        putIfChanged(json, "imsi", "");
        putIfChanged(json, "iccid", "");
        putIfChanged(json, "imei", "");
        // The model is stored under the key "mode".
        putIfChanged(json, "mode", Build.MODEL);
        // The level is stored as text, e.g. "33", not as a number.
        putIfChanged(json, "api", String.valueOf(Build.VERSION.SDK_INT));
        putIfChanged(json, "brand", Build.BRAND);
        putIfChanged(json, "device", Build.DEVICE);
        putIfChanged(json, "board", Build.BOARD);
        putIfChanged(json, "pgname", context.getPackageName());
    }

    /**
     * POST sends the params as a form body, any other method appends them to the url.
     *
     * @return the body of a 200 reply, or null when the request fails
     */
    public static byte[] httpBytes(String url, String method, String params, int timeoutSeconds) {
        HttpURLConnection connection = null;
        try {
            boolean post = "POST".equalsIgnoreCase(method);
            // Params are used as given, so the caller must URL-encode them. A GET always adds "?",
            // even for empty params.
            connection = (HttpURLConnection) new URL(post ? url : url + "?" + params).openConnection();
            connection.setRequestMethod(method);
            // With 30, that is 30000 ms to connect and 30000 ms for each read, so a slow reply can
            // take longer than 30 s in all.
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("utf-8"));
                out.close();
            }
            // Any code but 200 gives null, a 204 included.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read() returns 0 only for an empty buffer, so "> 0" stops at end of stream just like
            // "!= -1".
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toByteArray();
        } catch (Exception e) {
            debug("http " + method + ":" + e.getMessage());
            return null;
        } finally {
            // This also runs after the early null return for a reply that is not 200.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * nextInt(126) gives 0..125, so the value is 1..126. It is never 0 and always fits a signed
     * byte.
     */
    public static int getFlagValue() {
        return FLAG_VALUE;
    }

    /**
     * The value is fixed at build time, not read from the installed package.
     */
    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }
}
