/*
 * Base screen for the app's activities. Between onStart and onStop it listens for seven push
 * actions, and each listener turns the intent's title and message extras into an AlertDialog whose
 * confirm button sends the user to an order, payment, review, order list, agreement, login or
 * notice screen, chosen by which activity is in front. It also adds itself to AppManager from
 * onCreate until onDestroy. For subclasses it offers a reusable loading HUD, a snackbar, the
 * private "em" preferences, and a runtime permission helper that remembers, per request code,
 * whether it has already asked once.
 */
package com.taltanix.daijia.consumer.sxqytfclient.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.taltanix.daijia.consumer.sxqytfclient.R;
import com.taltanix.daijia.consumer.sxqytfclient.adapter.AppManager;
import com.taltanix.daijia.consumer.sxqytfclient.app.Api;
import com.taltanix.daijia.consumer.sxqytfclient.app.App;
import com.taltanix.daijia.consumer.sxqytfclient.app.Application;
import com.taltanix.daijia.consumer.sxqytfclient.data.ShenBuOrder;
import com.github.mrengineer13.snackbar.SnackBar;
import com.taltanix.daijia.consumer.sxqytfclient.utils.CrashHandler;
import com.taltanix.daijia.consumer.sxqytfclient.utils.ToastUtil;
import com.taltanix.daijia.consumer.sxqytfclient.utils.Utils;
import com.taltanix.daijia.consumer.sxqytfclient.viewInterface.BaseViewInterface;
import com.taltanix.daijia.consumer.sxqytfclient.widget.ProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * BaseViewInterface's showLoading, hideLoading, showMessage and finishActivity let other code
 * drive the screen, and SnackBar clicks come back to onMessageClick.
 */
public class BaseActivity extends FragmentActivity implements BaseViewInterface, SnackBar.OnMessageClickListener {
    //声明跳转页面的广播标记
    public static final String NEW_NOTICE_ARRIVED = "com.taltanix.daijia.consumer.sxqytfclient.view.activity.NEW_NOTICE_ARRIVED";
    public static final String NEW_ACTIVITY_ARRIVED = "com.taltanix.daijia.consumer.sxqytfclient.view.activity.NEW_ACTIVITY_ARRIVED";
    /**
     * Each action string is the only action of one filter in onStart, so each maps to exactly one
     * receiver; ORDER_FINISHED feeds OrderPayCompleteReceiver.
     */
    public static final String ORDER_ACCEPT = "com.taltanix.daijia.consumer.sxqytfclient.view.activity.ORDER_ACCEPT";
    public static final String ORDER_ARRIVE = "com.taltanix.daijia.consumer.sxqytfclient.view.activity.ORDER_ARRIVE";
    public static final String ORDER_CONFIRM = "com.taltanix.daijia.consumer.sxqytfclient.view.activity.ORDER_CONFIRM";
    public static final String ORDER_CANCEL = "com.taltanix.daijia.consumer.sxqytfclient.view.activity.ORDER_CANCEL";
    public static final String ORDER_FINISHED = "com.taltanix.daijia.consumer.sxqytfclient.view.activity.ORDER_FINISHED";
    //    只收持有此签名级权限者(即本应用)发出的推送广播
    public static final String PUSH_PERMISSION = "com.taltanix.daijia.consumer.sxqytfclient.permission.PUSH";
    /**
     * Holds the most recent snackbar from snackBarShow so that onMessageClick can clear and hide
     * it; each new call replaces the reference.
     */
    SnackBar snackBar;
    String message = "";

