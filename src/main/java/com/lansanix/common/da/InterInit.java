package com.lansanix.common.da;

import android.app.Application;

public interface InterInit{
	public void init();
	void init(Application context);
}
