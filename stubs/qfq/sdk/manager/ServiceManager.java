/*
 * Counts go to the qfq_stat preferences; doMultiple answers at once, paying the settled coin times
 * AppServer.MULTIPLE and ignoring its multiple argument.
 */
package qfq.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import qfq.sdk.callback.MultipleCallback;
import server.AppServer;
import vip.qufenqian.crayfish.entities.reward.MultipleModel;

/**
 * Stand-in for the SDK's services: a stat service that counts events in the app's preferences, and
 * a reward service that settles, once each, the award codes that the server stand-in issued.
 */
public class ServiceManager {
    private static final StatService STAT_SERVICE = new StatService();
    private static final RewardService REWARD_SERVICE = new RewardService();

    public static StatService getStatService() {
        return STAT_SERVICE;
    }

    public static RewardService getRewardService() {
        return REWARD_SERVICE;
    }

    public static class StatService {
        public void count(Context context, String event) {
            SharedPreferences prefs = context.getSharedPreferences("qfq_stat", Context.MODE_PRIVATE);
            prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).apply();
        }
    }

    public static class RewardService {
        public void doMultiple(Context context, String code, int multiple, MultipleCallback callback) {
            Integer coin = AppServer.settle(code);
            if (coin == null) {
                callback.onError("奖励不存在或已领取");
                return;
            }
            int money = coin * AppServer.MULTIPLE;
            JsonObject ext = new JsonObject();
            ext.addProperty("coinChange", money);
            callback.onSuccess(new MultipleModel(money, ext));
        }
    }
}
