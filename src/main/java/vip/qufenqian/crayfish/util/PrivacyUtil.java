/*
 * Keeps one boolean in the private preferences file named privacy; isAgreed reads false until
 * setAgreed has run, and nothing here clears it.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's agreement to the privacy policy, stored by PrivacyActivity. */
public class PrivacyUtil {
    private static final String AGREED = "agreed";

    public static boolean isAgreed(Context context) {
        return prefs(context).getBoolean(AGREED, false);
    }

    public static void setAgreed(Context context) {
        // apply writes to disk in the background but changes the in-memory value at once, so
        // isAgreed sees true straight after.
        prefs(context).edit().putBoolean(AGREED, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("privacy", Context.MODE_PRIVATE);
    }
}
