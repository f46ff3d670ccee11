/*
 * Checks through small subclasses what BaseActivity and BaseFragment set up: the action bar's
 * color, elevation and up arrow, the transparent status bar and its layout flags, the custom
 * toolbar and its title, the light status bar switch, a fragment that builds its view in initData,
 * and the name lookups of ResourceUtil.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ActionBarContainer;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

import vip.qfq.common.R;
import vip.qufenqian.crayfish.util.ResourceUtil;

public class BaseActivityTest extends AppTest {
    /**
     * Smallest concrete activity, with the up arrow turned on; BlackScreen changes only the action
     * bar color hook.
     */
    public static class Screen extends BaseActivity {
        protected boolean isHomeAsUpEnabled() {
            return true;
        }
    }

    public static class BlackScreen extends Screen {
        protected int getActionBarColor() {
            return android.R.color.black;
        }
    }

    /**
     * A fragment whose only work is to inflate a layout in initData, which is enough to give it a
     * root view.
     */
    public static class Page extends BaseFragment {
        protected void initData(Bundle savedInstanceState) {
            inflateLayout(R.layout.dialog_layout);
        }
    }

    /**
     * The action bar container keeps its background in a private field, read by reflection; the
     * cast holds only while that background is a ColorDrawable.
     */
    private static int actionBarColor(BaseActivity activity) throws ReflectiveOperationException {
        Field background = ActionBarContainer.class.getDeclaredField("mBackground");
        background.setAccessible(true);
        return ((ColorDrawable) background.get(activity.findViewById(androidx.appcompat.R.id.action_bar_container))).getColor();
    }

    @Test
    public void actionBarStatusBarAndHomeItem() throws ReflectiveOperationException {
        Screen screen = Robolectric.setupActivity(Screen.class);
        ActionBar bar = screen.getSupportActionBar();
        // Masking with both options checks in one step that the up arrow is shown and the default
        // title is not.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE));
        assertEquals(screen.getColor(R.color.default_main_theme_color), actionBarColor(screen));
        // Zero elevation, so the bar casts no shadow.
        assertEquals(0, bar.getElevation(), 0);
        assertEquals(Color.TRANSPARENT, screen.getWindow().getStatusBarColor());
        // These layout flags let the content draw under the transparent status bar.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, screen.getWindow().getDecorView().getSystemUiVisibility());
        // The home item must be consumed, returning true, and must finish the screen.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(screen.isFinishing());

        assertEquals(Color.BLACK, actionBarColor(Robolectric.setupActivity(BlackScreen.class)));
    }

    @Test
    public void setupToolbarAndUpdateTitle() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        // Called before any toolbar exists, to check that updateTitle does not fail without a
        // title view.
        screen.updateTitle("none");
        // default_toolbar supplies the toolbarRoot and toolbar_title views that setupToolbar
        // fills.
        screen.setContentView(R.layout.default_toolbar);
        Toolbar toolbar = screen.setupToolbar("Title", null, 0, true, 0);
        assertEquals(screen.getColor(R.color.default_main_theme_color), ((ColorDrawable) screen.findViewById(R.id.toolbarRoot).getBackground()).getColor());
        // With these arguments no menu items are added.
        assertEquals(0, toolbar.getMenu().size());
        TextView title = screen.findViewById(R.id.toolbar_title);
        assertEquals("Title", title.getText());
        screen.updateTitle("New");
        assertEquals("New", title.getText());
        assertNotNull(toolbar.getNavigationIcon());
        // The navigation button is found by type among the toolbar's children and clicked to check
        // that it finishes the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lightStatusBar() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        screen.setLightStatusBar(true);
        // Switching light off changes only the bit that separates the two expected values; the
        // layout flags stay set.
        assertEquals(0x2500, screen.getWindow().getDecorView().getSystemUiVisibility());
        screen.setLightStatusBar(false);
        assertEquals(0x500, screen.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void fragmentBuildsItsViewInInitData() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        Page page = new Page();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Once the fragment is attached, its root view and getView are the same object.
        assertSame(page.getRootView(), page.getView());
        // Fragment lookups search the fragment's own view, which sits inside the activity's
        // content.
        assertSame(screen.findViewById(R.id.dialog_title), page.findViewById(R.id.dialog_title));
        screen.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        // After removal the fragment has no view, and lookups give null instead of throwing.
        assertNull(page.findViewById(R.id.dialog_title));
        // getAppContext gives the application, not the activity.
        assertSame(RuntimeEnvironment.getApplication(), page.getAppContext());
    }

    @Test
    public void resourceUtilFindsByNameOrGivesZero() {
        assertEquals(R.id.toolbar, ResourceUtil.getViewId(RuntimeEnvironment.getApplication(), "toolbar"));
        // An unknown name gives 0 rather than throwing.
        assertEquals(0, ResourceUtil.getViewId(RuntimeEnvironment.getApplication(), "missing"));
    }
}
