package com.lansanix.common.da;

import android.view.View;

public interface InterGotoMain {
    public void addView(View content);
    public void goToMainActivity();
}
