package com.lansanix.common.da;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Base64;

import com.lansanix.common.util.MyLog;
import com.lansanix.common.util.UpThread;
import com.lansanix.common.util.Util;
import com.lansanix.common.util.UtilFile;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Iterator;

import org.json.JSONObject;

public class DyStar {
    private static DyStar instance = new DyStar();
    private double ver = 1.9;
    private JSONObject configJson = null;
    private String conffn = "dtt.zd";
    private Context context = null;
    private boolean isreq = false;
    private UpThread upThread = new UpThread();
    private InterInit interInit;
    private long showLastTime=0;
    private boolean isKpBool =false;

    public static DyStar getInstance() {
        return instance;
    }

    public static void startApp(Application context) {
        getInstance().init(context);
    }

    /**
     * 按周期刷新远程配置
     */
    public static void star(Context context) {
        getInstance().refreshConfig(context);

    }

    public void refreshConfig(Context context) {
        if (context != null) {
            this.context = context;
        }

        try {
            interInit.init((Application) this.context.getApplicationContext());
        } catch (Exception e) {
        }

        // zqt 为请求间隔（分钟）
        if (System.currentTimeMillis() - Util.getLongOr("lreqt", 0, configJson) > Util.getLongOr("zqt", 30L, configJson) * 60000L) {
            boolean rt = fetchRemoteConfig(this.context);
            if (interInit != null) {
                interInit.init();
            }
            if (rt) {
                Util.putLongIfChanged(configJson, "lreqt", System.currentTimeMillis());
            }
            saveConfig(this.context);
            Util.putBooleanIfChanged(configJson, "readtxt", true);
        }
        isreq = true;

    }

    /**
     * 初始化：加载本地配置并读取应用元数据
     */
    public void init(Context context) {
        if (context != null) {
            this.context = context;
        }
        try {
            interInit = (InterInit) Class.forName("com.lansanix.common.da.csj.CsjInit").newInstance();
        } catch (Exception e) {
        }

        // 配置文件
        if (configJson == null) {
            try {
                // 先加载本地
                byte[] data = UtilFile.read(context, conffn);
                if (data.length > 5) {
                    String fstr = new String(data);
                    configJson = new JSONObject(fstr);
                    Util.debug("loadf1:" + configJson.toString());

                }
            } catch (Exception e) {
            }
            if (configJson == null) { //为null说明。文件没有，或者错误
                configJson = new JSONObject();
            } else {
                if (Util.getBooleanOr("isdebug", false, configJson)) {
                    configJson = new JSONObject();
                    Util.debug("Test>>进入调试模式....");
                }
            }

        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String appKey = appInfo.metaData.get("theMyKey").toString();
            String appChannel = appInfo.metaData.getString("theChannel");
            Util.putIfChanged(configJson, "appkey", appKey);
            Util.putIfChanged(configJson, "channel", appChannel);
        } catch (Exception e) {
        }

        if (Util.getLongOr("lreqt", 0l, configJson) > 0) { //有上次请求说明有读取配置了
            Util.putBooleanIfChanged(configJson, "readtxt", true);
            try {
                Util.debug("Test>>ainit....最后访问时间:" + Util.getLongOr("lreqt", 0l, configJson)
                        + ">>>readtxt=" + gotherbool("readtxt"));
                interInit.init((Application) context.getApplicationContext());
            } catch (Exception e) {
            }
        }

    }

