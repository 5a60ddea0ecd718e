/*
 * Hosts the app's three bottom-navigation pages and drives screen recording through a bound
 * RecordService. onCreate must run init, initView and initListener in that order, because the
 * listener uses the navigation view that initView finds. Recording is started and stopped only by
 * the two local broadcasts registered here; startRecord builds a MediaProjection from the result
 * that RecordIntent holds. The RecordFragment button shows the floating dot first, and on a later
 * click while recording it sends the stop broadcast. Stopping reopens this activity with page 1
 * selected, which arrives through onNewIntent and switchFragment.
 */
package com.lansanix.tools.screcord.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lansanix.tools.screcord.Model.RecordIntent;
import com.lansanix.tools.screcord.PermissionRequestDialog;
import com.lansanix.tools.screcord.R;
import com.lansanix.tools.screcord.Service.RecordService;
import com.lansanix.tools.screcord.Utils.FloatDot;
import com.lansanix.tools.screcord.Utils.PermissionUtils;
import com.lansanix.tools.screcord.Utils.RecordConfigHelper;
import com.lansanix.tools.screcord.Utils.TimerHelper;
import com.lansanix.tools.screcord.frg.HistoryFragment;
import com.lansanix.tools.screcord.frg.MyFragment;
import com.lansanix.tools.screcord.frg.RecordFragment;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class MainActivity extends AppCompatActivity implements RecordFragment.FragmentCallBack{


    private final String TAG=MainActivity.class.getSimpleName();

    private BottomNavigationView bottomNavigationView;
    /**
     * The list order is the page id: 0 is the record page, 1 the history page and 2 the my page,
     * matching both the navigation listener and the "pageID" extra.
     */
    private List<Fragment>fragmentList;
    //当前顯示的Fragment
    private Fragment currentFragment;
    private MediaProjectionManager projectionManager;
    /**
     * Created in startRecord from the stored projection result and passed to the service.
     */
    private MediaProjection mediaProjection;

    private FloatDot floatDot;

    /**
     * Set only in onServiceConnected, so it stays null until the binding made at the end of
     * onCreate connects.
     */
    private RecordService recordService;

    //開始採集螢幕BroadcastReceiver
    private StartRecordBroadcast startRecordBroadcast;

    //停止採集螢幕的BroadcastReceiver
    private StopRecordBroadcast stopRecordBroadcast;



    /**
     * Must run before startRecord and showFloatDot, which both use these fields; after onCreate
     * floatDot is never null.
     */
    private void init(){
        projectionManager=(MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        floatDot=new FloatDot(getWindowManager(),this);
    }

    /**
     * 初始化界面
     */
    private void initView(){
        bottomNavigationView=findViewById(R.id.navigation);
        bottomNavigationView.setItemTextAppearanceActive(R.style.bottom_selected_text);
        bottomNavigationView.setItemTextAppearanceInactive(R.style.bottom_normal_text);

        // A null tint list makes the navigation view draw each icon in its own colors instead of
        // tinting it.
        bottomNavigationView.setItemIconTintList(null);


        // The pages are built only once, and the record page is shown first.
        if(fragmentList==null){
            fragmentList=new ArrayList<>();
            fragmentList.add(new RecordFragment());
            fragmentList.add(new HistoryFragment());
            fragmentList.add(new MyFragment());
            currentFragment=fragmentList.get(0);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder,currentFragment).commit();
    }

    /**
     * 设置底部导航的监听
     */
    private void initListener(){
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // An item id that matches no case falls back to page 0.
                int pageId=0;
                switch (item.getItemId()){
                    case R.id.navigation_record:
                        pageId=0;
                        break;
                    case R.id.navigation_record_history:
                        pageId=1;
                        break;
                    case R.id.navigation_my:
                        pageId=2;
                        break;
                    default:
                        break;
                }
                FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
                // The current page is hidden; the first visit adds the new page and later visits
                // show it, so every page stays added once seen.
                if(!fragmentList.get(pageId).isAdded()){
                    fragmentTransaction.hide(currentFragment).add(R.id.fragment_holder,fragmentList.get(pageId)).commit();
                }else{
                    fragmentTransaction.hide(currentFragment).show(fragmentList.get(pageId)).commit();
                }
                currentFragment=fragmentList.get(pageId);
                return true;
            }
        });
    }


    /**
     * Stores the screen's pixel size and density as the recording config, e.g. a 1080x2340 display
     * at 440 dpi stores width 1080, height 2340 and dpi 440.
     */
    private void initRecordConfig(){
        DisplayMetrics metrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RecordConfigHelper.setWidth(MainActivity.this,metrics.widthPixels);
        RecordConfigHelper.setHeight(MainActivity.this,metrics.heightPixels);
        RecordConfigHelper.setDpi(MainActivity.this,metrics.densityDpi);
    }



    /**
     * Lets the content draw under a transparent status bar; it is called before setContentView in
     * onCreate.
     */
    private void fullScreen(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }


    /**
     *獲取應用的必須权限
     */
    private final static int WRITE_EXTERNAL_STORAGE_CODE=1;
    /**
     * Matched in onRequestPermissionsResult to turn recorded sound off when audio is denied.
     */
    private final static int RECORD_AUDIO_CODE=11;
    /**
     * When either storage or audio permission is missing, it shows a dialog that sends the user to
     * the settings screen rather than requesting the permissions directly.
     */
    private void checkPermission(){
        if(!(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
        &&ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO)==PackageManager.PERMISSION_GRANTED)){
            final PermissionRequestDialog dialog=new PermissionRequestDialog(this);
            dialog.setTitle("提示")
                    .setMessage("请授予应用以下权限:\n\t1.读写存储\n\t2.录音")
                    .setOnClickBottomListener(
                            new PermissionRequestDialog.OnClickBottomListener() {
                                @Override
                                public void onPositiveClick() {
                                    // If building or starting the intent from PermissionUtils
                                    // throws, the catch falls back to the system's app details
                                    // page for this package.
                                    try {
                                        Intent mIntent = PermissionUtils.getPermissionSettingIntent(getApplicationContext(), getPackageName());
                                        startActivity(mIntent);
                                    } catch (Exception e) {
                                        Intent mIntent = new Intent();
                                        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        mIntent.setData(uri);
                                        startActivity(mIntent);
                                    }
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegtiveClick() {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }


    /**
     * 切换Fragment
     * @param intent 携带页面id的Intent
     */
    private void switchFragment(Intent intent){
        try{
            // An intent with no extras makes getExtras return null; the resulting
            // NullPointerException is caught and nothing switches. A page id outside 0..2 throws
            // on the list lookup and is caught by the general handler.
            int pageId=intent.getExtras().getInt("pageID",0);
            FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
            if(!fragmentList.get(pageId).isAdded()&&fragmentList.size()-1<pageId){
                fragmentTransaction.add(R.id.fragment_holder,fragmentList.get(pageId)).commit();
            }else{
                fragmentTransaction.hide(currentFragment).show(fragmentList.get(pageId)).commit();
            }
            // Selecting the menu item also triggers the navigation listener, which runs the same
            // page switch again and sets currentFragment.
            bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(pageId).getItemId());
        }catch (NullPointerException ex){

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Receives the intent that stopRecord starts when this instance is reused, e.g. pageID 1 opens
     * the history page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        switchFragment(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are set before the layout is inflated.
        fullScreen(this);
        setContentView(R.layout.activity_main);
        init();
        initView();
        initListener();

        initRecordConfig();
        checkPermission();

        registerBroadCast();

        Log.d(TAG,PermissionUtils.getBrand()+"-----------------------");

        //提前创建数据库
        LitePal.getDatabase().close();

        //綁定錄屏服務
        Intent intent=new Intent(this, RecordService.class);
        // BIND_AUTO_CREATE creates the service if needed; the result arrives later through
        // connection.
        bindService(intent,connection,BIND_AUTO_CREATE);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Counts denial results in a row: deny, deny gives 2, which is above 1, so the second denial
     * opens the app settings page; any grant resets it to 0.
     */
    private  int deniedCount=0;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied audio request switches recorded sound off by storing 0.
        if(requestCode==RECORD_AUDIO_CODE&&grantResults.length>0
                &&grantResults[0]!=PackageManager.PERMISSION_GRANTED){
            RecordConfigHelper.setVoiceSwitch(MainActivity.this,0);
        }
        if (grantResults.length>0&& grantResults[0]!= PackageManager.PERMISSION_GRANTED) {

            deniedCount++;
            if(deniedCount>1) {
                Intent mIntent = new Intent();
                // NEW_TASK starts the settings screen in its own task.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                mIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(mIntent);
            }
        } else {
            deniedCount=0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(this);
        // Receivers, the service binding and the dot's window all come from onCreate or this
        // activity, so they are released here to pair with it.
        localBroadcastManager.unregisterReceiver(startRecordBroadcast);
        localBroadcastManager.unregisterReceiver(stopRecordBroadcast);
        unbindService(connection);
        floatDot.hide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the task to the background instead of finishing, so the binding, receivers
        // and dot stay alive and recording can go on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 開始錄製螢幕和停止錄製建的Broadcast
     * 使用LocalBroadcastManager 的sendBroadcast()將Broadcast傳到此完成啟動止動作
     */
    private void registerBroadCast(){
        // Registers both receivers with LocalBroadcastManager, so only broadcasts sent inside this
        // process reach them; the instances are kept in fields so onDestroy can unregister the
        // same objects.
        LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(this);
        IntentFilter startRecordFilter=new IntentFilter();
        startRecordFilter.addAction("com.lansanix.screcord.record.start");
        localBroadcastManager.registerReceiver(startRecordBroadcast=new StartRecordBroadcast(),startRecordFilter);

        IntentFilter stopRecordFilter=new IntentFilter();
        stopRecordFilter.addAction("com.lansanix.screcord.record.stop");
        localBroadcastManager.registerReceiver(stopRecordBroadcast=new StopRecordBroadcast(),stopRecordFilter);
    }

    /**
     * Does nothing until RecordIntent holds a projection result; the projection is handed to the
     * service before startRecord, and the timer starts only after.
     */
    private void startRecord(){
        if(RecordIntent.getIntent()==null) return;
        Intent intent=RecordIntent.getIntent();
        int resultCode=RecordIntent.getResultCode();
        mediaProjection=projectionManager.getMediaProjection(resultCode,intent);
        recordService.setMediaProjection(mediaProjection);
        recordService.startRecord();
        TimerHelper.getInstance().start();
    }

    /**
     * Shows the dot only on API 23 and up with overlay permission granted; otherwise it returns
     * without showing anything. It is placed at the right edge, halfway down, e.g. (1080, 1170) on
     * a 1080x2340 screen.
     */
    private void showFloatDot(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(Settings.canDrawOverlays(this)) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                LayoutInflater.from(this).inflate(R.layout.view_float_dot,null);
                floatDot.setPosition(metrics.widthPixels, metrics.heightPixels / 2);
                floatDot.show();
            }
        }
    }

    /**
     * Acts only while the service reports it is running: the timer stops first, then the service,
     * then the history page is opened.
     */
    private void stopRecord(){
        if(recordService.isRunning()) {
            TimerHelper.getInstance().stop();
            recordService.stopRecord();
            //回到Main Activity 的历史录音页面
            Intent intent=new Intent(this,MainActivity.class);
            Bundle bundle=new Bundle();
            bundle.putInt("pageID",1);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because RecordService returns its RecordBinder from the same process.
            RecordService.RecordBinder binder=(RecordService.RecordBinder) service;
            recordService=binder.getRecordService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    //開始錄製螢幕的Broadcast
    public class  StartRecordBroadcast extends BroadcastReceiver{
        /**
         * LocalBroadcastManager delivers on the main thread, so startRecord runs there.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            startRecord();
        }
    }

    //停止錄製螢幕的Broadcast
    public class StopRecordBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Also reached through onFragmentRecordClick, which sends this broadcast.
            stopRecord();
        }
    }


    /**
     * RecordFragment的Record按鈕點擊的接口
     */
    @Override
    public void onFragmentRecordClick() {
        //floatDot未显示时显示floatDot
        if(floatDot==null||!floatDot.isShowing()){
            // The first click only shows the dot; once the dot is showing, a click while recording
            // sends the stop broadcast, and a click while not recording does nothing.
            showFloatDot();
        }else if(recordService!=null&&recordService.isRunning()){
            //正在录屏时发送停止录屏的广播
            Intent intent=new Intent("com.lansanix.screcord.record.stop");
            LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(this);
            localBroadcastManager.sendBroadcast(intent);
        }

    }
}
