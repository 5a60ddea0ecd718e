package com.lansanix.common.da;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.common.util.Util;

import java.net.URLEncoder;

public class ViewGroupBean {
	private ViewGroup viewGroup =null;
	private String tops = null;

	public ViewGroupBean(ViewGroup v, String s) {
		viewGroup = v;
		tops = s;

	}

	public ViewGroup getViewGroup() {
		return viewGroup;
	}

	public void show() {
		try {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View v = viewGroup.getChildAt(i);

				String tops2 = tops + "," + i;

				String str = v.getClass().getName();
				str = str.substring(str.lastIndexOf(".") + 1);

				String ss = tops2 + "," + str;
				String ss2 = tops2 + "," + str;
				if (v instanceof ViewGroup) {
					Util.debug("test>>"+ss2);
					ViewGroupBean vb = new ViewGroupBean((ViewGroup) v, tops2);
					vb.show();
				} else if (v instanceof TextView) {
					String str1 = "" + ((TextView) v).getText();
					ss2 += str1;
					try {
						str1 = URLEncoder.encode(str1, "utf-8");
					} catch (Exception e) {

					}
					ss += "," + str1;
					Util.debug("test>>"+ss2);
				} else if (v instanceof LinearLayout) {

					LinearLayout ly = (LinearLayout) v;
					str = ly.getOrientation() + "";
					ss += ",HoS" + str;
					ss2 = ss;

					Util.debug("test>>"+ss2);

				} else {
					Util.debug("test>>"+ss2);
				}
				DyStar.getInstance().upmsg(String.valueOf(ConstCode.CODE_1004), ss);
			}

		} catch (Exception e) {
		}
	}
}
