/*
 * Process-wide static slots for the screen-capture grant. They live only as long as the process,
 * and getIntent returns null until setIntent is called.
 */
package com.lansanix.tools.screcord.Model;

import android.content.Intent;

/**
 * description: 用于权限申请成功的时候，保存屏幕录像需要的Intent和resultcode
 */
public class RecordIntent {

    private static Intent intent;

    private static int resultCode;

    public static Intent getIntent() {
        return intent;
    }

    public static void setIntent(Intent intent) {
        RecordIntent.intent = intent;
    }

    public static int getResultCode() {
        return resultCode;
    }

    public static void setResultCode(int resultCode) {
        RecordIntent.resultCode = resultCode;
    }
}
