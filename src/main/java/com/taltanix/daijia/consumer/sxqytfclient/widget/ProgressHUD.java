/*
 * Builds and shows a titleless dialog from the progress_hud layout, setting the progress bar's
 * indeterminate mode and the message text from the arguments. show returns the showing dialog so
 * the caller can hide or reuse it later, as the loading test in ScreenHelpersTest does.
 */
package com.taltanix.daijia.consumer.sxqytfclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltanix.daijia.consumer.sxqytfclient.R;

//    加载中对话框：转圈和提示文字
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
                                   OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        // requestWindowFeature must come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_hud);
        ((ProgressBar) dialog.findViewById(R.id.progress)).setIndeterminate(indeterminate);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        dialog.setCancelable(cancelable);
        // A null listener is accepted; cancelling then only dismisses the dialog.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
