/*
 * Collects the package name and, when the package manager finds the package, its version name into
 * a new map.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class SystemUtil {
    /** The app's package and version, which InitEvent hands to the SDK. */
    public static Map<String, String> getInitInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        info.put("packageName", context.getPackageName());
        // If the lookup throws, the map has no versionName key, so readers must allow for it to be
        // absent.
        try {
            info.put("versionName", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }
}
