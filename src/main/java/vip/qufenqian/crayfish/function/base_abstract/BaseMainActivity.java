/*
 * Keeps in static flags whether a main screen is in the foreground, so other classes can check or
 * set them without holding the activity.
 */
package vip.qufenqian.crayfish.function.base_abstract;

/** The app's main screen, whose reward pages settle awards while it shows. */
public abstract class BaseMainActivity extends BaseActivity {
    /** True from onResume to onPause. */
    public static boolean isShowing;
    /** Set by ExtUtil when an award changed the coins, cleared once the change is shown. */
    public static boolean needShowCoinChange;

    @Override
    protected void onResume() {
        // Set before super, so the flag already holds while the base class's onResume runs;
        // onPause clears it in the same order.
        isShowing = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isShowing = false;
        super.onPause();
    }
}
