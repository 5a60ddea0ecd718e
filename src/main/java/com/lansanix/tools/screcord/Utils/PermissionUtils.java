package com.lansanix.tools.screcord.Utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the permission settings of the phone's own system where its brand has one.
 */
public class PermissionUtils {

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Other brands get the app details screen. The brand screens may be missing on some models;
     * the caller falls back when the intent cannot be started.
     */
    public static Intent getPermissionSettingIntent(Context context, String packageName) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-activity context start this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The switch needs the lowercase form, so "Redmi" and "redmi" fall into the same case.
        switch (getBrand().toLowerCase()) {
            case "huawei":
            case "honor":
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity"));
                break;
            case "xiaomi":
            case "redmi":
                // This screen reads the package from the "extra_pkgname" extra.
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.putExtra("extra_pkgname", packageName);
                break;
            case "meizu":
                intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
                intent.putExtra("packageName", packageName);
                break;
            default:
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // This gives the URI "package:" + packageName, which the details screen requires.
                intent.setData(Uri.fromParts("package", packageName, null));
                break;
        }
        return intent;
    }
}
