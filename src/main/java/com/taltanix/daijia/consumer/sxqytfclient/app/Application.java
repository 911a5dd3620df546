/*
 * Stores itself statically in onCreate, so getContext returns null until onCreate has run.
 */
package com.taltanix.daijia.consumer.sxqytfclient.app;

import android.content.Context;

public class Application extends android.app.Application {
    private static Application context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
