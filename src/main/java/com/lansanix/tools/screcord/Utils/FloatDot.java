package com.lansanix.tools.screcord.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansanix.tools.screcord.R;

/**
 * The dot shown over other apps once the user has consented to screen capture. The first tap
 * starts recording; the next stops it. Whatever stops the recording, this dot or the record button,
 * sends the stop broadcast, and the dot takes itself away when it hears it.
 */
public class FloatDot {

    private final WindowManager windowManager;
    private final Context context;
    private final TextView dot;
    private final WindowManager.LayoutParams params;
    private boolean showing;
    private boolean recording;
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This also hides the dot when the stop comes from the record button; hide() ignores a
            // second call.
            hide();
        }
    };

    public FloatDot(WindowManager windowManager, Context context) {
        this.windowManager = windowManager;
        this.context = context;
        dot = (TextView) LayoutInflater.from(context).inflate(R.layout.view_float_dot, null);
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY. Either type needs the
        // draw-over-apps permission, or addView throws.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Without FLAG_LAYOUT_NO_LIMITS the window stays on screen, so a large x pins it to the edge.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With this gravity, x and y count from the top-left corner.
        params.gravity = Gravity.TOP | Gravity.START;
        dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap();
            }
        });
    }

    /**
     * This only changes params: a dot already showing does not move until it is hidden and shown
     * again.
     */
    public void setPosition(int x, int y) {
        params.x = x;
        params.y = y;
    }

    public void show() {
        if (showing) {
            return;
        }
        // Every show starts in the not-recording state, whatever the last session left.
        setRecording(false);
        windowManager.addView(dot, params);
        // The receiver is registered only while the dot is added, so each hide() unregisters
        // exactly once.
        LocalBroadcastManager.getInstance(context).registerReceiver(stopReceiver,
                new IntentFilter("com.lansanix.screcord.record.stop"));
        // Set after addView, so if addView throws, showing stays false and hide() leaves the
        // receiver alone.
        showing = true;
    }

    public void hide() {
        if (!showing) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(stopReceiver);
        windowManager.removeView(dot);
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    private void onTap() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        if (!recording) {
            setRecording(true);
            localBroadcastManager.sendBroadcast(new Intent("com.lansanix.screcord.record.start"));
        } else {
            // recording is not reset here; the stop broadcast hides the dot, and the next show()
            // resets it.
            localBroadcastManager.sendBroadcast(new Intent("com.lansanix.screcord.record.stop"));
        }
    }

    private void setRecording(boolean recording) {
        this.recording = recording;
        dot.setActivated(recording);
        dot.setText(recording ? "停止" : "录制");
    }
}
