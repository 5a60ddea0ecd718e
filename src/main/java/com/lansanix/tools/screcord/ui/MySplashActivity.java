/*
 * Builds a black full-screen container in code, then waits on a background thread until
 * DyStar.sreq returns true or 30 seconds pass. Back on the main thread, it shows a consent dialog
 * while the stored "is_show_xy" value is empty; accepting stores "1" and continues, declining
 * exits the process. load then creates a splash implementation by class name, and that
 * implementation calls back addView or goToMainActivity through InterGotoMain. The next activity's
 * class is read from this activity's "gta" meta-data.
 */
package com.lansanix.tools.screcord.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansanix.common.da.DyStar;
import com.lansanix.common.da.InterGotoMain;
import com.lansanix.common.da.InterSplash;
import com.lansanix.common.util.AppUtil;
import com.lansanix.common.util.Clickable;
import com.lansanix.common.util.MyDrawable;
import com.lansanix.common.util.MyLog;
import com.lansanix.common.util.Util;
import com.lansanix.tools.screcord.R;

public class MySplashActivity  extends AppCompatActivity implements InterGotoMain {
    private static final String TAG = "SplashActivity";
    private InterSplash interSplash;
    /**
     * Holds whatever view the loaded splash implementation passes to addView.
     */
    private FrameLayout mSplashContainer;
    /**
     * Set in onStop, so onResume can tell the user came back from another screen.
     */
    private boolean mForceGoMain;
    private Dialog mDialog;

    protected void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().addFlags(WindowManager.LayoutParams. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4到5.0
            getWindow().addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS );
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFullTransparent();

        LinearLayout lay=new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setBackgroundColor(Color.parseColor("#000000"));
        lay.setLayoutParams(layoutParams);

        mSplashContainer = new FrameLayout(this);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mSplashContainer.setBackgroundColor(Color.parseColor("#000000"));
        lay.addView(mSplashContainer,fParams);
        setContentView(lay);

        initStar();
    }

    /**
     * Polls every 100 ms and calls DyStar.star on each pass, giving up after 30 seconds (about 300
     * passes); either way checkShowUserXy runs on the main looper because it builds a dialog.
     */
    private void initStar(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                long et=System.currentTimeMillis();
                while(!DyStar.sreq()){
                    DyStar.star(MySplashActivity.this);
                    try{
                        Thread.sleep(100);
                    }catch(Exception ex){}

                    if((System.currentTimeMillis()-et)>30*1000){
                        break;
                    }
                }
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkShowUserXy();
                    }
                });
            }
        }).start();
    }

    /**
     * True only when the stored value is exactly "1", which the accept button writes.
     */
    private boolean checkShowYs(){
        boolean rt=false;
        String s=DyStar.getInstance().gother("is_show_xy");
        if(s.equals("1")){
            rt=true;
        }
        return rt;
    }

    public void checkShowUserXy() {

        String s=DyStar.getInstance().gother("is_show_xy");
        Util.d(">>\u51c6\u5907\u68c0\u6d4b:"+s);
        // An empty value means consent was never stored, so the dialog is shown; any other value
        // skips straight to load.
        if(s.equals("")) {
            try{
                String appName= AppUtil.getAppName(this);
                final View contentView = getLayoutInflater().inflate(R.layout.my_ys_dialog_layout, null);
                TextView my_ys_show_text=contentView.findViewById(MyDrawable.getId(MySplashActivity.this,"my_ys_show_text"));
                String infoMsg="欢迎使用\""+appName+"\"！我们非常重视您的个人信息和隐私保护。在您用\""+appName+"\"服务之前，请认真阅读"+
                        "\n《隐私政策》及《用户协议》，您同意并接受全部条款后方可开始使用\""+appName+"\"。\n\n"+
                        "您可以在系统设置中找到\""+appName+"\"查看或修改授权，但可能会影响部分功能的使用。\n";
                // The link movement method is required for the clickable spans to respond to taps.
                my_ys_show_text.setMovementMethod(LinkMovementMethod.getInstance());
                my_ys_show_text.setText(getClickableSpan(infoMsg));


                mDialog = new Dialog(MySplashActivity.this, MyDrawable.getStyleId(MySplashActivity.this, "myYsDialogTheme"));
                // Back and outside touches are ignored so the user must accept or decline explicitly.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setCancelable(false);
                mDialog.setContentView(contentView);
                mDialog.show();
                TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        // Declining ends the whole process rather than only this activity.
                        System.exit(0);
                    }
                });

                TextView tv_positive = contentView.findViewById(R.id.tv_positive);
                tv_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On accept the value "1" is saved before load runs, so later launches
                        // skip the dialog.
                        DyStar.getInstance().initUm(MySplashActivity.this,null);
                        DyStar.getInstance().set("is_show_xy","1");
                        DyStar.getInstance().saveConfig(MySplashActivity.this);
                        mDialog.dismiss();
                        load();
                    }
                });

            }catch(Exception ex){
                MyLog.d("异常:"+ex.getMessage());
                // If building the dialog fails, loading continues without consent being stored.
                load();
            }
        }else{
            load();
        }
    }

    /**
     * Each span covers 6 characters from the opening bracket, e.g. 《隐私政策》 is exactly 6 characters,
     * so the span runs from pos to pos+6 over the whole title.
     */
    private CharSequence getClickableSpan(String message) {

        int pos=0;
        // 设置协议文字的点击跳转
        View.OnClickListener yszc = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(MySplashActivity.this,ShowYsActivity.class);
                // The "tostr" extra selects which document ShowYsActivity shows.
                intent.putExtra("tostr","ysxy");
                startActivity(intent);
            }
        };
        SpannableString spanableInfo = new SpannableString(message);
        pos=message.indexOf("《隐");
        spanableInfo.setSpan(new Clickable(yszc), pos, pos+6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        pos=message.indexOf("《用");
        View.OnClickListener yhxy = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(MySplashActivity.this,ShowYsActivity.class);
                intent.putExtra("tostr","fwxy");
                startActivity(intent);
            }
        };

        spanableInfo.setSpan(new Clickable(yhxy), pos, pos+6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanableInfo;
    }

    public void load() {
        try {
            MyLog.d("Load...");
            //动态加载
            interSplash=(InterSplash)Class.forName("com.lansanix.common.da.csj.MySplashCsj").newInstance();
            interSplash.load(this,this);
        } catch (Exception ex) {
            MyLog.d("错误:"+ex.getMessage());
            //如果没有找到，跳转到主界面
            goToMainActivity();
        }
    }

    @Override
    protected void onResume() {
        //判断是否该跳转到主界面
        if (mForceGoMain&&checkShowYs()) {
            goToMainActivity();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
        DyStar.setStopKp();
    }

    @Override
    public void goToMainActivity(){
        DyStar.setStopKp();
        try{
            // The target activity class comes from the "gta" meta-data entry on this activity;
            // finish runs even when that lookup fails.
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Class gtClass=Class.forName(info.metaData.getString("gta"));
            Intent intent = new Intent(MySplashActivity.this, gtClass);
            startActivity(intent);
            mSplashContainer.removeAllViews();
        }catch (Exception ex){
            MyLog.d("Error:"+ex.getMessage());
        }
        finish();
    }

    @Override
    public void addView(View view){
        // A null view, a missing container or a finishing activity skips the splash and goes to
        // the main activity.
        if (view != null && mSplashContainer != null && !MySplashActivity.this.isFinishing()) {
            mSplashContainer.removeAllViews();
            mSplashContainer.addView(view);
        }else{
            goToMainActivity();
        }
    }
}
