/*
 * Drives the example app through a first launch under Robolectric and prints the visible texts and
 * new toasts of each screen: the privacy page, the permission answer, the splash, the main screen,
 * a time award request, and a pause and resume. The server must be started at the same URL that
 * ApiClient reads. The simulated main looper is moved by hand, so posted work, the splash timer
 * and network callbacks run in a known order.
 */
package vip.qufenqian.crayfish.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import server.AppServer;
import vip.qfq.common.R;
import vip.qufenqian.crayfish.function.base_abstract.AppTest;
import vip.qufenqian.crayfish.function.other.PrivacyActivity;

/**
 * Runs the example app with the server stand-in and prints what each screen shows while it plays
 * a new user. Not part of the test run: mvn -q test -Dtest=ExampleRun
 */
public class ExampleRun extends AppTest {
    /**
     * Index of the first toast not yet printed; show advances it so each toast prints once, and
     * waitUntil compares against it to spot a new one.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        AppServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
        ExampleLauncherActivity launcher = Robolectric.buildActivity(ExampleLauncherActivity.class).setup().get();
        ShadowActivity android = shadowOf(launcher);

        // With no agreement stored, the launcher opens the privacy page for a result; the test
        // builds that activity itself and hands the result back.
        Intent privacyIntent = android.getNextStartedActivityForResult().intent;
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, privacyIntent).setup().get();
        show("Privacy page", privacy);
        System.out.println("> taps 同意");
        privacy.findViewById(R.id.privacy_agree).performClick();
        // The result code is not passed between activities on its own here, so it is delivered to
        // the launcher by hand.
        android.receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), null);

        String[] permissions = android.getLastRequestedPermission().requestedPermissions;
        System.out.println("> allows " + Arrays.toString(permissions));
        shadowOf(launcher.getApplication()).grantPermissions(permissions);
        // new int[n] holds only zeros, and 0 is PERMISSION_GRANTED, so every permission asked for
        // is reported as granted, matching the grant just made.
        launcher.onRequestPermissionsResult(android.getLastRequestedPermission().requestCode, permissions, new int[permissions.length]);
        // Runs what the launcher posted after the grant, so the splash is on screen before it is
        // printed.
        shadowOf(getMainLooper()).idle();
        show("Splash", launcher);

        System.out.println("> waits for the ad to close");
        // Moves the simulated clock four seconds, past the point where the splash closes, which
        // LauncherTest finds after three.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The intent the launcher started in onSplashFinished is used to build the main screen.
        ActivityController<ExampleMainActivity> main = Robolectric.buildActivity(ExampleMainActivity.class, android.getNextStartedActivity()).setup();
        show("Main screen", main.get());

        System.out.println("> taps 领取奖励");
        main.get().findViewById(R.id.example_button).performClick();
        // The award answer arrives on a network thread and is then posted to the main looper, so
        // the test polls until a new toast shows the request has ended.
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        show("Main screen", main.get());

        System.out.println("> leaves the page for the award task and comes back");
        // Pausing and resuming turns BaseMainActivity.isShowing off and on again, as returning
        // from another screen would.
        main.pause().resume();
        show("Main screen", main.get());
        AppServer.stop();
    }

    private void show(String screen, Activity activity) throws ReflectiveOperationException {
        StringBuilder texts = new StringBuilder("[" + screen + "]");
        collect(activity.getWindow().getDecorView(), texts);
        // ShadowToast keeps the text in a private field, so it is read by reflection.
        Field text = ShadowToast.class.getDeclaredField("text");
        text.setAccessible(true);
        List<Toast> shown = shadowOf(activity.getApplication()).getShownToasts();
        // Starts from the field's current value, so only toasts shown since the previous call are
        // appended.
        for (; toasts < shown.size(); toasts++) {
            texts.append("\n  toast: ").append(text.get(Shadow.extract(shown.get(toasts))));
        }
        System.out.println(texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        // The instanceof test in the loop condition stops at once for a view that is not a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
