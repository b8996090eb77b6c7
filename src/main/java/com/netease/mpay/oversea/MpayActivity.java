/*
 * Hosts a plugin-based SDK screen whose logic lives in a BaseUiHandler chosen at launch time.
 * onCreate sets up the window and restores SdkContext state. Only when the config is ready and
 * this is not a recreated instance does it load the skin plugin; PluginFinishCallback then calls
 * launch on the UI thread, which shows a loading layout, runs the auth flow and creates the
 * handler. Lifecycle, input, permission and result callbacks go to the handler when one exists, so
 * callbacks that arrive earlier reach nobody unless launch replays them from the resumed and
 * focused flags.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mpay.oversea.ui.BaseUiHandler;
import com.netease.mpay.oversea.ui.HandlerFactory;
import com.netease.mpay.oversea.ui.LoginActivity;
import com.netease.mpay.oversea.ui.PermissionPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import java.util.Map;

/**
 * Generic UI frame.
 * Manages ui container and lifecycle callbacks.
 *
 * Responsible business logics are delegated to {@link BaseUiHandler}.
 */
public class MpayActivity extends PluginActivityProxy implements ITrackerHelper {

    public static final String CHANNEL_LOGIN_TYPE = "login_type";

    /**
     * Set from the saved-state marker; true means the activity is being rebuilt from a saved
     * bundle, which makes onCreate finish instead of launching again.
     */
    private boolean launched = false;
    /**
     * Resume and focus states are recorded so launch can replay them to a handler created after
     * those callbacks already fired.
     */
    private boolean resumed = false;
    private boolean focused = false;

    /**
     * Stays null until launch creates it, which is why every forwarding callback checks for null
     * first.
     */
    protected BaseUiHandler handler;

    /**
     * The ignore flag, page name and properties are set through the public setters and read back
     * by the ITrackerHelper methods.
     */
    private boolean ignored = false;
    private String pageName;
    private Map<String,Object> pageProperties;

