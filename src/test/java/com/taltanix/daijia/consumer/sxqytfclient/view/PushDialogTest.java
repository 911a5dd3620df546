/*
 * Drives BaseActivity's push handling end to end. Each test opens one or more screens with
 * Robolectric, then sends a broadcast carrying title, message, order id 42, order type 2 and a
 * service type, and idles the main looper so the registered receiver runs and shows its dialog.
 * Clicking a dialog button then either starts a screen, finishes the screen on top, recreates it
 * or does nothing, and click returns the started intent or null. Preference flags written through
 * getPreferencesEditor decide where notices lead, and the screens on AppManager's stack decide
 * which order screen a button opens.
 */
package com.taltanix.daijia.consumer.sxqytfclient.view;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.taltanix.daijia.consumer.sxqytfclient.adapter.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The seven push broadcasts, sent as the app's push receiver sends them, and the screen that each dialog's button opens.
@RunWith(RobolectricTestRunner.class)
public class PushDialogTest {
    /**
     * The application context sends every broadcast, so they come from this app's own package.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends BaseActivity> ActivityController<T> open(Class<T> screen) {
        // setup drives create, start, resume and visible, so the screen is on AppManager's stack
        // and in the foreground before any push is sent.
        return Robolectric.buildActivity(screen).setup();
    }

    private AlertDialog push(String action, String serviceType) {
        Intent push = new Intent(action).putExtra("title", "订单").putExtra("message", "消息")
                .putExtra("orderId", 42L).putExtra("orderType", 2).putExtra("serviceType", serviceType);
        app.sendBroadcast(push);
        // Broadcast delivery is posted to the main looper; idling runs it so the dialog exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when no dialog has been shown in this test, which the last test relies on.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent click(AlertDialog dialog, int button) {
        // Fails early if the dialog was never shown or was already dismissed.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes what it returns, so null here means this click started
        // nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertOrder(Class<?> screen, Intent started) {
        // Every order screen must receive the same order id and type that the push carried.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(42L, started.getLongExtra("orderId", 0));
        assertEquals(2, started.getIntExtra("orderType", 0));
    }

    @Test
    public void noticeGoesToAgreementThenLoginThenMessages() {
        BaseActivity screen = open(AgreementActivity.class).get();
        AlertDialog dialog = push(BaseActivity.NEW_NOTICE_ARRIVED, null);
        assertEquals("订单", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("消息", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Without the isAgreed flag a notice leads back to the agreement screen.
        assertEquals(AgreementActivity.class.getName(), click(dialog, DialogInterface.BUTTON_POSITIVE).getComponent().getClassName());

        // commit writes synchronously, so the very next push already sees the flag.
        screen.getPreferencesEditor().putBoolean("isAgreed", true).commit();
        Intent started = click(push(BaseActivity.NEW_NOTICE_ARRIVED, null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        screen.getPreferencesEditor().putBoolean("login", true).commit();
        started = click(push(BaseActivity.NEW_NOTICE_ARRIVED, null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MessageNotifiActionActivity.class.getName(), started.getComponent().getClassName());
        // The message extra is true for notices; the next test checks that activity pushes send
        // false.
        assertTrue(started.getBooleanExtra("message", false));
    }

    @Test
    public void activityNoticeOpensMessagesWithMessageFalse() {
        BaseActivity screen = open(AgreementActivity.class).get();
        screen.getPreferencesEditor().putBoolean("isAgreed", true).putBoolean("login", true).commit();
        Intent started = click(push(BaseActivity.NEW_ACTIVITY_ARRIVED, null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MessageNotifiActionActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("message", true));
    }

    @Test
    public void acceptAndArriveOpenRunningOrderAndCloseTheRunningOne() {
        BaseActivity screen = open(AgreementActivity.class).get();
        assertOrder(OrderDetailRunning.class, click(push(BaseActivity.ORDER_ACCEPT, null), DialogInterface.BUTTON_POSITIVE));
        // Accepting from a screen that is not a running order leaves that screen open.
        assertFalse(screen.isFinishing());

        BaseActivity running = open(OrderDetailRunning.class).get();
        assertOrder(OrderDetailRunning.class, click(push(BaseActivity.ORDER_ARRIVE, null), DialogInterface.BUTTON_POSITIVE));
        // With a running-order screen on top, arrive finishes it so the newly started one replaces
        // it.
        assertTrue(running.isFinishing());
    }

    @Test
    public void confirmOpensPostPaidAndClosesRunningOrder() {
        BaseActivity running = open(OrderDetailRunning.class).get();
        AlertDialog dialog = push(BaseActivity.ORDER_CONFIRM, null);
        // The confirm dialog cannot be dismissed by back or an outside touch, so one of its
        // buttons must be pressed.
        assertFalse(shadowOf(dialog).isCancelable());
        assertOrder(PostPaid.class, click(dialog, DialogInterface.BUTTON_POSITIVE));
        assertTrue(running.isFinishing());

        running = open(OrderDetailRunning.class).get();
        // The negative button starts nothing but still closes the running-order screen.
        assertNull(click(push(BaseActivity.ORDER_CONFIRM, null), DialogInterface.BUTTON_NEGATIVE));
        assertTrue(running.isFinishing());

        BaseActivity postPaid = open(PostPaid.class).get();
        // With PostPaid already on top, confirm opens nothing and leaves it open.
        assertNull(click(push(BaseActivity.ORDER_CONFIRM, null), DialogInterface.BUTTON_POSITIVE));
        assertFalse(postPaid.isFinishing());
    }

    @Test
    public void cancelOpensMyOrdersOrRefreshesThem() {
        BaseActivity running = open(OrderDetailRunning.class).get();
        Intent started = click(push(BaseActivity.ORDER_CANCEL, "daijia"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MyOrderActivity.class.getName(), started.getComponent().getClassName());
        // The service type passes through unchanged from the push to the order list.
        assertEquals("daijia", started.getStringExtra("serviceType"));
        assertTrue(running.isFinishing());

        Activity myOrders = open(MyOrderActivity.class).get();
        // With the order list already on top, cancel starts nothing and recreates that screen
        // instead.
        assertNull(click(push(BaseActivity.ORDER_CANCEL, "daijia"), DialogInterface.BUTTON_POSITIVE));
        Activity reloaded = AppManager.getAppManager().currentActivity();
        assertTrue(reloaded instanceof MyOrderActivity);
        // Recreation swaps in a new instance, which AppManager then reports as the current screen.
        assertNotSame(myOrders, reloaded);
    }

    @Test
    public void finishedOpensReviewUnlessReviewOrPostPaidShows() {
        // Controllers are not kept; these screens only need to be on AppManager's stack, newest
        // last, when the push arrives.
        open(AgreementActivity.class);
        assertOrder(OrderDetailReview.class, click(push(BaseActivity.ORDER_FINISHED, null), DialogInterface.BUTTON_POSITIVE));
        open(OrderDetailReview.class);
        assertNull(click(push(BaseActivity.ORDER_FINISHED, null), DialogInterface.BUTTON_POSITIVE));
        open(PostPaid.class);
        assertNull(click(push(BaseActivity.ORDER_FINISHED, null), DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void anotherAppOrAStoppedScreenShowsNoDialog() throws Exception {
        ActivityController<AgreementActivity> screen = open(AgreementActivity.class);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // Installing the package lets createPackageContext return a context whose broadcasts come
        // from another package.
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext("com.example.other", 0).sendBroadcast(new Intent(BaseActivity.ORDER_ACCEPT).putExtra("orderId", 42L));
        shadowOf(Looper.getMainLooper()).idle();
        // A broadcast from another package must show no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        // After pause and stop the screen must no longer react to pushes, so push finds no dialog.
        screen.pause().stop();
        assertNull(push(BaseActivity.ORDER_ACCEPT, null));
    }
}
