/*
 * Gives the context that BaseMyApplication stores, which is null until that application's onCreate
 * has run.
 */
package network;

import android.content.Context;

import vip.qufenqian.crayfish.application.BaseMyApplication;

public class ContextHolder {
    public static Context get() {
        return BaseMyApplication.appContext;
    }
}
