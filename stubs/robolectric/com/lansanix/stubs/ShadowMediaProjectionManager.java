/*
 * Stand-in for the phone's screen-capture device, which Robolectric does not have: with the user's
 * consent (RESULT_OK and the consent's data) it hands out a MediaProjection whose screen copy is
 * drawn by ShadowMediaProjection. Registered for every Robolectric run in robolectric.properties.
 */
package com.lansanix.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        Context context = RuntimeEnvironment.getApplication();
        // Any non-null Intent passes here. Android also needs the projection token that the
        // consent screen puts in the Intent.
        return Shadow.newInstance(MediaProjection.class,
                new Class<?>[]{Context.class, IMediaProjection.class, DisplayManager.class},
                new Object[]{context, null, context.getSystemService(Context.DISPLAY_SERVICE)});
    }
}
