package com.lansanix.common.da;

import android.app.Activity;
import android.view.ViewGroup;

public interface InterBlans {

	void destroyed();

	void init(String appCode, String appId, String appName, int width, int height);

	void star(Activity activity);

	boolean isEnds();

	boolean isShowAd();

	void setBannerObj(final ViewGroup bannerobj);

	long getEndTime();
}
