/*
 * Reads the top of AppManager's stack and returns that screen's fully qualified class name, or an
 * empty string when no screen is live.
 */
package com.taltanix.daijia.consumer.sxqytfclient.utils;

import android.app.Activity;
import android.content.Context;

import com.taltanix.daijia.consumer.sxqytfclient.adapter.AppManager;

public class Utils {

    //    当前最上层页面的类名
    public static String getCurrentActivityName(Context context) {
        Activity activity = AppManager.getAppManager().currentActivity();
        return activity == null ? "" : activity.getClass().getName();
    }
}
