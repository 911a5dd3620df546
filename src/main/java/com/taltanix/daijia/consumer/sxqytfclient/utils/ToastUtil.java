/*
 * Shows msg as a short toast; call it from a thread with a Looper, such as the main thread.
 */
package com.taltanix.daijia.consumer.sxqytfclient.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
