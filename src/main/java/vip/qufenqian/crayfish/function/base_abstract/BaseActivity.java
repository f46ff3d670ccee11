/*
 * Configures the window before subclasses build their UI: onCreate requests an overlay action bar,
 * settles the screen orientation, styles the support action bar and, when immersive mode is on,
 * makes the status bar transparent. Orientation handling depends on isTranslucentOrFloating, which
 * both onCreate and the setRequestedOrientation override consult, so that on API 26 translucent or
 * floating activities are never given a fixed orientation. Subclasses tune the behaviour through
 * overridable hooks: the home indicator, the action bar colour, the default orientation and the
 * immersive flag. Subclasses may also call setupToolbar, which stores the title view that
 * updateTitle later rewrites.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import vip.qfq.common.R;
import vip.qufenqian.crayfish.util.ResourceUtil;

public abstract class BaseActivity extends AppCompatActivity {
    
    /**
     * Set only by setupToolbar, so updateTitle does nothing until a toolbar has been set up.
     */
    private TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Requested ahead of super.onCreate and any setContentView, because window features can
        // only be requested before the content is installed.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        // On API 26 a translucent or floating activity gets the reflective reset, and its boolean
        // result is ignored. Any other activity is locked to getDefaultOrientation when the
        // current configuration differs; for example, a landscape device with the default portrait
        // gets SCREEN_ORIENTATION_PORTRAIT.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O &&isTranslucentOrFloating()){
            fixOrientation();
        }else if (getResources().getConfiguration().orientation != getDefaultOrientation()) {
            setRequestedOrientation(getDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // getSupportActionBar is null when the theme provides no action bar, and then all styling
        // below is skipped.
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setHomeAsUpIndicator(getHomeIndicatorRes());
            actionbar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
            actionbar.setDisplayShowTitleEnabled(false);
            // 3000 is what the default getActionBarColor returns and selects the colour from
            // getMainThemeColor. Any other value is treated as a colour resource id and resolved
            // through getResources().getColor.
            if (getActionBarColor() == 3000)
                actionbar.setBackgroundDrawable(new ColorDrawable(getMainThemeColor()));
            else
                actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(getActionBarColor())));
            actionbar.setDisplayShowCustomEnabled(true);
            // Zero elevation removes the action bar shadow.
            actionbar.setElevation(0);
        }

        //透明状态栏
        if (isImmersiveEnabled()) {
            Window window = getWindow();
            // From API 21 the layout extends under a status bar that the window paints transparent
            // itself. On API 19 and 20 only the translucent-status flag is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
                // and FLAG_TRANSLUCENT_STATUS cleared, hence the order of these calls.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Controls the up arrow on the action bar; pressing it reaches onOptionsItemSelected as
     * android.R.id.home.
     */
    protected abstract boolean isHomeAsUpEnabled();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity directly instead of navigating to a parent; every
        // other item falls through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Android 8.0 上透明或悬浮的Activity不设置方向
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Every orientation request is dropped under this condition, including the one from
        // onCreate and any from subclasses. The reflective lookup is repeated on each call.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O &&isTranslucentOrFloating()){
            Log.i("iws", "avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Return whether the activity is translucent or floating.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the hidden Window styleable array and passes the resulting TypedArray to the
            // hidden static ActivityInfo.isTranslucentOrFloating. Any reflection failure is
            // printed and yields false, so the activity is then treated as opaque.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * 通过反射将Activity的方向重置为未指定
     *
     * @return 是否设置成功
     */
    private boolean fixOrientation() {
        try {
            // Writes straight into the ActivityInfo held in Activity.mActivityInfo, so the
            // manifest-declared orientation no longer applies to this instance. If the field
            // cannot be reached, the method returns false.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            // Resets this activity's own ActivityInfo orientation to unspecified.
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 通用初始化并且设定标题
     */
    public Toolbar setupToolbar(String title,
                                Toolbar.OnMenuItemClickListener listener,
                                int menu,
                                boolean setHomeAsUpEnabled,
                                int drawable) {
        // The layout must contain toolbarRoot, because its background is set without a null check.
        View v = findViewById(R.id.toolbarRoot);
        v.setBackgroundColor(getMainThemeColor());

        // The toolbar is found by resource name through ResourceUtil. A layout without it skips
        // the setup below, and the method returns null.
        Toolbar toolbar = findViewById(ResourceUtil.getViewId(getApplicationContext(), "toolbar"));
        if (toolbar != null) {
            if(listener != null){
                toolbar.setOnMenuItemClickListener(listener);
            }
            // A menu id of zero or less inflates no menu.
            if(menu > 0){
                toolbar.inflateMenu(menu);
            }

            if(setHomeAsUpEnabled){
                //返回键显示
                toolbar.setNavigationIcon(ResourceUtil.getDrawableId(getApplicationContext(),"default_btn_back"));
                // The navigation icon goes through onBackPressed, unlike the action bar home item,
                // which calls finish directly.
                toolbar.setNavigationOnClickListener(v1 -> onBackPressed());
            }
        }
        // Kept in the field so that updateTitle can change the text later.
        titleView = findViewById(ResourceUtil.getViewId(getApplicationContext(),"toolbar_title"));
        if(titleView != null){
            titleView.setText(title);
        }
        return toolbar;
    }

    protected int getHomeIndicatorRes(){
        return ResourceUtil.getDrawableId(getApplicationContext(),"default_btn_back");
    }

    public void updateTitle(String title){
        if(titleView != null){
            titleView.setText(title);
        }
    }

    /**
     * Returns the 3000 value that onCreate maps to the theme colour; overrides return a colour
     * resource id instead.
     */
    protected  int getActionBarColor(){
        return 3000;
    }

    /**
     * Compared against Configuration.orientation in onCreate. Only ORIENTATION_LANDSCAPE leads to
     * a landscape lock; any other value locks portrait.
     */
    public int getDefaultOrientation(){
        return Configuration.ORIENTATION_PORTRAIT;
    }

    /** 是否开启沉浸式设置 */
    protected boolean isImmersiveEnabled(){return true;}


    /**
     * @param darkFont 是否开启黑字
     */
    protected void setLightStatusBar(boolean darkFont) {

        // Below API 21, or with immersive mode off, the flags are left untouched.
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only has an effect from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                isImmersiveEnabled()
        ) {
            Window window = getWindow();
            if (darkFont) {
                //亮色状态栏
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);


            } else {

                // Both branches set the layout flags again, because setSystemUiVisibility replaces
                // the whole flag set; leaving them out would drop the full-screen layout chosen in
                // onCreate.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    protected int getMainThemeColor(){
        // A zero id from the name lookup falls back to the library's default colour resource, and
        // the chosen id is then resolved to a colour value.
        int color = ResourceUtil.getColorId(getApplicationContext(),"main_theme_color");
        if(color == 0){
            color = R.color.default_main_theme_color;
        }
        return getResources().getColor(color);
    }
}
