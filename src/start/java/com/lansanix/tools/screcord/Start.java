/*
 * The app's start on its host, Robolectric, which creates BaseApplication from the manifest. This
 * does the launcher's part: it starts the activity that the manifest marks MAIN/LAUNCHER, runs the
 * main looper until the splash shows its first screen or hands on, and prints the activity reached
 * and the texts on screen. Robolectric binds a service only to a binder handed to it, so this hands
 * it the app's own services first, as Android would. The README's start command runs it alone.
 */
package com.lansanix.tools.screcord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The binders have to be in place before the activity starts, so its bindService calls
        // connect.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            // create() runs onCreate, and onBind(null) gives the binder each bind will get.
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), service.onBind(null));
        }
        Activity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = null;
        // The 60 s cap ends the run when the splash neither shows a dialog nor hands on.
        long end = System.currentTimeMillis() + 60000;
        while (ShadowDialog.getLatestDialog() == null && next == null && System.currentTimeMillis() < end) {
            // idle() runs the tasks due on the main looper; the sleep gives background threads
            // time to work.
            shadowOf(Looper.getMainLooper()).idle();
            // This takes the intent off the queue, so each started activity is seen once.
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(100);
        }
        if (next != null) {
            // Only one hand-on is followed.
            activity = launch(next);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("activity: " + activity.getClass().getName());
        // A showing dialog is printed in place of the activity under it.
        printTexts(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent needs an explicit component; the manifest's launch intent has one.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A GONE or INVISIBLE view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
