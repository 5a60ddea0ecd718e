package com.lansanix.tools.screcord.Utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;

public class VideoUtils {

    private static final VideoUtils instance = new VideoUtils();

    public static VideoUtils getInstance() {
        return instance;
    }

    /**
     * @return a frame of the video scaled to the size, or null when none can be read
     */
    public Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        try {
            // kind is a MediaStore thumbnail kind such as MINI_KIND.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
            return bitmap == null ? null
                    : ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap to dir + name + ".png"; a null bitmap writes nothing.
     *
     * @return whether the file was written
     */
    public boolean saveBitmap(Bitmap bitmap, String name, String dir) {
        if (bitmap == null) {
            return false;
        }
        // dir is joined to name with no separator, so it must already end in one.
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(dir + name + ".png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