    /**
     * Shared slot for the accept, arrive, confirm and pay-complete dialogs: each of them dismisses
     * what is stored here before storing its own, so only one of those four stays open. The
     * cancel, notice and activity dialogs are never stored here and can stack over it.
     */
    AlertDialog alertDialog;
    //    消息通知广播
    protected NewNoticeBroadcastReceiver newNoticeReceiver;
    //    活动通知广播
    protected NewActivityBroadcastReceiver newActivityReceiver;
    //    订单接单广播
    protected OrderAcceptBroadcastReceiver orderAcceptReceiver;
    //    订单到达状态广播
    protected OrderArriveBroadcastReceiver orderArriveReceiver;
    /**
     * Like the receivers above, these are built anew on every onStart, and onStop unregisters
     * these exact instances.
     */
    protected OrderConfirmBroadcastReceiver orderConfirmBroadcastReceiver;
    protected OrderCancelBroadcastReceiver orderCancelBroadcastReceiver;
    protected OrderPayCompleteReceiver orderPayCompleteReceiver;
    /**
     * Filled in by findOne's success callback, with the requested order type copied onto it.
     */
    private ShenBuOrder mOrder;
    protected Application mApp;
    /**
     * Loading HUD, created lazily on the first showLoading and then shown and hidden again rather
     * than rebuilt.
     */
    ProgressHUD dialog;

