/*
 * Stand-in for the phone's screen-capture device, which Robolectric does not have: the screen copy
 * is a virtual display from Robolectric's DisplayManager, and stopping has nothing to release.
 * Registered for every Robolectric run in robolectric.properties.
 */
package com.lansanix.stubs;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    private DisplayManager displayManager;

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        this.displayManager = displayManager;
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                  Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        return displayManager.createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
    }

    /**
     * Unlike Android, this neither releases virtual displays nor notifies registered callbacks.
     */
    @Implementation
    protected void stop() {
    }
}
