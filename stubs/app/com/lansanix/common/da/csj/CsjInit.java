/*
 * Stand-in for the ad network's adapter, which is not part of this project: it only logs where
 * the ad SDK would start. DyStar loads it by name.
 */
package com.lansanix.common.da.csj;

import android.app.Application;

import com.lansanix.common.da.InterInit;
import com.lansanix.common.util.MyLog;

public class CsjInit implements InterInit {

    @Override
    public void init() {
        MyLog.d("ad SDK would start (stand-in)");
    }

    @Override
    public void init(Application context) {
        MyLog.d("ad SDK would start for " + context.getPackageName() + " (stand-in)");
    }
}
