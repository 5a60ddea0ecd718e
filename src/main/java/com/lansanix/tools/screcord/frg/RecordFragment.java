/*
 * Shows the screen-recording controls and settings and hands the actual start or stop to the host
 * activity through FragmentCallBack. On view creation it binds to RecordService, and the record
 * button is enabled only once the binding returns the service. A record click does one of three
 * things: it forwards to the host if the service is running, or it checks three permissions in
 * turn, or it gets a screen-capture grant and stores it in RecordIntent for reuse. Settings are
 * stored through RecordConfigHelper and read back by configView. Local start and stop broadcasts
 * lock and unlock the quality choice, while a TimerHelper listener drives the elapsed-time text.
 */
package com.lansanix.tools.screcord.frg;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansanix.tools.screcord.BaseApplication;
import com.lansanix.tools.screcord.Model.RecordIntent;
import com.lansanix.tools.screcord.MyData;
import com.lansanix.tools.screcord.PermissionRequestDialog;
import com.lansanix.tools.screcord.R;
import com.lansanix.tools.screcord.Service.RecordService;
import com.lansanix.tools.screcord.Utils.FloatDot;
import com.lansanix.tools.screcord.Utils.RecordConfigHelper;
import com.lansanix.tools.screcord.Utils.TimerHelper;

import java.util.Timer;

/**
 * Implements both listener interfaces itself, so every click and quality change lands in onClick
 * or onCheckedChanged. The host activity must implement FragmentCallBack, or onAttach throws.
 */
