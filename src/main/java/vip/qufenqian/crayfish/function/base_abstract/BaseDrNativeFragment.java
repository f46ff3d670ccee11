/*
 * Base for native pages that pay rewards. initData inflates the subclass layout, creates the Gson,
 * X5 event, reward manager, pending-reward map and handler, runs initSwipeLayout and initViews,
 * and registers with EventBus. Rewards flow in two steps. First, requestTimeAward signs and sends
 * a request and, when the reply allows a multiple, stores a PostMultipleDoModel under a task key.
 * Then, when the page resumes after the reward task, onResume removes that entry and reports it
 * through onMultipleAwardReady and onTaskResult. Refresh and coin-change events drive
 * onDataRefresh and updateUi, and onDestroy unregisters.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import network.ApiClient;
import network.ContextHolder;

import qfq.sdk.callback.MultipleCallback;
import qfq.sdk.event.RefreshEvent;
import qfq.sdk.manager.RewardTaskManager;
import qfq.sdk.manager.ServiceManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import vip.qufenqian.crayfish.constant.CoinChangeEvent;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.index.TimeAwardInfo;
import vip.qufenqian.crayfish.entities.qfq.PostMultipleDoModel;
import vip.qufenqian.crayfish.entities.reward.MultipleModel;
import vip.qufenqian.crayfish.util.BaseCallback;
import vip.qufenqian.crayfish.util.ExtUtil;
import vip.qufenqian.crayfish.util.ResourceUtil;
import vip.qufenqian.crayfish.util.ToastUtil;
import vip.qufenqian.sdk.page.event.QFQX5Event;
import vip.qufenqian.sdk.page.utils.QFQSortUtil;

public abstract class BaseDrNativeFragment extends BaseFragment {
    protected SwipeRefreshLayout swipeLayout;
    protected RewardTaskManager rewardManager;
    /**
     * Keyed by reward task key. An entry is added only when a time award can be multiplied, and it
     * is removed on the next resume that finds that key, whether or not the task finished.
     */
    protected HashMap<String, PostMultipleDoModel> pendingRewards;

    protected QFQX5Event x5Event;
    protected Gson gson;
    public Handler handler;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Uses the inflater that BaseFragment.onCreateView stores just before calling initData, so
        // the root set here is the view that onCreateView returns.
        inflateLayout(getLayoutId());
        gson = new Gson();
        x5Event = new QFQX5Event(getActivity());

        // The manager is tagged with the concrete subclass name.
        rewardManager = new RewardTaskManager(x5Event, getClass().getName());
        pendingRewards = new HashMap<>();
        handler = new Handler();

        // initViews runs after initSwipeLayout so that subclasses can use swipeLayout.
        // Registration comes last because a sticky RefreshEvent is delivered at registration, and
        // its onDataRefresh then finds the views already in place.
        initSwipeLayout();
        initViews();
        EventBus.getDefault().register(this);
    }

    public abstract int getLayoutId();

    protected void initSwipeLayout() {
        // The swipe layout is optional; with no view named swipeLayout the field stays null. It
        // starts disabled, and a pull calls this fragment's onRefresh.
        if (ResourceUtil.getViewId(getActivity(), "swipeLayout") != 0) {
            swipeLayout = (SwipeRefreshLayout) findViewById(ResourceUtil.getViewId(getActivity(), "swipeLayout"));
            swipeLayout.setEnabled(false);
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
        }
    }

    /**
     * Requires swipeLayout to be non-null. Pulling is first enabled here, so the gesture is
     * unavailable until a subclass finishes its first load.
     */
    protected void finishRefresh() {
        swipeLayout.setEnabled(true);
        swipeLayout.setRefreshing(false);
    }

    public abstract void initViews();

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        // Only events marked needRefresh trigger a reload. Because the event is sticky, it stays
        // in the bus and reaches later registrations too.
        if (event != null && event.needRefresh) {
            onDataRefresh();
        }
    }

    public abstract void onDataRefresh();

    @Override
    public void onResume() {
        super.onResume();

        // Pending tasks are settled only while BaseMainActivity reports it is showing. Otherwise
        // the task stays in the manager for a later resume, but updateUi still runs.
        if (BaseMainActivity.isShowing) {
            // Without a reward manager the key is empty and the whole block is skipped.
            String taskId = rewardManager != null ? rewardManager.getTaskKey() : "";

            if (!TextUtils.isEmpty(taskId)) {
                // The result is captured first; then the task and its pending entry are discarded,
                // so the same task is not reported again on a later resume.
                boolean taskFinish = rewardManager.isTaskFinished();
                rewardManager.clearTask();

                PostMultipleDoModel postDoModel = pendingRewards.get(taskId);
                pendingRewards.remove(taskId);

                if (taskFinish) {
                    if (postDoModel != null) {
                        // Only task_time_award has a follow-up. For a finished task with a stored
                        // entry, code 7 and multiple 3 become onMultipleAwardReady(7, 3).
                        switch (taskId) {
                            case "task_time_award":
                                onMultipleAwardReady(postDoModel.requestCode, postDoModel.multiple);
                                break;
                        }
                    }
                }

                // Called for every task key found, finished or not, with a null model when nothing
                // was pending.
                onTaskResult(taskId, taskFinish, postDoModel);
            }
        }
        updateUi();
    }

    public abstract void onTaskResult(String taskId, boolean taskFinish, PostMultipleDoModel postDoModel);

    protected abstract void updateUi();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CoinChangeEvent event) {
        updateUi();

        // A popup appears only for a positive amount, and only while BaseMainActivity both wants
        // one and is showing. The static flag is cleared first, so one event shows a single popup
        // even when several fragments receive it.
        if (event.getCoin() > 0) {
            if (rewardManager == null) return;
            if (BaseMainActivity.needShowCoinChange) {
                if (BaseMainActivity.isShowing) {
                    BaseMainActivity.needShowCoinChange = false;
                    rewardManager.showTask("task_show_coin_change", event.getCoin());
                }
            }
        }
    }

    /**
     * @param type 请求类型
     */
    protected void requestTimeAward(final int type, final String sense, final String positionClick) {
        // The payload holds only type; it is passed through x5Event.sign and flattened to a map.
        // After a JSON error the map may be empty or partial, and the request is still sent.
        HashMap<String, String> param = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            param.putAll(QFQSortUtil.toMap(new JSONObject(x5Event.sign(jsonObject.toString()))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().getApi().getTimeAward(param).enqueue(new BaseCallback<DrBaseDataModel<TimeAwardInfo>>() {
            @Override
            protected void onResponseFailed(Response<DrBaseDataModel<TimeAwardInfo>> response) {
                super.onResponseFailed(response);
            }

            @Override
            protected void onResponseSuccess(Response<DrBaseDataModel<TimeAwardInfo>> response) {
                if (response.body() == null)
                    return;
                TimeAwardInfo model = response.body().model;
                // A reply counts only with status 0 and a model. The server message is toasted for
                // any non-null body, whether the reply succeeded or not.
                if (response.body().status == 0 && model != null) {
                    // A true result shows the award popup. A positive multiple also records the
                    // task_time_award entry that onResume later completes.
                    if (model.result) {
                        //--------------- 可多倍 ---------------//
                        int multiple = model.multiple;
                        if (multiple > 0) {
                            //设置可翻倍
                            pendingRewards.put("task_time_award", new PostMultipleDoModel(model.code, multiple));
                        }

                        rewardManager.showAwardTask("task_time_award", "恭喜获得", model.coin, model.multiple, sense, positionClick);
                    }
                    // Runs for every accepted reply, whatever result says, passing the model's
                    // second value.
                    onMultipleAwardReady(type, model.second);
                    ExtUtil.handle(model.ext);
                }
                ToastUtil.show(getAppContext(), response.body().message);
            }


            @Override
            public void onFailure(Call<DrBaseDataModel<TimeAwardInfo>> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    protected abstract void onMultipleAwardReady(int type, long second);

    /**
     * 请求翻倍奖励
     */
    protected void requestMultipleAward(final String code, final int multiple) {
        ServiceManager.getRewardService().doMultiple(ContextHolder.get(), code, multiple, new MultipleCallback() {
            @Override
            public void onSuccess(MultipleModel model) {
                if (model == null) return;
                // The shown amount adds money divided by multiple; for example, money 300 with
                // multiple 3 shows 300 + 100 = 400.
                rewardManager.showTask("task_domultiple_toast_money_award", model.money + model.money / multiple);
                ExtUtil.handle(model.ext);
            }

            @Override
            public void onError(String reason) {
                // A failure only toasts the reason, and no popup is shown.
                ToastUtil.show(getAppContext(), reason);
            }
        });
    }
}
