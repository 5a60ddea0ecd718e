/*
 * Keeps a static reference to the running Application and, on creation, sets up LitePal and then
 * DyStar.
 */
package com.lansanix.tools.screcord;

import android.app.Application;

import com.lansanix.common.da.DyStar;

import org.litepal.LitePal;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        DyStar.startApp(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

}