    public void close() {
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The handler sees each key event before normal dispatch; its reaction does not change the
        // value returned.
        if (handler != null) {
            handler.onKeyDown(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (handler != null) {
            handler.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        // Releases this activity's EventHub as soon as it starts finishing, not only when
        // onDestroy runs.
        super.finish();
        EventHub.releaseEventHub(this);
    }

    @Override
    public String getAppKey() {
        return AnalyticsTracker.getInstance().getAppKey();
    }

    public BaseUiHandler getHandler() {
        return handler;
    }

    @Override
    public String getLibTag() {
        return AnalyticsTracker.getInstance().getSecretKey();
    }

    public String getPageName() {
        return pageName;
    }


    @Override
    public PluginHandler getPluginHandler() {
        return ResourceUtil.getHandler();
    }

    @Override
    public String getTrackName(Context context) {
        return pageName;
    }


    @Override
    public Map<String, Object> getTrackProperties(Context context) {
        return pageProperties;
    }

    @Override
    public boolean isDynamicTextEnable() {
        return true;
    }

    @Override
    public boolean isIgnored() {
        return ignored;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtils.applyLocale(this);
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            UiUtils.setImmersiveLayout(getWindow());
        } catch (Throwable throwable) {
            Logger3.logException(throwable);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only when there is no handler or the handler reports it is not
        // cancelable; otherwise the press is swallowed here and left to the handler, which already
        // got the key through dispatchKeyEvent.
        if (handler == null) {
            super.onBackPressed();
        } else {
            if (!handler.isCancelable()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false keeps the options panel from being shown.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger3.logDebug("onConfigurationChanged");
        CommonUtils.applyLocale(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // A stored orientation of 3 skips the request; any other value is applied before
        // super.onCreate, and a failure is ignored so that creation still goes on.
        if (SdkContext.getSettings().getOrientation() != 3) {
            try {
                setRequestedOrientation(SdkContext.getSettings().getOrientation());
            } catch (Throwable throwable) {
                //ignore
            }
        }
        // Read before super.onCreate so the log shows the orientation the activity started with.
        int initialOrientation = getResources().getConfiguration().orientation;
        super.onCreate(savedInstanceState);
        Logger3.logDebug("onCreate：" + savedInstanceState
                + ", orientation:" + initialOrientation
                + ", target orientation:" + SdkContext.getSettings().getOrientation()
        );
        EventHub.createEventHub(this);

        final Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestFeature must run before any content is set, and content is only set later in
            // launch, which keeps this order valid.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent background with a light 0.1 dim lets the game show behind the SDK
            // screen; launch may change the dim later.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            UiUtils.setImmersiveLayout(window);

            UiUtils.clearNoLimitsFlag(window);

            window.setDimAmount(0.1F);
        }
        // Restoring first lets the launched marker from a previous instance decide the branch
        // below.
        restoreState(savedInstanceState);

        // A recreated instance or an SDK whose config is not ready finishes at once instead of
        // launching.
        if (!launched && SdkContext.getInstance().isConfigReady()) {

            final Intent launchIntent = getIntent();
            if (null == launchIntent) {
                finish();
                return;
            }
            CommonUtils.applyLocale(this);
            // Without phone-state permission and with RTL in effect or forced, a pre-draw listener
            // reapplies the locale and RTL direction before every frame; returning true lets each
            // frame draw, and the listener is never removed.
            if(!CommonUtils.hasPhoneStatePermission(this) && SdkContext.getSettings().isRtlOrForced()){

                    final ViewGroup contentView = (ViewGroup)findViewById(android.R.id.content);

                    contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            CommonUtils.applyLocale(MpayActivity.this);
                            UiUtils.setRtlDirection(contentView , 4);
                            return true;
                        }
                    });
            }
            // Loads the skin plugin, and its callback carries the saved bundle and launch intent
            // so that launch runs only after the plugin reports it is done.
            ResourceUtil.initPlugin(this, getOriginResources(),SdkContext.getSettings().skinPath, ResourceUtil.getSkinInfo(), new PluginFinishCallback(this, savedInstanceState, launchIntent));
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down the handler first, then closes the session and panels, releases the EventHub
        // and uploads login data; a failure while closing panels is ignored.
        super.onDestroy();
        if (handler != null) {
            handler.onDestroy();
        }
        SessionManager3.getInstance().closeSession();

        try {
            getWindow().closeAllPanels();
        } catch (Throwable throwable) {
            //ignore
        }
        EventHub.releaseEventHub(this);
        RestoreProxy.getInstance().uploadLoginData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent replaces the stored one and relaunches with an empty Bundle, so the
        // handler's onCreate gets no earlier saved state; a handler left from before is reused
        // rather than replaced.
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            launch(new Bundle(), intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(handler != null) {
            handler.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(handler != null){
            handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger3.logDebug("onRestart");
        UiUtils.setImmersiveLayout(getWindow());
        // Builds a configuration holding only the current locale, using the setter on newer API
        // levels and the field on older ones, and passes it through onConfigurationChanged so the
        // locale is reapplied before the handler restarts.
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(CommonUtils.getLocale());
        } else {
            //noinspection deprecation
            config.locale = CommonUtils.getLocale();
        }
        onConfigurationChanged(config);
        if (handler != null) {
            handler.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger3.logDebug("onRestoreInstanceState");
        // Restores SdkContext and the launched marker before the handler reads the bundle.
        restoreState(savedInstanceState);
        if (handler != null) {
            handler.onRestoreState(savedInstanceState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        Logger3.logDebug("onRestoreInstanceState");
        restoreState(savedInstanceState);
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        Logger3.logDebug("onResume");
        try {
            UiUtils.setImmersiveLayout(getWindow());
        } catch (Throwable throwable) {
            Logger3.logException(throwable);
        }
        if (handler != null) {
            handler.onResume();
        }
        resumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkContext.getInstance().saveState(outState);
        // The key works out to "consts0"; restoreState reads it back into launched, so a recreated
        // instance finishes in onCreate.
        outState.putBoolean("consts" + 0, true);
        if (handler != null) {
            handler.onSaveState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger3.logDebug("onStart");
        CommonUtils.applyLocale(this);
        if (handler != null) {
            handler.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.onStop();
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger3.logDebug("onWindowFocusChanged");
        if (hasFocus) {
            try {
                UiUtils.setImmersiveLayout(getWindow());
            } catch (Throwable throwable) {
                Logger3.logException(throwable);
            }
        }
        if (handler != null) {
            handler.onVisibilityChanged(hasFocus);
        }
        // Mirrored into focused so that a handler created later in launch can be told the window
        // is already visible.
        focused = hasFocus;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageProperties(Map<String,Object> pageProperties) {
        this.pageProperties = pageProperties;
    }

    /**
     * Shows the loading layout, then picks the handler from the launch_type extra. Type 20 creates
     * a PermissionPage directly without the auth flow. Any other value, including the -1 default,
     * needs a "data" bundle holding a BaseData parcel and a complete config, then runs the auth
     * flow and builds the handler through HandlerFactory. Any exception, such as a missing data
     * bundle, is logged and closes the activity.
     */
    final void launch(final Bundle savedInstanceState, Intent intent) {

        // A layout failure is ignored so that handler setup can still proceed.
        try {
            this.setContentView(R.layout.netease_mpay_oversea__loading_layout);
        } catch (Exception e) {
        }
        try {
            final int clientRequestCode = intent.getIntExtra("launch_type", -1);
            switch (clientRequestCode) {
                case 20:
                    if (handler == null) {
                        handler = new PermissionPage(this);
                    }
                    handler.onCreate(savedInstanceState);
                    break;
                default: {

                    Bundle extras = intent.getBundleExtra("data");
                    final TransmissionData.BaseData baseData = (TransmissionData.BaseData) extras.getParcelable("data");
                    if (null == baseData) {
                        finish();
                        return;
                    }
                    if (SdkContext.getInstance().isConfigComplete()) {
                        (new OverseaLoginController()).startAuthFlow(this, new SdkContext.FailureCallback() {
                            @Override
                            public void onFailure(final int code, final String reason) {
                                new HandlerFactory.TransmissionDataWrapper(baseData).notifyFailure(code, reason);
                                MpayActivity.this.finish();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Reuses a handler left by an earlier launch; if the factory
                                    // returns null, the activity is closed.
                                    if (handler == null) {
                                        handler = HandlerFactory.createHandler(MpayActivity.this, clientRequestCode, new HandlerFactory.TransmissionDataWrapper(baseData));
                                    }
                                    if (handler != null) {
                                        // A LoginActivity keeps the light 0.1 dim, and any other
                                        // handler darkens the background to 0.45.
                                        if (handler instanceof LoginActivity) {
                                            getWindow().setDimAmount(0.1F);
                                        } else {
                                            getWindow().setDimAmount(0.45F);
                                        }
                                        handler.onCreate(savedInstanceState);
                                        // Replays resume and focus that happened while the auth
                                        // flow ran, because those callbacks found no handler at
                                        // the time.
                                        if (resumed) {
                                            handler.onResume();
                                        }
                                        if (focused) {
                                            handler.onVisibilityChanged(focused);
                                        }
                                    } else {
                                        close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger3.logException(e);
                                    // 阻止异常在此传播，关闭 MpayActivity
                                    finish();
                                }
                            }
                        });
                    } else {
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            Logger3.logException(e);
            finish();
        }
    }

    private void restoreState(final Bundle savedInstanceState) {
        // A null bundle means a fresh start: nothing is restored and launched stays false.
        if (null == savedInstanceState) {
            return;
        }
        SdkContext.getInstance().restoreState(savedInstanceState);
        launched = savedInstanceState.getBoolean("consts" + 0);
    }
}
