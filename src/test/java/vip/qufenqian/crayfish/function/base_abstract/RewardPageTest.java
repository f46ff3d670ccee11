package vip.qufenqian.crayfish.function.base_abstract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qfq.sdk.event.RefreshEvent;
import server.AppServer;
import vip.qfq.common.R;
import vip.qufenqian.crayfish.constant.CoinChangeEvent;
import vip.qufenqian.crayfish.entities.qfq.PostMultipleDoModel;

public class RewardPageTest extends AppTest {
    private static final String BASE_URL = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
    /**
     * Set only by fakeServer; it stays null in tests that use AppServer or no server.
     */
    private HttpServer fake;

    public static class Main extends BaseMainActivity {
        final Page page = new Page();

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.example_main);
            // commitNow adds the page at once, so the fragment and its view exist by the time
            // setup returns.
            getSupportFragmentManager().beginTransaction().add(R.id.example_content, page).commitNow();
        }

        protected boolean isHomeAsUpEnabled() {
            return false;
        }
    }

    public static class Page extends BaseDrNativeFragment {
        /**
         * Each callback appends one entry, in call order; onTaskResult writes the offer as code x
         * multiple, which is the form resumeSettlesPendingAwardOnce builds.
         */
        final List<String> calls = new ArrayList<>();

        public int getLayoutId() {
            return R.layout.example_page;
        }

        public void initViews() {
        }

        public void onDataRefresh() {
            calls.add("refresh");
        }

        public void onTaskResult(String taskId, boolean taskFinish, PostMultipleDoModel offer) {
            calls.add(taskId + " " + taskFinish + " " + offer.requestCode + "x" + offer.multiple);
        }

        protected void updateUi() {
            calls.add("ui");
        }

        protected void onMultipleAwardReady(int type, long second) {
            calls.add("ready " + type + " " + second);
        }
    }

    @After
    public void stopServers() {
        // stop does nothing when AppServer was never started, so every test can end here.
        AppServer.stop();
        if (fake != null) {
            fake.stop(0);
        }
    }

    private static ActivityController<Main> open() {
        // setup runs create, start and resume, so the page has been resumed before a test touches
        // it.
        return Robolectric.buildActivity(Main.class).setup();
    }

    /** Asks for the time award and waits for the answer, which always ends in a toast. */
    private static void award(Page page, int type) throws InterruptedException {
        // Cleared first, so the wait below ends on a toast from this request and not on one left
        // from before.
        ShadowToast.reset();
        page.requestTimeAward(type, "sense", "position");
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
    }

    private void fakeServer(int status, String body) throws IOException {
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(BASE_URL).getPort()), 0);
        fake.createContext("/", exchange -> {
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            // With an empty body the length is 0, which the JDK server takes as a chunked reply of
            // unknown length; close then ends it with no bytes.
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        fake.start();
    }

    @Test
    public void pageSetUpAndStickyRefresh() {
        // Posted sticky because the page is only created on the next line.
        EventBus.getDefault().postSticky(new RefreshEvent(true));
        Page page = open().get().page;
        assertTrue(page.calls.contains("refresh"));
        assertEquals(page.getView(), page.swipeLayout);
        assertFalse(page.swipeLayout.isEnabled());
        page.finishRefresh();
        assertTrue(page.swipeLayout.isEnabled());
    }

    @Test
    public void timeAwardGrantedThenRefused() throws Exception {
        AppServer.start(BASE_URL);
        Page page = open().get().page;
        // For type 1, AppServer grants 100 coins, multiple 2 and second 60, and issues a new code.
        award(page, 1);
        assertTrue(ShadowToast.showedToast("恭喜获得100"));
        assertTrue(ShadowToast.showedToast("100"));
        assertTrue(ShadowToast.showedToast("领取成功，获得100金币"));
        assertTrue(page.calls.contains("ready 1 60"));
        assertEquals(2, page.pendingRewards.get("task_time_award").multiple);
        assertEquals("task_time_award", page.rewardManager.getTaskKey());

        page.calls.clear();
        // The same type within INTERVAL is refused. The server rounds the time left up as (60000 -
        // elapsed + 999) / 1000, so it reports 60 until a full second has passed, then 59.
        award(page, 1);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().matches("请(60|59)秒后再来领取"));
        assertTrue(page.calls.get(0).matches("ready 1 (60|59)"));
    }

    @Test
    public void failuresTellTheUser() throws Exception {
        // No server is running here, so the first request cannot connect.
        Page page = open().get().page;
        award(page, 1);
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // From here on, every path returns 500 with an empty body.
        fakeServer(500, "");
        award(page, 1);
        assertEquals("请求失败（500）", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("ui"), page.calls);
    }

    @Test
    public void offerKeptOnlyForMultipleAboveZero() throws Exception {
        // A success body with multiple 0, code 7 and second 9.
        fakeServer(200, "{\"status\":0,\"message\":\"ok\",\"model\":{\"result\":true,\"coin\":5,\"multiple\":0,\"code\":7,\"second\":9}}");
        Page page = open().get().page;
        award(page, 1);
        assertTrue(ShadowToast.showedToast("恭喜获得5"));
        assertTrue(page.pendingRewards.isEmpty());
        // The ready callback still runs with the reply's second, even though no offer is kept.
        assertTrue(page.calls.contains("ready 1 9"));
    }

    @Test
    public void resumeSettlesPendingAwardOnce() throws Exception {
        AppServer.start(BASE_URL);
        ActivityController<Main> main = open();
        Page page = main.get().page;
        award(page, 1);
        // The code AppServer issued for this award; the expected callback strings are built from
        // it.
        int code = page.pendingRewards.get("task_time_award").requestCode;
        page.calls.clear();
        // RewardTaskManager marks a task finished as soon as it is shown, so this first resume
        // settles the kept offer.
        main.pause().resume();
        assertEquals(Arrays.asList("ready " + code + " 2", "task_time_award true " + code + "x2", "ui"), page.calls);
        page.calls.clear();
        // Nothing is pending any more, so a further resume only updates the UI.
        main.pause().resume();
        assertEquals(Arrays.asList("ui"), page.calls);

        // Type 2 is used because type 1 is still within its 60 second wait and would be refused
        // with no offer kept.
        award(page, 2);
        page.calls.clear();
        // This is a static flag; while it is false, onResume settles nothing and the task key
        // stays.
        BaseMainActivity.isShowing = false;
        page.onResume();
        assertEquals(Arrays.asList("ui"), page.calls);
        assertEquals("task_time_award", page.rewardManager.getTaskKey());
    }

    @Test
    public void multipleAwardSettlesOnce() throws Exception {
        AppServer.start(BASE_URL);
        Page page = open().get().page;
        award(page, 1);
        String code = String.valueOf(page.pendingRewards.get("task_time_award").requestCode);
        // RewardService settles the code and pays its coin times AppServer.MULTIPLE.
        page.requestMultipleAward(code, 2);
        assertTrue(ShadowToast.showedToast("300"));
        // AppServer.settle removed the code on the first call, so this call gets RewardService's
        // error.
        page.requestMultipleAward(code, 2);
        assertEquals("奖励不存在或已领取", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coinChangeShownOnceWhileMainShows() {
        Page page = open().get().page;
        page.calls.clear();
        ShadowToast.reset();
        // A static field, so it is set on the class and not on the open activity.
        BaseMainActivity.needShowCoinChange = true;
        EventBus.getDefault().post(new CoinChangeEvent(50));
        EventBus.getDefault().post(new CoinChangeEvent(50));
        assertEquals(Arrays.asList("ui", "ui"), page.calls);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("50", ShadowToast.getTextOfLatestToast());
    }
}
