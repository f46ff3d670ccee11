/*
 * The page argument is ignored; showTask ignores its key and leaves the task state unchanged.
 */
package qfq.sdk.manager;

import android.app.Activity;
import android.widget.Toast;

import vip.qufenqian.sdk.page.event.QFQX5Event;

/**
 * Stand-in for the SDK's reward tasks: a task shows its award as a toast and becomes the current
 * task, finished at once, as there is no video to watch.
 */
public class RewardTaskManager {
    private final Activity activity;
    private String taskKey = "";
    private boolean taskFinished;

    public RewardTaskManager(QFQX5Event event, String page) {
        activity = event.activity;
    }

    public void showAwardTask(String key, String title, int coin, int multiple, String sense, String positionClick) {
        show(title + coin);
        taskKey = key;
        taskFinished = true;
    }

    public void showTask(String key, Object value) {
        show(String.valueOf(value));
    }

    public String getTaskKey() {
        return taskKey;
    }

    public boolean isTaskFinished() {
        return taskFinished;
    }

    public void clearTask() {
        taskKey = "";
        taskFinished = false;
    }

    private void show(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
