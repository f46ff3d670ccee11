/*
 * Launch screen that holds startup until privacy consent and permissions are in place, then shows
 * a splash ad. onCreate closes duplicate launches, then either opens PrivacyActivity for a result
 * or calls checkPermissionAndLoad directly. That method starts the splash ad and the subclass
 * hooks onLoadStart and onInitReady once, under a lock, when permissions are present and a
 * PrivacyEvent has set privacyAgreed. Denied permissions lead to a dialog that asks again or opens
 * the system settings, and a granted storage or phone permission posts an InitEvent. Meanwhile the
 * window is kept full screen and, on API 28 and above, extends into the display cutout.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import qfq.sdk.callback.AdCallback;
import qfq.sdk.event.InitEvent;
import qfq.sdk.event.PrivacyEvent;
import qfq.sdk.manager.AdManager;
import qfq.sdk.manager.ServiceManager;
import qfq.sdk.util.CutoutHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vip.qfq.common.R;
import vip.qufenqian.crayfish.function.other.PrivacyActivity;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.permission.PermissionTarget;
import vip.qufenqian.crayfish.util.PrivacyUtil;
import vip.qufenqian.crayfish.util.ResourceUtil;
import vip.qufenqian.crayfish.util.SystemUtil;
import vip.qufenqian.crayfish.view.MyDialog;

public abstract class BaseLauncherActivity extends BaseFullScreenActivity {
    /**
     * Set only by a PrivacyEvent, so checkPermissionAndLoad cannot start the splash before that
     * event arrives, even when consent is already stored.
     */
    private boolean privacyAgreed = false;
    /**
     * splashStarted makes the splash start only once; needSettingPermission switches the dialog to
     * the system settings screen.
     */
    private boolean splashStarted = false, needSettingPermission = false;
    private MyDialog permissionDialog;

    protected Handler handler;
    protected boolean splashAdShown;
    private View rootView;

    /**
     * -1 means not yet known. lastCutoutMode remembers the mode already applied, and cutoutState
     * stays -1 until the root view has run its posted task.
     */
    private int lastCutoutMode = -1;
    private int cutoutState = -1;
    /**
     * Guards the check-and-set of splashStarted in checkPermissionAndLoad.
     */
    private Object lock = new Object();
    private FrameLayout splashContainer = null;
    private ImageView splashBottom = null;
    protected WeakReference<AppCompatActivity> activityRef;

    private void initSystemUi() {
        // Posted to the root view so the cutout state is read after attachment; applyCutoutMode
        // returns early until then.
        rootView.post(() -> cutoutState = CutoutHelper.getInstance().getCutoutState(this));

        //系统栏重新显示时再次隐藏
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // When the bars become visible again, they are hidden after 1.5 seconds.
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                delayHideSystemUi(1500L);
            }
        });
    }

    /**
     * 请求所需权限并加载闪屏
     */
    private void checkPermissionAndLoad() {
        // Without the required permissions the splash is skipped, and only the request below runs.
        if (PermissionManager.hasRequiredPermissions(getApplicationContext())) {
            synchronized (lock) {  //防止开启多个线程执行
                if (!splashStarted && privacyAgreed) {  //防止splash广告多次展示
                    splashStarted = true;

                    int splashContainerId = ResourceUtil.getViewId(getApplicationContext(), "splash_container");
                    int splashBottomId = ResourceUtil.getViewId(getApplicationContext(), "splash_bottom");
                    // Both views are optional and found by name. Without splash_container no ad
                    // loads, but onLoadStart and onInitReady still run.
                    if (splashContainerId != 0) {
                        splashContainer = findViewById(splashContainerId);
                    }
                    if (splashBottomId != 0) {
                        splashBottom = findViewById(splashBottomId);
                    }
                    if (splashContainer != null) {
                        AdManager.loadAd(activityRef.get(), "splash", splashContainer, new AdCallback() {
                            @Override
                            public void onAdClose() {
                                // onSplashFinished is called on every close; the GONE check only
                                // skips the fade when the container is already hidden.
                                splashAdShown = true;
                                if (splashContainer.getVisibility() != View.GONE) {
                                    Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.default_ad_view_fade_out);
                                    splashContainer.startAnimation(fadeOut);
                                    splashContainer.setVisibility(View.GONE);
                                    splashContainer.removeAllViews();
                                    if (splashBottom != null) {
                                        splashBottom.startAnimation(fadeOut);
                                        splashBottom.setVisibility(View.GONE);
                                    }
                                }

                                onSplashFinished();
                            }

                            @Override
                            public void onAdShow() {
                                // The bottom strip appears together with the ad and gets the
                                // splash_bottom drawable when one exists.
                                if (splashBottom != null) {
                                    splashBottom.setVisibility(View.VISIBLE);
                                    int drawable = ResourceUtil.getDrawableId(getApplicationContext(), "splash_bottom");
                                    if (drawable != 0) {
                                        splashBottom.setBackgroundResource(drawable);
                                    }
                                }
                            }
                        });
                    }

                    // Called right after the ad load is started, without waiting for the ad to
                    // show or close.
                    onLoadStart();
                    onInitReady();
                }
            }
        }

        // Runs on every call, even after the splash has started. Registering here is what lets a
        // later PrivacyEvent reach onMessageEvent; the check keeps it to one registration.
        PermissionManager.requestPermissions(PermissionTarget.of(activityRef.get()), getRequiredPermissions());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void showPermissionDialog() {
        // Built once and reused; only the button text is refreshed on each show.
        if (permissionDialog == null) {
            permissionDialog = new MyDialog(this, ResourceUtil.getLayoutId(getApplicationContext(), "dialog_layout"), android.R.style.Theme_Translucent_NoTitleBar);
            int appnameRes = ResourceUtil.getStringId(getApplicationContext(), "app_name");
            String title = "权限设置";
            // The app name is put in front of the title when that string resource exists.
            if (appnameRes != 0)
                title = getResources().getString(appnameRes) + title;
            permissionDialog.setTitleText(title);
            permissionDialog.setMessageText("需要获取存储空间，电话权限以及地理位置权限，以确保良好的体验和个性化推荐。");
            permissionDialog.setOnDialogButtonsClickedListener(new MyDialog.OnDialogButtonsClickedListener() {
                @Override
                public void onConfirmClicked() {
                    // After DENIED_TO_SETTING the user is sent to this app's settings page and the
                    // launcher closes; otherwise all permissions are requested again. Cancel
                    // always closes the launcher.
                    if (needSettingPermission) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        finish();
                    } else {
                        PermissionManager.requestAllPermissions(PermissionTarget.of(BaseLauncherActivity.this));
                    }
                }

                @Override
                public void onCancelClicked() {
                    finish();
                }
            });
            // Not cancelable, so the user has to press one of the two buttons.
            permissionDialog.setCancelable(false);
        }

        String buttonText = needSettingPermission ? "前往设置" : "授权";
        permissionDialog.setRedButtonText(buttonText);
        permissionDialog.show();
    }

    @LayoutRes
    public int getLayoutId() {
        return R.layout.default_activity_splash;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10010 matches the PrivacyActivity request made in onCreate. RESULT_OK continues to the
        // permission check; any other result closes the launcher.
        if (requestCode == 10010) {
            if (resultCode == RESULT_OK) {
                //同意隐私协议
                checkPermissionAndLoad();

            } else {
                //未同意隐私协议
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // A launch into an existing task only closes this instance. handler stays null, so the
        // delayHideSystemUi call in onResume does nothing.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        handler = new Handler();
        activityRef = new WeakReference<>(this);

        // Counted before the privacy check, so every launch that is not a duplicate is recorded.
        ServiceManager.getStatService().count(getApplicationContext(), "welcomeCount");

        rootView = findViewById(R.id.root);
        initSystemUi();

        //未同意隐私协议时打开隐私协议页，否则直接加载
        if (!PrivacyUtil.isAgreed(getApplicationContext())) {
            // The answer comes back in onActivityResult under request code 10010.
            Intent intent = new Intent(getApplicationContext(), PrivacyActivity.class);
            startActivityForResult(intent, 10010);  //请求结果
        } else {
            checkPermissionAndLoad();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key presses are consumed and have no effect on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PrivacyEvent event) {
        // A refusal shows error -2, whose tap handler posts an InitEvent. An acceptance continues
        // only if PrivacyUtil also reports the consent as stored.
        privacyAgreed = event.agreed;
        if (!privacyAgreed) {                 //用户不同意用户协议时显示
            showLoadError(-2);
        } else {                              //用户同意用户协议时执行
            if (PrivacyUtil.isAgreed(getApplicationContext())) {
                checkPermissionAndLoad();      //请求开启权限
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType permissionState = PermissionManager.handleResult(PermissionTarget.of(this), requestCode, permissions, grantResults);
        // The three other listed denial states reopen the dialog with the request button, and
        // states not listed show no dialog.
        switch (permissionState) {
            case DENIED_TO_SETTING:
                needSettingPermission = true;
                //不能再弹了，所以只能去设置里打开
                showPermissionDialog();
                break;
            case DENIED:
            case ONLY_STORAGE_DENIED:
            case ONLY_POHONE_STATE_DENIED:
                showPermissionDialog();
                break;
        }

        // Apart from the dialog, the first granted storage or phone-state permission that leaves
        // all required permissions granted posts one InitEvent and ends the method.
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int res = grantResults[i];
                //res为-1，表示未授权，0表示已授权
                if (res == PackageManager.PERMISSION_GRANTED && (PermissionManager.TPermission.STORAGE.stringValue().equals(permission) || PermissionManager.TPermission.PHONE_STATE.stringValue().equals(permission))) {
                    if (PermissionManager.hasRequiredPermissions(getApplicationContext())) {
                        EventBus.getDefault().post(new InitEvent(SystemUtil.getInitInfo(getApplicationContext())));
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the bars immediately on each resume.
        delayHideSystemUi(0);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);

        //全面屏 刘海适配
        applyCutoutMode(params);
    }

    private void delayHideSystemUi(long timeout) {
        if (handler != null) {
            // Without immersive flags the bars can return, and the listener from initSystemUi
            // answers by scheduling this again.
            handler.postDelayed(() -> {
                //全屏并隐藏状态栏
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }, timeout);
        }
    }

    private void showLoadError(int type) {
        TextView statusTv = findViewById(R.id.statusTv);
        View root = findViewById(R.id.root);
        // The type is formatted into the egret_loading_error string using the default locale.
        String content = String.format(Locale.getDefault(), getResources().getString(ResourceUtil.getStringId(getApplicationContext(), "egret_loading_error")), type);
        statusTv.setText(content);
        if (root != null) {
            root.setOnClickListener(v -> {
                // -2 posts an InitEvent again and shows a progress text, -1 restarts through
                // onLoadStart, and any other type goes to retryLoad. Removing the listener
                // afterwards limits each error to one retry tap.
                switch (type) {
                    case -2:
                        EventBus.getDefault().post(new InitEvent(SystemUtil.getInitInfo(getApplicationContext())));
                        if (statusTv != null) {
                            statusTv.setText("正在初始化...");
                        }
                        break;
                    case -1:
                        onLoadStart();
                        break;
                    default:
                        retryLoad(type);
                        break;
                }


                root.setOnClickListener(null);
            });
        }
    }

    /**
     * Receives from showLoadError every type except -2 and -1.
     */
    protected abstract void retryLoad(int type);

    protected abstract void onLoadStart();

    protected abstract void onInitReady();

    protected abstract void onSplashFinished();

    /**
     * 刘海屏布局适配
     *
     * @param attributes
     */
    private void applyCutoutMode(WindowManager.LayoutParams attributes) {
        // layoutInDisplayCutoutMode exists only from API 28. The next checks skip a mode that is
        // already applied and wait until cutoutState is known.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        if (lastCutoutMode == attributes.layoutInDisplayCutoutMode) {
            return;
        }
        Window window = getWindow();
        if (cutoutState < 0) {
            return;
        }
        attributes.layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        lastCutoutMode = attributes.layoutInDisplayCutoutMode;

        // setAttributes calls onWindowAttributesChanged again, which now stops at the
        // lastCutoutMode check instead of repeating.
        window.setAttributes(attributes);
    }

    /**
     * Null by default; passed to PermissionManager.requestPermissions on every
     * checkPermissionAndLoad.
     */
    public String[] getRequiredPermissions() {
        return null;
    }
}
