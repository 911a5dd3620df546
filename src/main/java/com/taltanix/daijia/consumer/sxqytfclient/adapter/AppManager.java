/*
 * Keeps the app's live screens in one process-wide stack, newest last, so code without an Activity
 * reference can reach the top screen. StartTest shows a screen on top after setup and gone after
 * destroy.
 */
package com.taltanix.daijia.consumer.sxqytfclient.adapter;

import android.app.Activity;

import java.util.Stack;

//    应用中存活的页面，最新的在最后
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) instance = new AppManager();
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public Activity currentActivity() {
        // An empty stack gives null here; lastElement alone would throw NoSuchElementException.
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }
}