    public void initUm(Context context,String putKey){
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String appKey = appInfo.metaData.getString("umKey");
            String appChannel = appInfo.metaData.getString("theChannel");
            UMConfigure.init(context, appKey, appChannel, UMConfigure.DEVICE_TYPE_PHONE, putKey);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        } catch (Exception e) {
        }

    }

    public void saveConfig(Context context) {
        try {
            boolean bb = UtilFile.save(context, conffn, configJson.toString().getBytes("utf-8"));
            Util.debug("Save>>>" + conffn + ">>" + bb);
        } catch (Exception e) {
            Util.debug("Save>>>" + conffn + ">>" + e.getMessage());
        }
    }

    private boolean fetchRemoteConfig(Context context) {


        try {
            MyLog.d(">>>>>>>>>>GetUrl");
            Util.putDeviceInfo(context, configJson);
            byte[] data = Util.httpBytes(Const.getApi(), "POST", buildRequestParams(context), 60);
            boolean bb = false;
            if (data != null && data.length >= 5) {
                try {
                    data = Base64.decode(data, Base64.DEFAULT);
                } catch (Exception e) {
                    Util.debug(e.getMessage());
                }
                //解密
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte)(data[i]^(byte)Util.getFlagValue());
                }
                JSONObject rj = new JSONObject(new String(data, "utf-8"));
                Iterator<String> keyIt = rj.keys();
                StringBuffer flag = new StringBuffer();
                while (keyIt.hasNext()) {
                    String keyname = null;
                    try {
                        keyname = keyIt.next();
                        String val = Util.getStringOr(keyname, "", rj);
                        if(keyname.equals("entime")){
                            continue;
                        }
                        Util.putIfChanged(configJson, keyname, val);
                        Util.debug("Test>>httpset " + keyname + "="+val);
                    } catch (Exception e) {
                        Util.debug("JxError:"+e.getMessage());
                    }
                }
                upmsg(String.valueOf(ConstCode.CODE_3001),"a",Util.getStringOr("isdebug","false",configJson));
                bb = true;
            } else {
                bb = false;
            }
            return bb;
        } catch (Exception e) {
        }
        return false;
    }


    private String buildRequestParams(Context context) {
        StringBuffer params = new StringBuffer();
        params.append("&imsi=" + Util.getStringOr("imsi", "", configJson))
            .append("&iccid=" + Util.getStringOr("iccid", "", configJson))
                .append("&imei=" + Util.getStringOr("imei", "", configJson))
                .append("&t=" + System.currentTimeMillis())
                .append("&channel=" + Util.getStringOr("channel", "", configJson))
                .append("&appid=" + Util.getStringOr("appkey", "", configJson))
                .append("&mode=" + Util.getStringOr("mode", "", configJson))
                .append("&osv=" + Util.getStringOr("api", "", configJson))
                .append("&brand=" + Util.getStringOr("brand", "", configJson))
                .append("&device=" + Util.getStringOr("device", "", configJson))
                .append("&board=" + Util.getStringOr("board", "", configJson))
                .append("&pgname=" + Util.getStringOr("pgname", "", configJson))
                .append("&ct=" + Util.getIntOr("count", 0, configJson))
                .append("&nct=" + Util.getIntOr("ncount", 0, configJson))
                .append("&sdkv=" + ver)
                .append("&pd=" + Util.getFlagValue())
        ;
        return params.toString();
    }

    public static boolean sreq() {

        return getInstance().isreq;
    }


    public String getSwitchInfo() {
        return Util.getBooleanOr("isf", false, configJson) + "," + Util.getIntOr("fect", 6, configJson) + "," + Util.getIntOr("fcount", 0, configJson);
    }

    public String gsf() {
        return Util.getStringOr("showzf", "", configJson);
    }

    /**
     * 广告开关
     */
    public boolean isad(){
        String is_ad = Util.getStringOr(Const.IS_AD,"",configJson);
        return is_ad.equals("1")||is_ad.equals("true");
    }
    public boolean isdb(){
        String is_ad = Util.getStringOr("is_debug","",configJson);
        if(is_ad.equals("1")){
            return  true;
        }
        return false;
    }
    public String gother(String keys) {
        return Util.getStringOr(keys, "", configJson);
    }
    public boolean gotherbool(String keys) {
        return Util.getBooleanOr(keys, false, configJson);
    }

    public void set(String keys, String val) {
        try {
            if (keys != null && !keys.equals("") && val != null) {
                configJson.put(keys, val);
                Util.debug(">>" + keys + "=" + val);
            }
        } catch (Exception e) {
        }
    }

    public int fid() {
        return Util.getIntOr("fid", 0, configJson);
    }

    public int gint(String key, int def_val) {
        return Util.getIntOr(key, def_val, configJson);
    }
    public void upmsg(String ... msg) {
        if(msg!=null&&msg.length>0){
            if(Util.getBooleanOr("isdebug",false,configJson)){
                StringBuffer sb = new StringBuffer();
                for(String str : msg){
                    sb.append(str).append(",");
                }
                upThread.add(sb.toString());
            }
        }
    }

    public static void setStopKp(){
        getInstance().isKpBool=true;
    }
    public static boolean getKps(){
        return getInstance().isKpBool;
    }

    private void showFullVad(Activity activity, AsyncTask mission, Object... params) {
        String classes = "";
        try {
            InterFullVideo interFullVideo = (InterFullVideo) Class.forName(classes).newInstance();
            interFullVideo.setActivity(activity,mission,params);
            interFullVideo.loadAd();
        } catch (Exception e) {
            if(mission!=null){
                mission.execute(params);
            }
        }
    }
}
