/*
 * Chains into the default uncaught-exception handler. Constructing one installs it at once, and
 * the handler it keeps is the one from before any CrashHandler was installed. On a crash it writes
 * a timestamp line and the stack trace to a new file in the app's files directory, then passes the
 * same thread and throwable on.
 */
package com.taltanix.daijia.consumer.sxqytfclient.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//    未捕获异常写入应用文件目录下的崩溃日志，再交给之前的处理者
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        //    每个页面都会安装一次：交给第一次安装之前的处理者，一次崩溃只写一份日志
        defaultHandler = current instanceof CrashHandler ? ((CrashHandler) current).defaultHandler : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Date now = new Date();
        try {
            // createTempFile adds a unique part after the millisecond prefix, so two crashes in
            // the same millisecond still get separate files.
            File log = File.createTempFile("crash-" + now.getTime() + "-", ".log", context.getFilesDir());
            try (PrintWriter writer = new PrintWriter(new FileWriter(log))) {
                writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now));
                ex.printStackTrace(writer);
            }
        } catch (IOException e) {
            // A failed write is only logged, so the earlier handler below still runs.
            Log.e("CrashHandler", "crash log not written", e);
        }
        // Skipped when no handler existed before installation; the log is attempted either way.
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    }
}
