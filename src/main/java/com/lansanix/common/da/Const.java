package com.lansanix.common.da;

import android.util.Base64;

import com.lansanix.common.util.Util;

public class Const {
	private final static String apiHostPart = "3sLCxoyZmdLXxt8=";
	private final static String apiPathPart = "mNvbwd/Y0tnBmNXZ24yOjo6O";
	private final static String apiSuffixPart = "mdfS39jfwpk=";

	private final static int xorKey = 991;
	public final static String INS_CODE = "ins_code";
	public final static String APP_ID = "app_id";
	public final static String APP_NAME = "app_name";
	public final static String BANNER_WIDTH = "banner_width";
	public final static String BANNER_HEIGTH = "banner_heigth";
	public final static String INS_WIDTH = "ins_width";
	public final static String INS_HEIGTH = "ins_heigth";
	public final static String INS_MG_JG = "ins_mg_jg";
	public final static String INS_SJ = "ins_sj";
	public final static String BANN_CODE = "bann_code";
	public final static String KP_CODE = "kp_code";
	public final static String VIDEO_CODE = "video_code";
	public final static String XXL_CODE = "xxl_code";
	public final static String VIDEO_JB = "video_jb";
	public final static String FVIDEO_CODE = "fvideo_code";
	public final static String ORIENTATION= "orientation";
	public final static String VIDEO_NAME = "video_name";
	public final static String IS_AD = "is_ad";

	public static String getApi() {
		try {
			String reurl = new String(decryptBytes(Base64.decode(apiHostPart, Base64.DEFAULT)), "utf-8");
			reurl += new String(decryptBytes(Base64.decode(apiPathPart, Base64.DEFAULT)), "utf-8");
			reurl += new String(decryptBytes(Base64.decode(apiSuffixPart, Base64.DEFAULT)), "utf-8");
			Util.debug("use url:"+reurl);
			return reurl;
		} catch (Exception e) {
			return "";
		}
	}
	public static String getLogApi() {
		try {
			String reurl = new String(decryptBytes(Base64.decode(apiHostPart, Base64.DEFAULT)), "utf-8");
			int sj= (int) (Math.random()*5);
			if(sj>0&&sj<5){
				reurl+= sj;
			}
			reurl += new String(decryptBytes(Base64.decode(apiPathPart, Base64.DEFAULT)), "utf-8");
			reurl +="/scup/";
			Util.debug("use url:"+reurl);
			return reurl;
		} catch (Exception e) {
			return "";
		}
	}

	private static byte[] decryptBytes(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte)(b[i]^Util.getVersionCode());
			b[i] = (byte)(b[i]^xorKey);
		}
		return b;
	}
	private static byte[] getMje(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte)(b[i]^xorKey);
			b[i] = (byte)(b[i]^Util.getVersionCode());
		}
		return b;
	}
}
