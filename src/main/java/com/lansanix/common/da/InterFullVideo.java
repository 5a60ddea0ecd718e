package com.lansanix.common.da;

import android.app.Activity;
import android.os.AsyncTask;

public interface InterFullVideo {
    void loadAd();
    void setActivity(Activity activity,AsyncTask mission,Object... params);
}
