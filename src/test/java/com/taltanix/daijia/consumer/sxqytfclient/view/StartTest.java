/*
 * Starts the app as the system would. It takes App from its static accessor and asks the package
 * manager for the launch intent the manifest declares. It builds that activity with the intent,
 * then checks that it is AgreementActivity, holds App in mApp, is on top of AppManager's stack and
 * has installed CrashHandler. After destroy the screen must no longer be on top.
 */
package com.taltanix.daijia.consumer.sxqytfclient.view;

import android.app.Activity;
import android.content.Intent;

import com.taltanix.daijia.consumer.sxqytfclient.adapter.AppManager;
import com.taltanix.daijia.consumer.sxqytfclient.app.App;
import com.taltanix.daijia.consumer.sxqytfclient.utils.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// The start: the host creates App and opens the launcher that the manifest names (the README's start command runs this).
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensThroughApp() throws Exception {
        App app = App.me();
        // App.me() must return the very instance Robolectric created, so Application.onCreate ran
        // before any screen opened.
        assertSame(RuntimeEnvironment.getApplication(), app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity screen = controller.get();
        System.out.println("opened " + screen.getClass().getName() + " in " + app.getClass().getName());

        assertTrue(screen instanceof AgreementActivity);
        assertSame(app, ((BaseActivity) screen).mApp);
        assertSame(screen, AppManager.getAppManager().currentActivity());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // destroy must take the screen off AppManager's stack.
        controller.destroy();
        assertNotSame(screen, AppManager.getAppManager().currentActivity());
    }
}
