package com.lansanix.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * The label comes from the manifest's application entry, the same text the launcher shows.
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * @return the manifest's versionName, or "" when the package cannot be read
     */
    public static String getAppVersionName(Context context) {
        try {
            // Flags 0 asks for no extra data. The versionName comes back null, not "", when the
            // manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
