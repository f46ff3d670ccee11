/*
 * Exercises BaseLauncherActivity through a Launcher subclass that records which hooks ran, using
 * Robolectric's simulated permissions, dialogs and main looper. The tests cover the privacy gate
 * and its result, the permission request and each TPermissionType outcome with its dialog, the
 * splash that loads once and closes after a few seconds, the retry after a refused privacy event,
 * and the window set-up on start. Helpers store the agreement, answer the last permission request
 * and click dialog buttons. Robolectric gives each test fresh preferences, and AppTest gives each
 * a fresh EventBus.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vip.qufenqian.crayfish.permission.PermissionManager.TPermissionType.*;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qfq.sdk.event.PrivacyEvent;
import vip.qfq.common.R;
import vip.qufenqian.crayfish.function.other.PrivacyActivity;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.permission.PermissionTarget;
import vip.qufenqian.crayfish.util.PrivacyUtil;

public class LauncherTest extends AppTest {
    private static final String STORAGE = PermissionManager.TPermission.STORAGE.stringValue();
    private static final String PHONE = PermissionManager.TPermission.PHONE_STATE.stringValue();
    private static final String LOCATION = PermissionManager.TPermission.LOCATION.stringValue();

    /**
     * Records hook calls in order so tests can check which ran and how often; retryLoad does
     * nothing, so any status text after a retry comes from the base class.
     */
    public static class Launcher extends BaseLauncherActivity {
        final List<String> calls = new ArrayList<>();

        protected void retryLoad(int type) {
        }

        protected void onLoadStart() {
            calls.add("load");
        }

        protected void onInitReady() {
            calls.add("ready");
        }

        protected void onSplashFinished() {
            calls.add("finished");
        }
    }

    /**
     * Storing the agreement first makes the launcher skip the privacy page and go straight to the
     * permission request.
     */
    private static Launcher launch(boolean agreed) {
        if (agreed) {
            PrivacyUtil.setAgreed(RuntimeEnvironment.getApplication());
        }
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    /**
     * Replies to the most recent request with the same permission array and the given results,
     * then runs whatever the launcher posted in reply.
     */
    private static void answer(Launcher launcher, int... results) {
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        // Results here use 0 for granted and -1 for denied, the values of PERMISSION_GRANTED and
        // PERMISSION_DENIED.
        launcher.onRequestPermissionsResult(PermissionManager.REQUEST_CODE, asked, results);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Sets whether the system would still explain each permission; false makes handleResult treat
     * any denial as final.
     */
    private static void rationale(boolean show) {
        for (String permission : new String[]{STORAGE, PHONE, LOCATION}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    /**
     * Clicks a button in the newest dialog, which in these tests is the permission dialog.
     */
    private static void tapDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void privacyGateRefusesOrAgrees() {
        Launcher refused = launch(false);
        // Without a stored agreement, the first thing the launcher starts for a result is the
        // privacy page.
        ShadowActivity.IntentForResult privacy = shadowOf(refused).getNextStartedActivityForResult();
        assertEquals(PrivacyActivity.class.getName(), privacy.intent.getComponent().getClassName());
        assertEquals(10010, privacy.requestCode);
        Activity page = Robolectric.buildActivity(PrivacyActivity.class, privacy.intent).setup().get();
        page.findViewById(R.id.privacy_refuse).performClick();
        // The refusal is delivered by hand; the launcher finishes and nothing is stored.
        shadowOf(refused).receiveResult(privacy.intent, shadowOf(page).getResultCode(), null);
        assertTrue(refused.isFinishing());
        assertFalse(PrivacyUtil.isAgreed(page));

        // The second launcher's page is built from the intent recorded for the first, since both
        // start the same page.
        Launcher agreed = launch(false);
        page = Robolectric.buildActivity(PrivacyActivity.class, privacy.intent).setup().get();
        assertEquals(page.getString(R.string.privacy_title), ((TextView) page.findViewById(R.id.toolbar_title)).getText());
        page.findViewById(R.id.privacy_agree).performClick();
        shadowOf(agreed).receiveResult(privacy.intent, shadowOf(page).getResultCode(), null);
        assertTrue(PrivacyUtil.isAgreed(page));
        assertFalse(agreed.isFinishing());
        // After agreeing, the launcher asks for storage and phone state only, without location.
        assertEquals(Arrays.asList(STORAGE, PHONE), Arrays.asList(shadowOf(agreed).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void grantLoadsSplashOnceAndAdCloseFinishesIt() {
        Launcher launcher = launch(true);
        // With the agreement stored, the first request for a result is the permission request.
        assertEquals(PermissionManager.REQUEST_CODE, shadowOf(launcher).getNextStartedActivityForResult().requestCode);
        // Granting in the simulated app as well keeps later checks of the held permissions in line
        // with the answer below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE, PHONE);
        answer(launcher, 0, 0);
        ViewGroup container = launcher.findViewById(R.id.splash_container);
        // The splash puts a text view into splash_container and shows splash_bottom.
        assertEquals("AD", ((TextView) container.getChildAt(0)).getText());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.splash_bottom).getVisibility());
        // After the privacy event the hooks have run load and then ready, once each.
        EventBus.getDefault().post(new PrivacyEvent(true));
        assertEquals(Arrays.asList("load", "ready"), launcher.calls);

        // Three simulated seconds close the splash: the container is hidden and emptied, and
        // onSplashFinished runs once.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("load", "ready", "finished"), launcher.calls);
        // A destroyed launcher must no longer be registered on EventBus, so later events cannot
        // reach it.
        Launcher gone = Robolectric.buildActivity(Launcher.class).setup().destroy().get();
        assertFalse(EventBus.getDefault().isRegistered(gone));
    }

    @Test
    public void denialShowsPermissionDialog() {
        Launcher launcher = launch(true);
        // The rationale is still allowed, so a denial is not final and the dialog offers to ask
        // again.
        rationale(true);
        // Storage denied and phone granted: handleResult gives ONLY_STORAGE_DENIED and the
        // launcher shows its permission dialog.
        answer(launcher, -1, 0);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals("Crayfish权限设置", title.getText());
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm);
        assertEquals("授权", confirm.getText());
        // Confirming asks again, now with location as well, the same list that
        // requestAllPermissions builds.
        tapDialog(R.id.dialog_confirm);
        assertEquals(Arrays.asList(STORAGE, PHONE, LOCATION), Arrays.asList(shadowOf(launcher).getLastRequestedPermission().requestedPermissions));

        rationale(false);
        // Three results for the three permissions just asked; with the rationale off, the first
        // denial gives DENIED_TO_SETTING.
        answer(launcher, -1, -1, -1);
        // The dialog is reused: the confirm view read earlier now shows the settings wording.
        assertEquals("前往设置", confirm.getText());
        tapDialog(R.id.dialog_confirm);
        // Confirming now opens the app's details page in system settings, addressed by a package
        // URI, and finishes the launcher.
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:vip.qfq.common", settings.getDataString());
        assertTrue(launcher.isFinishing());

        Launcher cancelled = launch(true);
        rationale(true);
        // Phone state alone denied; cancelling the dialog finishes the launcher.
        answer(cancelled, 0, -1);
        tapDialog(R.id.dialog_cancel);
        assertTrue(cancelled.isFinishing());
        // None of the denial paths reached the load hooks.
        assertTrue(launcher.calls.isEmpty());
    }

    @Test
    public void handleResultTellsWhichPermissionIsDenied() {
        PermissionTarget target = PermissionTarget.of(launch(true));
        String[] all = {STORAGE, PHONE, LOCATION};
        rationale(true);
        // Both required permissions denied gives DENIED; storage or phone alone gives its ONLY
        // value; location alone denied still gives GRANTED, because it sets neither flag.
        assertEquals(DENIED, PermissionManager.handleResult(target, 1, all, new int[]{-1, -1, 0}));
        assertEquals(ONLY_STORAGE_DENIED, PermissionManager.handleResult(target, 1, all, new int[]{-1, 0, 0}));
        assertEquals(ONLY_POHONE_STATE_DENIED, PermissionManager.handleResult(target, 1, all, new int[]{0, -1, 0}));
        assertEquals(GRANTED, PermissionManager.handleResult(target, 1, all, new int[]{0, 0, -1}));
        // Trace: storage and phone are denied but still explainable and only set their flags;
        // location is then denied and no longer explainable, so the loop returns
        // DENIED_TO_SETTING.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, false);
        assertEquals(DENIED_TO_SETTING, PermissionManager.handleResult(target, 1, all, new int[]{-1, -1, -1}));
    }

    @Test
    public void refusedPrivacyShowsErrorAndOneTapRetries() {
        Launcher launcher = launch(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE, PHONE);
        // The refusal arrives as an event without any permission answer; the status shows the
        // failure and the root view becomes tappable.
        EventBus.getDefault().post(new PrivacyEvent(false));
        TextView status = launcher.findViewById(R.id.statusTv);
        assertEquals("加载失败（-2），点击重试", status.getText());

        // One tap retries: the status shows the init text, load and ready run, and the click
        // listener is removed so a second tap does nothing.
        launcher.findViewById(R.id.root).performClick();
        assertEquals("正在初始化...", status.getText());
        assertEquals(Arrays.asList("load", "ready"), launcher.calls);
        assertFalse(launcher.findViewById(R.id.root).hasOnClickListeners());
    }

    @Test
    public void keysSystemBarsCutoutAndWelcomeCount() {
        Launcher launcher = launch(true);
        // Back and home are both consumed by the launcher, so neither leaves it.
        assertTrue(launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
        assertTrue(launcher.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(0, KeyEvent.KEYCODE_HOME)));
        View decor = launcher.getWindow().getDecorView();
        shadowOf(getMainLooper()).idle();
        assertEquals(0x404, decor.getSystemUiVisibility());
        // Clearing the flags and reporting the change must bring the same flags back within 1.5
        // simulated seconds.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0x404, decor.getSystemUiVisibility());

        launcher.getWindow().setAttributes(launcher.getWindow().getAttributes());
        // The launcher lays its window out into the short edges of a display cutout.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, launcher.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // Each start adds to welcomeCount in the qfq_stat preferences, so one launch gives 1.
        assertEquals(1, launcher.getSharedPreferences("qfq_stat", 0).getInt("welcomeCount", 0));

        ActivityController<Launcher> second = Robolectric.buildActivity(Launcher.class);
        // A launcher that is not its task's root finishes right away during setup.
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.setup().get().isFinishing());
    }
}
