/*
 * Fills in the hooks that BaseLauncherActivity calls while it starts the app. A load start writes
 * the status text, readiness needs nothing here, and the end of the splash opens
 * ExampleMainActivity and finishes the launcher so that back does not return to it.
 */
package vip.qufenqian.crayfish.example;

import android.content.Intent;
import android.widget.TextView;

import vip.qfq.common.R;
import vip.qufenqian.crayfish.function.base_abstract.BaseLauncherActivity;

/** Example launcher: shows the load state and opens the main screen when the splash ends. */
public class ExampleLauncherActivity extends BaseLauncherActivity {
    @Override
    protected void retryLoad(int type) {
        // A retry of any type starts over by showing the loading text again.
        onLoadStart();
    }

    @Override
    protected void onLoadStart() {
        ((TextView) findViewById(R.id.statusTv)).setText("正在加载...");
    }

    @Override
    protected void onInitReady() {
    }

    @Override
    protected void onSplashFinished() {
        startActivity(new Intent(this, ExampleMainActivity.class));
        finish();
    }
}
