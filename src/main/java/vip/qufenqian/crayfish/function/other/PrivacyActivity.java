/*
 * Shows the privacy agreement full-screen to a launcher that waits for its result. Agreeing stores
 * the flag through PrivacyUtil before finishing, so a later launch skips this page, while refusing
 * stores nothing.
 */
package vip.qufenqian.crayfish.function.other;

import android.os.Bundle;

import androidx.annotation.Nullable;

import vip.qfq.common.R;
import vip.qufenqian.crayfish.function.base_abstract.BaseFullScreenActivity;
import vip.qufenqian.crayfish.util.PrivacyUtil;

/** The privacy agreement: agreeing stores it and returns RESULT_OK, refusing returns RESULT_CANCELED. */
public class PrivacyActivity extends BaseFullScreenActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        setupToolbar(getString(R.string.privacy_title), null, 0, false, 0);
        findViewById(R.id.privacy_agree).setOnClickListener(v -> {
            PrivacyUtil.setAgreed(getApplicationContext());
            // The result is set before finish, so the launcher receives it when this page closes.
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.privacy_refuse).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
