/*
 * Turns an award's extra JSON into a coin-change notice: it sets the flag that BaseMainActivity
 * keeps and posts the value on the default EventBus for its subscribers.
 */
package vip.qufenqian.crayfish.util;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import vip.qufenqian.crayfish.constant.CoinChangeEvent;
import vip.qufenqian.crayfish.function.base_abstract.BaseMainActivity;

public class ExtUtil {
    /**
     * Handles the extra data of an award. A "coinChange" in it is posted as CoinChangeEvent and
     * marked to be shown once on the main page.
     */
    public static void handle(JsonObject ext) {
        if (ext == null || !ext.has("coinChange")) {
            return;
        }
        BaseMainActivity.needShowCoinChange = true;
        // getAsInt throws when coinChange is not a number, and by then the flag is already set.
        EventBus.getDefault().post(new CoinChangeEvent(ext.get("coinChange").getAsInt()));
    }
}