public class RecordFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "RecordFragment";

    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * WRITE_EXTERNAL_STORAGE_CODE and RECORD_AUDIO_CODE go to requestPermissions, and
     * SCREEN_CAPTURE_CODE is the only code onActivityResult acts on.
     */
    private static final int WRITE_EXTERNAL_STORAGE_CODE = 10;
    private static final int RECORD_AUDIO_CODE = 11;
    private static final int SCREEN_CAPTURE_CODE = 12;
    private static final int DRAW_OVERLAYS_CODE = 13;

    private View view;
    private TextView title_tv;
    private TextView timer_tv;
    //按钮
    private TextView record_tv;
    private ImageView startRecord_iv;
    private RadioGroup resolution_rg;
    private TextView voice_switch_tv;
    private TextView voice_watermark_tv;
    private TextView voice_source_tv;
    private LinearLayout voice_source_v;
    private LinearLayout voice_switch_v;
    private LinearLayout voice_watermark_v;

    private FragmentCallBack callBack;
    private Timer timer = new Timer();
    private MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;
    private RecordService recordService;
    private StartRecordBroadcast startRecordBroadcast;
    private StopRecordBroadcast stopRecordBroadcast;

    private FloatDot floatDot;

    /**
     * Application context, used for settings, the service intent and LocalBroadcastManager. It
     * outlives this fragment, so anything registered on it must be removed explicitly, as onDetach
     * does.
     */
    Context mContext = BaseApplication.getInstance();

    /**
     * Timer callbacks are posted to the UI thread before touching timer_tv, since this listener
     * does not assume it is called on the main thread. The view check skips updates arriving
     * before the first onCreateView.
     */
    private TimerHelper.TimerUpdate timerUpdateListener = new TimerHelper.TimerUpdate() {
        @Override
        public void timeUpdate(final String timeString,int timeInt) {
            if(view != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer_tv.setText(timeString);
                    }
                });
            }
        }

        @Override
        public void timeStop(int totalTime) {
            if(view != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // totalTime is ignored, and the display is simply reset to zero.
                        timer_tv.setText("00:00:00");
                    }
                });
            }
        }
    };

    private void initView() {
        title_tv = view.findViewById(R.id.title_record);
        timer_tv = view.findViewById(R.id.timer_tv);
        record_tv = view.findViewById(R.id.record_tv);
        startRecord_iv = view.findViewById(R.id.record_iv);
        resolution_rg = view.findViewById(R.id.resolution_rg);
        voice_switch_v = view.findViewById(R.id.voice_switch_v);
        voice_source_v = view.findViewById(R.id.voice_source_v);
        voice_watermark_v = view.findViewById(R.id.voice_watermark_v);
        voice_switch_tv = view.findViewById(R.id.voice_switch_tv);
        voice_source_tv = view.findViewById(R.id.voice_source_tv);
        voice_watermark_tv = view.findViewById(R.id.voice_watermark_tv);

        // Applies the typeface that MyData supplies for the current context to the title only.
        title_tv.setTypeface(MyData.get().getTypeFace(getContext()));
        // Disabled until the service is bound; see onServiceConnected. A view rebuilt while the
        // service is still bound gets no second onServiceConnected, so it is enabled here.
        startRecord_iv.setEnabled(recordService != null);
    }

    private void initListener(){
        resolution_rg.setOnCheckedChangeListener(this);
        startRecord_iv.setOnClickListener(this);
        voice_switch_v.setOnClickListener(this);
        voice_source_v.setOnClickListener(this);
        voice_watermark_v.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        configView();
    }

    /**
     * Maps each stored integer setting onto the UI: quality 1 to 3 picks a radio button, and 0/1/2
     * shows close/open/auto. Any value outside those cases leaves the view as it was. It runs on
     * every resume and after each setting tap in onClick.
     */
    private void configView(){
        switch (RecordConfigHelper.getQuality(mContext)){
            case 1:
                // Checking a different button fires onCheckedChanged, which writes the same
                // quality back. For example, a stored 2 checks quality_2, which stores 2 again.
                resolution_rg.check(R.id.quality_1);
                break;
            case 2:
                resolution_rg.check(R.id.quality_2);
                break;
            case 3:
                resolution_rg.check(R.id.quality_3);
                break;
        }
        switch (RecordConfigHelper.getVoiceSwitch(mContext)){
            case 0:
                voice_switch_tv.setText(R.string.setting_close);
                break;
            case 1:
                voice_switch_tv.setText(R.string.setting_open);
                break;
            case 2:
                voice_switch_tv.setText(R.string.setting_auto);
                break;
        }
        switch (RecordConfigHelper.getVoiceSource(mContext)){
            case 0:
                voice_source_tv.setText(R.string.setting_close);
                break;
            case 1:
                voice_source_tv.setText(R.string.setting_open);
                break;
            case 2:
                voice_source_tv.setText(R.string.setting_auto);
                break;
        }
        switch (RecordConfigHelper.getVoiceWatermark(mContext)){
            case 0:
                voice_watermark_tv.setText(R.string.setting_close);
                break;
            case 1:
                voice_watermark_tv.setText(R.string.setting_open);
                break;
            case 2:
                voice_watermark_tv.setText(R.string.setting_auto);
                break;
        }
    }

    /**
     * The record button stays disabled until recordService is supplied, because onClick calls
     * recordService.isRunning() with no null check. The timer listener and broadcast
     * receivers registered here are removed in onDestroy and onDetach.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for onClick, which asks it for the screen-capture consent intent when no stored
        // grant exists.
        projectionManager = (MediaProjectionManager) getActivity().getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);
        view = inflater.inflate(R.layout.fragment_record, container,false);
        initView();
        initListener();
        // Receivers are registered before binding, so the quality lock follows start and stop
        // broadcasts even while the button is still disabled.
        registerBroadCast();

        Intent intent = new Intent(mContext,RecordService.class);
        // BIND_AUTO_CREATE starts the service if needed. The result arrives asynchronously in
        // connection.onServiceConnected.
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);

        //绑定定时器
        TimerHelper.getInstance().registerListener(timerUpdateListener);

        return view;
    }

    /**
     * The cast in onServiceConnected works only when the service returns its RecordBinder, that
     * is, when it runs in this process.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            RecordService.RecordBinder binder = (RecordService.RecordBinder)service;
            recordService = binder.getRecordService();
            startRecord_iv.setEnabled(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        TimerHelper.getInstance().unregisterListener(timerUpdateListener);
        getActivity().unbindService(connection);
        // already unbound; keeps onDetach from unbinding a second time
        connection = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a granted capture request is handled; a cancelled one just falls through to super.
        // The grant data and result code are kept in RecordIntent, so later clicks skip the
        // consent screen. The task is moved to the background before the host is told to record.
        if (requestCode == SCREEN_CAPTURE_CODE && resultCode == Activity.RESULT_OK) {
            RecordIntent.setIntent(data);
            RecordIntent.setResultCode(resultCode);
            getActivity().moveTaskToBack(true);
            if(callBack != null){
                callBack.onFragmentRecordClick();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(connection != null){
            getActivity().unbindService(connection);
        }
        callBack = null;
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.unregisterReceiver(startRecordBroadcast);
        localBroadcastManager.unregisterReceiver(stopRecordBroadcast);
    }

    /**
     * Called both to start recording after permissions and consent succeed and when the service is
     * already running. The host gets no indication of which case it is.
     */
    public interface FragmentCallBack{
        void onFragmentRecordClick();
    }

    /**
     * Checks storage, then audio, then overlay, in that order, and shows a dialog only for the
     * first one missing, so each call shows at most one dialog. It returns true only when none is
     * missing. For example, with storage granted and audio denied, it shows the audio dialog and
     * returns false.
     */
    public boolean checkPermission(){
        if(ContextCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED){
            final PermissionRequestDialog dialog = new PermissionRequestDialog(getContext());
            dialog.setTitle("提示")
                    .setMessage("为应用正常使用，请允许文件与媒体权限")
                    .setOnClickBottomListener(new PermissionRequestDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            // Read and write storage are requested together under one request
                            // code.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.
                                    READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_CODE);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegtiveClick() {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        }else if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED){
            final PermissionRequestDialog dialog = new PermissionRequestDialog(getContext());
            dialog.setTitle("提示")
                    .setMessage("为应用正常使用，请允许录音权限")
                    .setOnClickBottomListener(new PermissionRequestDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.
                                    RECORD_AUDIO}, RECORD_AUDIO_CODE);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegtiveClick() {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)){
            final PermissionRequestDialog dialog = new PermissionRequestDialog(getContext());
            dialog.setTitle("提示")
                    .setMessage("为应用正常使用，请允许显示在其他应用的上层")
                    .setOnClickBottomListener(new PermissionRequestDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            // Overlay access is granted on a system settings screen rather than by
                            // a runtime request. Its result code does not match
                            // SCREEN_CAPTURE_CODE, so onActivityResult ignores it, and the next
                            // click re-checks.
                            startActivityForResult(
                                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())),
                                    0);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegtiveClick() {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.record_iv:
                // recordService is set here, because the button is enabled only after
                // onServiceConnected or after initView finds it bound.
                if(recordService.isRunning()){
                    if(callBack != null){
                        callBack.onFragmentRecordClick();
                    }
                }else{
                    boolean allPermissionGranted = checkPermission();
                    if(allPermissionGranted){
                        // A grant stored by an earlier onActivityResult is reused, so the system
                        // consent dialog appears only once per stored grant.
                        if (RecordIntent.getIntent() != null) {
                            getActivity().moveTaskToBack(true);
                            if(callBack != null){
                                callBack.onFragmentRecordClick();
                            }
                        }
                        else {
                            // The grant comes back in onActivityResult under SCREEN_CAPTURE_CODE.
                            Intent captureIntent = projectionManager.createScreenCaptureIntent();
                            startActivityForResult(captureIntent, SCREEN_CAPTURE_CODE);
                        }
                    }
                }
                break;
            case R.id.voice_switch_v:
                // Cycles 0 to 1, 1 to 2 and 2 back to 0. For example, 2 becomes 3 and wraps to 0,
                // matching the three labels configView knows.
                int voiceSwitch = RecordConfigHelper.getVoiceSwitch(mContext);
                voiceSwitch++;
                if(voiceSwitch==3){
                    voiceSwitch = 0;
                }
                RecordConfigHelper.setVoiceSwitch(mContext,voiceSwitch);
                configView();
                break;
            case R.id.voice_source_v:
                // Follows the same 0 to 2 cycle as the voice switch above.
                int audioSource = RecordConfigHelper.getVoiceSource(mContext);
                audioSource++;
                if(audioSource==3){
                    audioSource = 0;
                }
                RecordConfigHelper.setAudioSource(mContext, audioSource);
                configView();
                break;
            case R.id.voice_watermark_v:
                // Follows the same 0 to 2 cycle as the voice switch above.
                int voiceWatermark = RecordConfigHelper.getVoiceWatermark(mContext);
                voiceWatermark++;
                if(voiceWatermark==3){
                    voiceWatermark = 0;
                }
                RecordConfigHelper.setVoiceWatermark(mContext, voiceWatermark);
                configView();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The radio ids map to qualities 1 to 3, the same values configView turns back into a
        // checked button. Any other id stores nothing.
        switch (checkedId){
            case R.id.quality_1:
                RecordConfigHelper.setQuality(mContext, 1);
                break;
            case R.id.quality_2:
                RecordConfigHelper.setQuality(mContext, 2);
                break;
            case R.id.quality_3:
                RecordConfigHelper.setQuality(mContext, 3);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requiring the callback at attach time means callBack is non-null from attach until
        // onDetach clears it.
        if(context instanceof FragmentCallBack){
            callBack = (FragmentCallBack)context;
        }
        else{
            throw new IllegalArgumentException("activity must implements FragmentCallBack");
        }
    }

    /**
     * Registers on the application context's LocalBroadcastManager, so both receivers stay
     * registered until onDetach removes them. A view rebuilt before onDetach first removes the
     * receivers of the view before it.
     */
    private void registerBroadCast(){
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.unregisterReceiver(startRecordBroadcast);
        localBroadcastManager.unregisterReceiver(stopRecordBroadcast);
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one sent when recording starts, or the quality buttons
        // never lock.
        intentFilter.addAction("com.lansanix.screcord.record.start");
        startRecordBroadcast = new StartRecordBroadcast();
        localBroadcastManager.registerReceiver(startRecordBroadcast, intentFilter);

        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.lansanix.screcord.record.stop");
        stopRecordBroadcast = new StopRecordBroadcast();
        localBroadcastManager.registerReceiver(stopRecordBroadcast, intentFilter1);
    }

    /**
     * Disables every child of the quality group, so the resolution cannot change while a recording
     * runs. It posts to the UI thread because the views are touched there.
     */
    public class StartRecordBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for(int i=0;i<resolution_rg.getChildCount();i++){
                        resolution_rg.getChildAt(i).setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Undoes StartRecordBroadcast by re-enabling every quality button once the stop action
     * arrives.
     */
    public class StopRecordBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for(int i=0;i<resolution_rg.getChildCount();i++){
                        resolution_rg.getChildAt(i).setEnabled(true);
                    }
                }
            });
        }
    }

}
