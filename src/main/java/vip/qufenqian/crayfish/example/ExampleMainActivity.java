/*
 * Shows the main layout with a toolbar titled with the app name and places one ExamplePage in its
 * content container.
 */
package vip.qufenqian.crayfish.example;

import android.os.Bundle;

import androidx.annotation.Nullable;

import vip.qfq.common.R;
import vip.qufenqian.crayfish.function.base_abstract.BaseMainActivity;

/** Example main screen: the toolbar and one reward page. */
public class ExampleMainActivity extends BaseMainActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_main);
        setupToolbar(getString(R.string.app_name), null, 0, false, 0);
        // Only on a fresh start: after recreation the fragment manager restores the page itself,
        // so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.example_content, new ExamplePage()).commit();
        }
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }
}
