/*
 * Each test gets a fresh AgreementActivity and drives one inherited helper: the snackbar message,
 * the loading dialog, toasts and closing, the translucent status bar, runtime permission checks
 * and the crash handler. Views are found by walking the window's view tree for an exact text, and
 * the main looper is idled after each step that posts work, so snackbars appear or disappear
 * before assertions. Permission tests replace the content with a bare FrameLayout and use request
 * code 7, which also appears in the preference key that records a first request.
 */
package com.taltanix.daijia.consumer.sxqytfclient.view;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltanix.daijia.consumer.sxqytfclient.R;
import com.taltanix.daijia.consumer.sxqytfclient.app.App;
import com.taltanix.daijia.consumer.sxqytfclient.utils.CrashHandler;
import com.taltanix.daijia.consumer.sxqytfclient.widget.ProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// What every screen inherits from BaseActivity besides the push dialogs.
@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for every test method, so each test gets its own screen and
     * none carries state over.
     */
    private final BaseActivity screen = Robolectric.buildActivity(AgreementActivity.class).setup().get();

    /**
     * Depth-first search returning the first TextView whose text matches exactly, or null when
     * none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shown(View view) {
        // A missing view counts as not shown, so the hidden check passes whether the message view
        // is hidden or removed from the tree.
        return view != null && view.isShown();
    }

    @Test
    public void snackBarShowsMessageAndClickHidesIt() {
        screen.snackBarShow("已复制");
        shadowOf(Looper.getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        assertTrue(shown(findText(decor, "已复制")));
        screen.onMessageClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The same text search must now find nothing visible after the click.
        assertFalse(shown(findText(decor, "已复制")));
    }

    @Test
    public void loadingShowsPleaseWaitAndHidesTheSameDialog() {
        screen.showLoading(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressHUD && dialog.isShowing());
        // The loading dialog's message is the please_wait string resource.
        assertEquals(screen.getString(R.string.please_wait), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        screen.hideLoading(screen);
        assertFalse(dialog.isShowing());
        screen.showLoading(screen);
        // A second showLoading must reuse the same dialog object rather than build another one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void messageToastAndClose() {
        screen.showMessage(screen, "下单成功");
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        // backAction takes a view argument, passed as null here, and must finish the screen.
        screen.backAction(null);
        assertTrue(screen.isFinishing());
        // A second screen is needed because the first one is already finishing.
        BaseActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        other.finishActivity();
        assertTrue(other.isFinishing());
    }

    @Test
    public void stateBarIsTranslucentAndFirstChildFitsWindows() {
        View content = root();
        // Called after root() sets the content, so the new FrameLayout is the view that must fit
        // system windows.
        screen.setStateBar();
        // Bit mask test on the window's layout flags.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertTrue(content.getFitsSystemWindows());
    }

    private View root() {
        FrameLayout root = new FrameLayout(screen);
        // Gives permission snackbars and the status-bar check a known content root.
        screen.setContentView(root);
        return root;
    }

    private boolean[] check(View root) {
        final boolean[] accepted = {false};
        // Request code 7 must reappear both in the permission request and in the notFirstLocPer7
        // preference key.
        screen.myCheckPermission(CAMERA, "需要相机", "请在设置中打开相机", 7, root, new BaseActivity.PermissionCallback() {
            @Override
            public void perAccept() {
                accepted[0] = true;
            }
        });
        // Lets any snackbar the check posted appear before the result is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return accepted;
    }

    private void clickSnackbarOk(View root, String text) {
        assertTrue(shown(findText(root.getRootView(), text)));
        // Clicks the snackbar action labelled with the ensure string.
        findText(root.getRootView(), screen.getString(R.string.ensure)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionGrantedRunsCallback() {
        // Already granted: the callback must run at once, with no request or snackbar.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(check(root())[0]);
    }

    @Test
    public void permissionRationaleAsksAgainFromSnackbar() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        View root = root();
        // With a rationale pending, nothing is accepted and no request is made until the user
        // confirms the snackbar.
        assertFalse(check(root)[0]);
        assertNull(shadowOf(screen).getLastRequestedPermission());
        clickSnackbarOk(root, "需要相机");
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        // The request carries the caller's code and permission array unchanged.
        assertArrayEquals(CAMERA, request.requestedPermissions);
    }

    @Test
    public void permissionAsksFirstTimeThenSendsToSettings() {
        View root = root();
        // First check without a rationale: the permission is requested directly and the
        // first-request flag is stored under the request code.
        check(root);
        assertEquals(7, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertTrue(App.me().getSharedPreferences().getBoolean("notFirstLocPer7", false));

        // Second check with the flag set and no rationale: the snackbar offers the app settings
        // page instead of asking again.
        check(root);
        clickSnackbarOk(root, "请在设置中打开相机");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this package's details page.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void crashIsLoggedOnceAndHandedOn() throws Exception {
        final List<Throwable> handedOn = new ArrayList<>();
        // The default handler is process-wide, so it is saved here and restored in finally to keep
        // other tests unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records every throwable that CrashHandler passes on.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handedOn.add(ex);
            }
        });
        try {
            // Both screens install a CrashHandler; the second must still pass crashes to the
            // recorder, not to the first CrashHandler.
            Robolectric.buildActivity(LoginActivity.class).setup();
            Robolectric.buildActivity(PostPaid.class).setup();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashHandler);
            RuntimeException crash = new IllegalStateException("订单状态错误");
            // Called directly so the test thread itself does not die.
            handler.uncaughtException(Thread.currentThread(), crash);

            // One handoff and one log file prove the two installed handlers did not each log or
            // pass on the crash.
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
            File[] logs = app.getFilesDir().listFiles();
            assertEquals(1, logs.length);
            String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            // The log starts with the timestamp line, then the stack trace headed by the
            // exception's class and message; (?s) lets the final .* span lines.
            assertTrue(log.matches("(?s)\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\s+java.lang.IllegalStateException: 订单状态错误.*"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
