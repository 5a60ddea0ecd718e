/*
 * Stand-in for the ad network's splash adapter, which is not part of this project. With the ad
 * switch off it goes straight on to the main screen; with it on it shows a plain placeholder in
 * place of the ad for a moment first. MySplashActivity loads it by name.
 */
package com.lansanix.common.da.csj;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.lansanix.common.da.DyStar;
import com.lansanix.common.da.InterGotoMain;
import com.lansanix.common.da.InterSplash;

public class MySplashCsj implements InterSplash {
    private static final long SHOW_MILLIS = 2000;

    @Override
    public void load(final Activity activity, final InterGotoMain gotoMain) {
        if (!DyStar.getInstance().isad()) {
            gotoMain.goToMainActivity();
            return;
        }
        TextView placeholder = new TextView(activity);
        placeholder.setText("广告");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setGravity(Gravity.CENTER);
        gotoMain.addView(placeholder);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    gotoMain.goToMainActivity();
                }
            }
        }, SHOW_MILLIS);
    }
}
