/*
 * Each init call registers another subscriber; the InitEvent's initInfo is never read.
 */
package qfq.sdk.manager;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import qfq.sdk.event.InitEvent;
import qfq.sdk.event.PrivacyEvent;
import vip.qufenqian.crayfish.util.PrivacyUtil;

/** Stand-in for the SDK's start: it answers each InitEvent with a PrivacyEvent of the stored agreement. */
public class InitManager {
    private final Context context;

    private InitManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        EventBus.getDefault().register(new InitManager(context.getApplicationContext()));
    }

    @Subscribe
    public void onInit(InitEvent event) {
        EventBus.getDefault().post(new PrivacyEvent(PrivacyUtil.isAgreed(context)));
    }
}
