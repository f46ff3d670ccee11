/*
 * Thin wrappers over Resources.getIdentifier, one for each resource type, all searching the
 * running app's package.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;

/**
 * Looks up a resource of the app by name, so that an app can replace the library's own. Each
 * method gives 0 when the app has no resource of that name.
 */
public class ResourceUtil {
    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    private static int getId(Context context, String name, String type) {
        // The lookup goes by name at run time in the app's own package, so a resource merged in
        // from a library is found under the app's R. Example: toolbar with type id gives
        // R.id.toolbar, while missing gives 0, as BaseActivityTest checks.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
