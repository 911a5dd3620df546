/*
 * App.me() casts the context that Application.onCreate stored, and getSharedPreferences returns
 * that context's default preferences.
 */
package com.taltanix.daijia.consumer.sxqytfclient.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class App extends Application {

    public static App me() {
        return (App) getContext();
    }

    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
