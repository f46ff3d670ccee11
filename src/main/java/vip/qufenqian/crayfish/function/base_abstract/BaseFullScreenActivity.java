/*
 * Turns an activity into a full-screen page with no title bar and no up arrow.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

/** A full-screen activity without an action bar. */
public abstract class BaseFullScreenActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both window changes come before the base onCreate, because a window feature can only be
        // requested before any content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    /**
     * Returning false keeps BaseActivity from showing the up arrow.
     */
    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }
}
