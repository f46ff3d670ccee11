/*
 * Wraps an activity behind a factory; PermissionManager, in the same package, reads it from the
 * package-private field.
 */
package vip.qufenqian.crayfish.permission;

import android.app.Activity;

/** The activity that asks for permissions and receives the answer. */
public class PermissionTarget {
    final Activity activity;

    private PermissionTarget(Activity activity) {
        this.activity = activity;
    }

    public static PermissionTarget of(Activity activity) {
        return new PermissionTarget(activity);
    }
}
