/*
 * Stores the application context in a static field before InitManager.init runs, so anything
 * started from then on can reach it through ContextHolder.
 */
package vip.qufenqian.crayfish.application;

import android.app.Application;
import android.content.Context;

import qfq.sdk.manager.InitManager;

public class BaseMyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        InitManager.init(this);
    }
}
