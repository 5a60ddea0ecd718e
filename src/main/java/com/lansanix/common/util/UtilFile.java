package com.lansanix.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Reads and writes files in the app's private folder.
 */
public class UtilFile {

    /**
     * @return the file's bytes, or none when there is no such file
     */
    public static byte[] read(Context context, String name) {
        // Any failure gives an empty array, so a missing file, an unreadable one and an empty one
        // all look the same.
        try (FileInputStream in = context.openFileInput(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static boolean save(Context context, String name, byte[] data) {
        // MODE_PRIVATE truncates the file first, so false can mean the old contents are already
        // gone.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            Util.debug("save " + name + ":" + e.getMessage());
            return false;
        }
    }
}
