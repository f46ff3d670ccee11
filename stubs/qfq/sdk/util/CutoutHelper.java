/*
 * Below Android P, or before insets exist, it returns 0.
 */
package qfq.sdk.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/** Stand-in for the SDK's cutout helper: 1 when the window has a display cutout, else 0. */
public class CutoutHelper {
    private static final CutoutHelper INSTANCE = new CutoutHelper();

    public static CutoutHelper getInstance() {
        return INSTANCE;
    }

    public int getCutoutState(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null ? 1 : 0;
    }
}
