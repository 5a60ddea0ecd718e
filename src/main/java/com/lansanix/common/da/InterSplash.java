package com.lansanix.common.da;

import android.app.Activity;

public interface InterSplash {
    public void load(Activity activity, InterGotoMain interSplash);
}
