/*
 * Shows the reward flow of BaseDrNativeFragment. Its button asks for the time award, a finished
 * task that brings an offer asks for the multiple award, and onMultipleAwardReady writes the award
 * type and its seconds into the text view. Refreshing has no data to load, so each refresh ends at
 * once.
 */
package vip.qufenqian.crayfish.example;

import android.widget.TextView;

import vip.qfq.common.R;
import vip.qufenqian.crayfish.entities.qfq.PostMultipleDoModel;
import vip.qufenqian.crayfish.function.base_abstract.BaseDrNativeFragment;

/** Example reward page: a button asks for the time award; a finished award task doubles it. */
public class ExamplePage extends BaseDrNativeFragment {
    private TextView text;

    @Override
    public int getLayoutId() {
        return R.layout.example_page;
    }

    @Override
    public void initViews() {
        // initViews must run before onMultipleAwardReady, because that method writes into this
        // view.
        text = (TextView) findViewById(R.id.example_text);
        findViewById(R.id.example_button).setOnClickListener(v -> requestTimeAward(1, "example", "button"));
        finishRefresh();
    }

    @Override
    public void onRefresh() {
        onDataRefresh();
    }

    @Override
    public void onDataRefresh() {
        finishRefresh();
    }

    @Override
    public void onTaskResult(String taskId, boolean taskFinish, PostMultipleDoModel postDoModel) {
        // Nothing is asked when the task did not finish or came without an offer.
        if (taskFinish && postDoModel != null) {
            requestMultipleAward(String.valueOf(postDoModel.requestCode), postDoModel.multiple);
        }
    }

    @Override
    protected void updateUi() {
    }

    @Override
    protected void onMultipleAwardReady(int type, long second) {
        text.setText("奖励 " + type + "：" + second);
    }
}