    /**
     * Short, default-style snackbar with this activity as the click listener, so any tap goes to
     * onMessageClick.
     */
    public void snackBarShow(String message) {
        snackBar = new SnackBar.Builder(this).withOnClickListener(this).withMessage(message)
                .withStyle(SnackBar.Style.DEFAULT).withBackgroundColorId(R.color.sb__snack_bkgnd).withDuration(SnackBar.SHORT_SNACK).show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                //注意不是设置ContentView的FitsSystemWindows, 而是设置ContentView的第一个子View使用
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        mApp = (Application) Application.getContext();
        new CrashHandler(mApp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        newNoticeReceiver = new NewNoticeBroadcastReceiver();
        IntentFilter newNoticeFilter = new IntentFilter();
        newNoticeFilter.addAction(BaseActivity.NEW_NOTICE_ARRIVED);
        registerReceiver(newNoticeReceiver, newNoticeFilter, PUSH_PERMISSION, null);

        newActivityReceiver = new NewActivityBroadcastReceiver();
        IntentFilter newActivityFilter = new IntentFilter();
        newActivityFilter.addAction(BaseActivity.NEW_ACTIVITY_ARRIVED);
        registerReceiver(newActivityReceiver, newActivityFilter, PUSH_PERMISSION, null);

        orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
        IntentFilter orderAcceptFilter = new IntentFilter();
        orderAcceptFilter.addAction(BaseActivity.ORDER_ACCEPT);
        registerReceiver(orderAcceptReceiver, orderAcceptFilter, PUSH_PERMISSION, null);

        orderArriveReceiver = new OrderArriveBroadcastReceiver();
        IntentFilter orderArriveFilter = new IntentFilter();
        orderArriveFilter.addAction(BaseActivity.ORDER_ARRIVE);
        registerReceiver(orderArriveReceiver, orderArriveFilter, PUSH_PERMISSION, null);

        orderConfirmBroadcastReceiver = new OrderConfirmBroadcastReceiver();
        IntentFilter orderConfirmFilter = new IntentFilter();
        orderConfirmFilter.addAction(BaseActivity.ORDER_CONFIRM);
        registerReceiver(orderConfirmBroadcastReceiver, orderConfirmFilter, PUSH_PERMISSION, null);

        orderCancelBroadcastReceiver = new OrderCancelBroadcastReceiver();
        IntentFilter orderCancelFilter = new IntentFilter();
        orderCancelFilter.addAction(BaseActivity.ORDER_CANCEL);
        registerReceiver(orderCancelBroadcastReceiver, orderCancelFilter, PUSH_PERMISSION, null);

        orderPayCompleteReceiver = new OrderPayCompleteReceiver();
        IntentFilter orderPayFilter = new IntentFilter();
        orderPayFilter.addAction(BaseActivity.ORDER_FINISHED);
        registerReceiver(orderPayCompleteReceiver, orderPayFilter, PUSH_PERMISSION, null);
    }

    /**
     * Maps order type 0, 1, 2 or 3 to its lookup endpoint and hands it to findOne; any other type
     * makes no request.
     */
    private void findOnOrder(long orderID, int type){
        if (type == 0)
            findOne("http://wx.service.example/api/daijia/findOne?", orderID, type);
        else if (type == 1)
            findOne("http://wx.service.example/api/zhuanche/findOne?", orderID, type);
        else if (type == 2)
            findOne("http://wx.service.example/api/freight/findByOrderId?", orderID, type);
        else if(type == 3)
            findOne("http://wx.service.example/api/errand/v2/orders/findOne?", orderID, type);
    }

    /**
     * Shows the loading HUD, then asks Api for the order at the given endpoint. On success, Gson
     * maps the JSON into a ShenBuOrder and the type passed in here is stamped on it, since the
     * response does not supply it. Both failure callbacks build a Message with what 15 whose obj
     * is the error text.
     */
    private void findOne(String urlHost, long orderId, final int type){
        showLoading(this);
        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                Gson gson = new Gson();
                mOrder = gson.fromJson(data, ShenBuOrder.class);
                mOrder.setType(type);
            }
            @Override
            public void doError(String message) {
                Message msg = new Message();
                msg.what = 15;
                msg.obj = message;
            }

            @Override
            public void connErr() {
                Message msg = new Message();
                msg.what = 15;
                msg.obj = getResources().getString(R.string.conn_error);
            }
        });
    }

    /**
     * Private preferences file "em". The notice and activity receivers read the "login" and
     * "isAgreed" flags from it. The permission helper uses App.me()'s preferences instead.
     */
    public SharedPreferences getMyPreferences() {
        return getSharedPreferences("em", MODE_PRIVATE);
    }

    /**
     * Returns an uncommitted editor, so the caller must call apply or commit itself; that is why
     * the lint warning is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getPreferencesEditor() {
        SharedPreferences sp = getMyPreferences();
        return sp.edit();
    }


    @Override
    public void showLoading(Context context) {
        if (!isFinishing()) {
            if (dialog == null) {
                dialog = ProgressHUD.show(context, getResources().getString(R.string.please_wait), false, true, null);
            } else {
                if (!dialog.isShowing()) dialog.show();
            }
        }
    }

    @Override
    public void hideLoading(Context context) {
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showMessage(Context context, String msg) {
        ToastUtil.showMessage(context, msg);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void onMessageClick(Parcelable token) {
        if (snackBar != null) {
            snackBar.clear();
            snackBar.hide();
        }
    }

    //    订单接单消息监听
    class OrderAcceptBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (alertDialog != null) alertDialog.dismiss();
            Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The literal must equal OrderDetailRunning's fully qualified class name, or
                    // the check never matches after a rename or a package move.
                    if (!Utils.getCurrentActivityName(context).equals("com.taltanix.daijia.consumer.sxqytfclient.view.OrderDetailRunning")) {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        startActivity(orderAcceptIntent);
                    } else {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        // finish() comes before startActivity, so this activity is removed before
                        // the replacement is launched.
                        finish();
                        startActivity(orderAcceptIntent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }


    //    订单到达状态监听
    class OrderArriveBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (alertDialog != null) alertDialog.dismiss();
            Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (!Utils.getCurrentActivityName(context).equals("com.taltanix.daijia.consumer.sxqytfclient.view.OrderDetailRunning")) {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        startActivity(orderAcceptIntent);
                    } else {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        finish();
                        startActivity(orderAcceptIntent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    class OrderConfirmBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (alertDialog != null) alertDialog.dismiss();
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final long orderId = intent.getLongExtra("orderId", 0);
            final int orderType = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    if (!currentName.equals("com.taltanix.daijia.consumer.sxqytfclient.view.PostPaid")) {
                        // This local intent shadows the received one; only orderId and orderType
                        // are carried into PostPaid.
                        Intent intent = new Intent(context, PostPaid.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        startActivity(intent);
                    }
                    if (currentName.equals("com.taltanix.daijia.consumer.sxqytfclient.view.OrderDetailRunning")){
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    String currentActivityName = Utils.getCurrentActivityName(context);
                    if (currentActivityName.equals("com.taltanix.daijia.consumer.sxqytfclient.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            alertDialog = builder.show();
        }
    }


    class OrderCancelBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final String serviceType = intent.getStringExtra("serviceType");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // This tests the receiving activity's own type, whereas the other checks use
                    // the foreground activity's name.
                    if (!(BaseActivity.this instanceof MyOrderActivity)) {
                        Intent intent = new Intent(context, MyOrderActivity.class);
                        intent.putExtra("serviceType", serviceType);
                        startActivity(intent);
                    } else {
                        MyOrderActivity activity = (MyOrderActivity) BaseActivity.this;
                        activity.onRefresh();
                    }
                    if (currentName.equals("com.taltanix.daijia.consumer.sxqytfclient.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }

    }

    class OrderPayCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (alertDialog != null) alertDialog.dismiss();
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    if (!currentName.equals("com.taltanix.daijia.consumer.sxqytfclient.view.OrderDetailReview") && !currentName.equals("com.taltanix.daijia.consumer.sxqytfclient.view.PostPaid")) {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailReview.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        startActivity(orderAcceptIntent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }


    //    消息通知接收者
    class NewNoticeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if (isLogin) {
                            Intent noticeIntent = new Intent();
                            noticeIntent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            noticeIntent.putExtra("message", true);
                            startActivity(noticeIntent);
                        } else {
                            Intent loginIntent = new Intent();
                            loginIntent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    }

    //    活动消息接收者
    class NewActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if (isLogin) {
                            Intent noticeIntent = new Intent();
                            noticeIntent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            noticeIntent.putExtra("message", false);
                            startActivity(noticeIntent);
                        } else {
                            Intent loginIntent = new Intent();
                            loginIntent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(newNoticeReceiver);
        unregisterReceiver(newActivityReceiver);
        unregisterReceiver(orderAcceptReceiver);
        unregisterReceiver(orderArriveReceiver);
        unregisterReceiver(orderConfirmBroadcastReceiver);
        unregisterReceiver(orderCancelBroadcastReceiver);
        unregisterReceiver(orderPayCompleteReceiver);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Its (View) signature lets a layout's android:onClick attribute name it directly.
     */
    public void backAction(View view) {
        finish();
    }

    /**
     * Called only when every requested permission was already granted at check time; answers to a
     * request arrive in onRequestPermissionsResult with the request code.
     */
    public interface PermissionCallback {
        void perAccept();
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void myCheckPermission(final String[] permission, String shouldShowStr, String refuseStr, final int mLocCode, View rootView, PermissionCallback callback) {
        int[] permissionInt = new int[permission.length];
        int i = -1;
        boolean canNext = true;
        // The loop ANDs every check, so a single missing grant blocks the callback. An empty array
        // leaves canNext true and runs the callback without touching permission[0].
        while (++i < permission.length) {
            permissionInt[i] = ContextCompat.checkSelfPermission(BaseActivity.this, permission[i]);
            canNext &= permissionInt[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (canNext) {
            callback.perAccept();
        } else {
            // Only the first permission's rationale state decides the branch, even when several
            // are requested.
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permission[0]);
            Log.e("shouldShow", "" + shouldShow);
            if (shouldShow) {
                Snackbar.make(rootView, shouldShowStr, Snackbar.LENGTH_LONG)
                        .setAction(R.string.ensure, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(BaseActivity.this, permission, mLocCode);
                            }
                        }).show();
            } else {
                // The flag lives in App.me()'s preferences, not the "em" file, and is keyed per
                // request code, so different codes are tracked separately.
                SharedPreferences preferences = App.me().getSharedPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                boolean notFirstShow = preferences.getBoolean("notFirstLocPer" + mLocCode, false);
                if (notFirstShow) {
                    Snackbar.make(rootView, refuseStr, Snackbar.LENGTH_LONG)
                            .setAction(R.string.ensure, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The details-settings intent needs a "package:" URI built
                                    // from this app's own package name.
                                    PackageManager packageManager = getPackageManager();
                                    String packageName = "";
                                    try {
                                        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                                        packageName = packageInfo.packageName;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    Uri packageURI = Uri.parse("package:" + packageName);
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }
                            }).show();
                } else {
                    requestPermissions(permission, mLocCode);
                    // The flag is written right after the first request, so any later call without
                    // a rationale is treated as a lasting refusal and sent to settings.
                    editor.putBoolean("notFirstLocPer" + mLocCode, true);
                    editor.apply();
                }
            }
        }
    }


}
