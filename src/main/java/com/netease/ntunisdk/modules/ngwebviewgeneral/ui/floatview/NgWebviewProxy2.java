package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.NgwebviewProxy2Callback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.RequestPermissionCallBack;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewUpdateState;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.SaveImageConfirmDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import org.json.JSONObject;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.text.TextUtils;
import android.view.ViewGroup;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.MultiWindowModeAdapterUtil;
import android.graphics.Bitmap;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.BitmapUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LauangeUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.StrUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceUtil;
import java.util.Locale;
import org.json.JSONException;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import com.bumptech.glide.Glide;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;
import java.io.File;
import java.lang.reflect.Field;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.WebViewProxy;
import java.io.FileOutputStream;
import java.io.IOException;
import android.graphics.Rect;
import android.view.Surface;
import android.view.TouchDelegate;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SizeUtil;
import android.animation.ValueAnimator;
import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;
import android.webkit.JavascriptInterface;
import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import com.bumptech.glide.request.transition.Transition;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.MethodIDWhiteListVerifyCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.whitelistverify.ChannelWhitelistVerify;
import java.util.ArrayList;
import org.json.JSONArray;
import android.webkit.ValueCallback;
import java.io.FileNotFoundException;
import java.util.regex.Pattern;

/**
 * openWebView publishes this object through the static mProxy read by getInstance, and onDestroy
 * clears it, so getInstance returns null before the first open and after a close.
 */
public class NgWebviewProxy2 {
    private static final String TAG = "UniSDK NgWebviewProxy2";
    private static final long INTERVAL = 1000;
    /**
     * Static handle returned by getInstance; assigned on the first (full) openWebView and reset to
     * null in onDestroy.
     */
    private static NgWebviewProxy2 mProxy;
    /**
     * Timestamp of the last accepted closeWebview call; any call arriving less than 1000 ms later,
     * whatever its source, returns without doing anything.
     */
    private long lastExecutedTime = 0;
    /**
     * Method id texts of the JS bridge; postMsgToNative compares incoming methodId values against
     * the same texts with equalsIgnoreCase, so "CloseWebView" and "closeWebView" take the same
     * branch.
     */
    public static final String ACTION_COPE2PASTEBOARD = "copyToPasteboard";
    public static final String ACTION_SAVEWEBIMAGE = "saveWebImage";
    public static final String ACTION_OPENBROWSER = "openBrowser";
    public static final String ACTION_CLOSEWEBVIEW = "closeWebView";
    public static final String ACTION_SURVEYSTATE = "surveyState";
    public static final String ACTION_SURVEYUSERACTION = "surveyUserAction";
    public static final String ACTION_NOTIFY_NATIVE = "ngwebview_notify_native";
    public static final String ACTION_DEBUG_JS_LOG = "debug_js_log";
    public static final String ACTION_EXECUTE_EXTEND_FUNC = "execute_extend_func";

    /**
     * Main-looper handler created on each full open; it only schedules the delayed out-jump
     * dialog, and closeWebview removes that pending runnable and drops both references.
     */
    private Handler mainHandler;
    /**
     * Pending task that shows the out-jump dialog once its background image has loaded; kept in a
     * field so closeWebview can cancel it before it fires.
     */
    private Runnable loadOutJumpDialogRunnable;
    /**
     * The page view; created in initWebview, placed at index 0 of mUniWvContainer, and destroyed
     * and nulled in onDestroy, which is why posted runnables re-check it for null before use.
     */
    private UniWebView uniWv;
    /**
     * Root of the inflated layout and the view added to or removed from the activity's
     * WindowManager; whether it currently has a parent is what isNoDisplayedScreen tests.
     */
    private FrameLayout mUniWvRootView;
    private RelativeLayout mContentView;
    /**
     * Full-window GIF loading overlay; only looked up when GIF loading is enabled and the page is
     * not a survey, otherwise getGifLoadingLayout returns null.
     */
    private FrameLayout gifLoadingLayout;

    /**
     * reqData of the last closeWebView bridge request, kept as a string and attached as
     * callbackData to the channel close callback that closeWebview sends.
     */
    private String callbackData;

    private FrameLayout mUniWvContainer;
    private LinearLayout mBlackBorderTop;
    private LinearLayout mBlackBorderRight;

    /**
     * Window parameters shared by every layout path: handleViewDisplay creates them, most methods
     * re-read them from mUniWvRootView before editing, and drag and snap animations write x and y
     * directly before calling updateViewLayout.
     */
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;

    /**
     * Glide request manager bound to the activity; set when a GIF file or the notice image is
     * loaded, and cleared on close together with mCustomTarget.
     */
    private RequestManager mGameActivityRequestManager;

    /**
     * Set by initLanguageSettings only when the locale is switched; onDestroy passes it to
     * updateConfiguration and then clears it.
     */
    private Configuration gameOldConfig;
    private RelativeLayout qstLoadingView;
    private ProgressBar nativeProgressBar;

    /**
     * Screen size in pixels as computed by updateScreenSize for the stored rotation, so in
     * landscape rotations the width is the larger value; drag clamping, snapping and default panel
     * sizes all derive from these two fields.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Target SDK of the host app; together with the device SDK it decides whether saving an image
     * must go through a runtime permission request first.
     */
    private int mTargetSdkVersion = 0;

    /**
     * True while borders must stay hidden for multi-window use, as decided by the multi-window
     * helper or handleOnBlackBorderOfMultiWindow; the black border call sites in the layout paths
     * check it before showing a border.
     */
    private boolean isCloseBlackBorderOfMultiWindow = false;

    /**
     * Glide target for the notice dialog background; onResourceReady schedules the dialog, and
     * closeWebview clears it through the request manager.
     */
    private CustomTarget<Drawable> mCustomTarget;

    /**
     * Keyboard helper attached to the root view; it is told the full-screen height, portrait
     * state, black border height and whether the page hid the navigation bar, and is released in
     * onDestroy.
     */
    private KeyboardUtil2 mKeyboardUtil2;

    /**
     * Host SDK instance and module manager, re-fetched on each handleExtendFunc call; sdkBase
     * stays null when the SdkBase class is missing, and the status updates check it before use.
     */
    private SdkBase sdkBase;
    private ModulesManager modulesManager;
    /**
     * Redirect target of the current notice dialog, loaded in this web view when the dialog is
     * confirmed without share data.
     */
    private String outJumpDialogRedirectUrl;
    OutJumpDialog outJumpDialog;
    SaveImageConfirmDialog saveImageConfirmDialog;

    /**
     * Receives the outcome of a location permission request: the permission handler passes true
     * only when both location results are granted.
     */
    public RequestPermissionCallBack RPCallBack;

    /**
     * Keyboard visibility hooks; up() is reported to the page as the keyboard showing and down()
     * as it hiding, both through webviewKeyboardStateChangeCallBack.
     */
    public interface KeyboardListener {
        void down();

        void up();
    }

    /**
     * Optional listener supplied with openWebView; closeWebview calls its close() once and then
     * drops it.
     */
    private NgwebviewProxy2Callback mNgwebviewProxy2Callback;

    /**
     * Last display rotation seen by the sensor listener, 0 to 3 for Surface.ROTATION_0 to
     * ROTATION_270; openWebView stores 999 as not yet read, and on problem devices or emulators
     * the listener never updates it, so updateScreenSize keeps using raw metrics there.
     */
    private int rotation;

    /**
     * Raw gmbridge_show_notice request and its req_share_data; the confirm button forwards the raw
     * string unchanged to handleExtendFunc when share data exists.
     */
    private String outJumpDialogJsonStr;
    private JSONObject outJumpDialogReqShareData;

    /**
     * Identifier and image source of the pending saveWebImage call, stored before a permission
     * request so the permission handler can finish the save and answer the same JS callback.
     */
    private String mIdentifier;
    private String mImageURL;
    /**
     * Spinning refresh icon animation; non-null means a refresh is in progress, which blocks
     * further refresh clicks until cancelRotateAnimation clears it.
     */
    private RotateAnimation mRefreshRotateAnimation;
    /**
     * Created only on the first full open when the sensor is not turned off; onStop unregisters
     * the listener, onResume registers it again, and onDestroy unregisters and nulls it.
     */
    private SensorManager mSensorManager;
    /**
     * Configuration of the current page; null before the first open and after onDestroy, which
     * many public entry points treat as closed.
     */
    private WebViewConfig wvParams;
    /**
     * Background color and alpha split from the comma separated webviewBackgroundColor setting,
     * for example "#000000,0.5" gives color "#000000" and alpha "0.5".
     */
    private String webviewBackgroundAlpha;
    private String webviewBackgroundColor;

    // side navigation bar buttons
    private RelativeLayout mRightNavigationBar;
    private ImageView rBack;
    private ImageView rClose;
    private ImageView rForward;
    private ImageView rRefresh;
    private ImageView rRestore;

    // top navigation bar buttons
    private RelativeLayout mTopNavigationBar;
    private ImageView tBack;
    private ImageView tClose;
    private ImageView tDrag;
    private ImageView tForward;
    private ImageView tMaxSize;
    private ImageView tRefresh;

    /**
     * Cached layout params of the navigation buttons; updateNavigationSizeAndLocation refreshes
     * them from the views on each call before editing them.
     */
    RelativeLayout.LayoutParams rBackLayoutParams = null;
    RelativeLayout.LayoutParams rForwardLayoutParams = null;
    RelativeLayout.LayoutParams rRefreshLayoutParams = null;
    RelativeLayout.LayoutParams rCloseLayoutParams = null;
    RelativeLayout.LayoutParams rRestoreLayoutParams = null;
    RelativeLayout.LayoutParams tBackLayoutParams = null;
    RelativeLayout.LayoutParams tForwardLayoutParams = null;
    RelativeLayout.LayoutParams tRefreshLayoutParams = null;
    RelativeLayout.LayoutParams tCloseLayoutParams = null;
    RelativeLayout.LayoutParams tMaxSizeLayoutParams = null;
    RelativeLayout.LayoutParams tDragLayoutParams = null;
    RelativeLayout.LayoutParams mTopNavigationBarParams = null;
    RelativeLayout.LayoutParams mRightNavigationBarParams = null;

    /**
     * Whether the notice dialog keeps its default landscape and portrait sizes; a request with
     * explicit sizes or scales clears them, which switches the close-button sizing rule.
     */
    private boolean isLandscapeDefaultSize = true;
    private boolean isPortraitDefaultSize = true;
    /**
     * Device brand, only written to the log in handleViewDisplay.
     */
    private final String brand = Build.BRAND;
    /**
     * False when the SdkBase class cannot be loaded; host SDK calls and NGWEBVIEW_STATUS updates
     * are skipped then and routing goes through ModulesManager.
     */
    private boolean isHasUnisdk = true;
    /**
     * True until the first full open and again after closeWebview; while false, openWebView only
     * swaps the URL instead of rebuilding the window.
     */
    private boolean isFistOpen = true;
    /**
     * URL of the current page as given to openWebView; a repeated open loads a new URL only when
     * it differs from this value and this value is not empty.
     */
    private String oldUrl = "";
    /**
     * Set when restore geometry has been saved, by the maximize button, the max bridge action or
     * setDefaultDraggableRestoreSize; the restore paths act only while it is true and clear it
     * after use.
     */
    private boolean isReadyToRestore = false;
    /**
     * Page-controlled visibility: the navigation_bar_func hide and show actions toggle it, and
     * every show*NavigationBar method shows a bar only when both this and the configuration allow
     * it.
     */
    public boolean isShowNavigationBar = true;
    /**
     * Image source taken from the long-press hit test, either an http(s) URL that is downloaded or
     * data that BitmapUtil decodes as base64; read later by the permission handler's worker
     * thread.
     */
    private String imagePath = "";
    /**
     * Window geometry to return to when leaving maximized draggable mode; captured from the live
     * window params on maximize or computed from defaults by setDefaultDraggableRestoreSize.
     */
    private int restoreWidth = 0;
    private int restoreHeight = 0;
    private int restoreX = 0;
    private int restoreY = 0;
    /**
     * Records whether updateSizeAndLocation has resized the window and whether that resize was
     * full screen; the sensor listener uses it to decide isRealFullScreen, and onDestroy resets it
     * to NO_UPDATE.
     */
    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;
    /**
     * Whether the window currently covers the whole screen; cutout black borders are shown only
     * while it is true, and the non-full-screen rotate handlers leave the layout alone when it is.
     */
    private boolean isRealFullScreen = false;
    /**
     * Last parsed location and size from updateSizeAndLocation; they persist between calls, so a
     * malformed argument keeps the previous value for that pair.
     */
    private int updateLocationX = 0;
    private int updateLocationY = 0;
    private int updateSizeWidth = 0;
    private int updateSizeHeight = 0;
    /**
     * Draggable window shown maximized rather than as a floating panel; starts true when floating
     * is "Full", is forced true in portrait and by maximize, and is cleared by restore.
     */
    private boolean isDraggableFullScreen = false;
    /**
     * One-shot flags: the landscape one makes the first landscape layout apply the default drag
     * geometry, and the portrait one makes the first sensor pass in portrait only rescale the
     * navigation bar instead of forcing full screen.
     */
    private boolean isSetFirstLandscapeDragSize = true;
    private boolean isSetFistPortraitDragSize = true;
    /**
     * Ratios of the window size to the screen size, used to scale navigation bar sizes and margins
     * in dp; a non-zero size passed to updateNavigationSizeAndLocation replaces both.
     */
    double navigationWidthRatio = 1.0;
    double navigationHeightRatio = 1.0;
    /**
     * Drag handle press and release animations; only built in draggable mode and nulled in
     * onDestroy, so callers check them for null before cancel.
     */
    private ScaleAnimation shrinkAnimation = null;
    private ScaleAnimation growAnimation = null;

    /**
     * Listener handed to KeyboardUtil2; exceptions are caught so a failing page callback does not
     * propagate into the keyboard helper.
     */
    KeyboardListener mKeyboardListener = new KeyboardListener() {
        @Override
        public void up() {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "up()...");
            try {
                webviewKeyboardStateChangeCallBack(true);
            } catch (Exception e) {
                NgWebviewLog.e( "UniSDK NgWebviewProxy2", "mKeyboardListener up() Exception: " + e.getMessage());
            }
        }

        @Override
        public void down() {
            NgWebviewLog.d( "UniSDK NgWebviewProxy2", "down()...");
            try {
                // Reapplies the immersive system UI flags before telling the page the keyboard has
                // closed.
                setImmersiveLayout();
                webviewKeyboardStateChangeCallBack(false);
            } catch (Exception e) {
                NgWebviewLog.e( "UniSDK NgWebviewProxy2", "mKeyboardListener down() Exception: " + e.getMessage());
            }
        }
    };
    /**
     * Hosting activity; stays null when the constructor receives a non-Activity context, and
     * onDestroy nulls it.
     */
    private Activity mGameContext;

    /**
     * Uses accelerometer events only as a trigger: each event reads the display rotation and works
     * only when it differs from the stored rotation, then re-lays the window for the new
     * orientation.
     */
    SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Most events arrive with the rotation unchanged and return here, so the layout work
            // below runs once per actual rotation change.
            if (rotation == ((WindowManager) mGameContext.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation()) {
                return;
            }
            // Devices flagged by ModelAdapterUtil are laid out through onConfigurationChanged and
            // handleProblemDeviceOrMulator instead, and rotation is never updated for them.
            if (!ModelAdapterUtil.isProblemDeviceOrMulator()) {
                int curRotation = ((WindowManager) mGameContext.getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                // rotation 999 marks the first event after openWebView: only the multi-window
                // black border decision is made, and the window keeps the geometry
                // handleViewDisplay gave it.
                if (rotation == 999) {
                    if (curRotation == 2 || curRotation == 3) {
                        // The second argument is true for rotations 2 and 3 (180 and 270 degrees)
                        // and false for 0 and 1.
                        isCloseBlackBorderOfMultiWindow = MultiWindowModeAdapterUtil.isCloseBlackBorderOfMultiWindow(mGameContext, true);
                    } else {
                        isCloseBlackBorderOfMultiWindow = MultiWindowModeAdapterUtil.isCloseBlackBorderOfMultiWindow(mGameContext, false);
                    }
                    // When the helper reports the borders must be closed, both are still given a
                    // 90 px thickness, the right one as width and the top one as height.
                    if (isCloseBlackBorderOfMultiWindow) {
                        RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(90, ViewGroup.LayoutParams.MATCH_PARENT);
                        mBlackBorderRight.setLayoutParams(paramsTop);
                        RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 90);
                        mBlackBorderTop.setLayoutParams(paramsRight);
                    }
                    rotation = ((WindowManager) mGameContext.getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                } else {
                    // Later changes: the page is told its new size after the next layout pass, and
                    // a draggable window gets fresh default restore geometry.
                    rotation = ((WindowManager) mGameContext.getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                    if (uniWv != null) {
                        uniWv.post(new Runnable() {
                            public void run() {
                                if (uniWv == null) {
                                    return;
                                }
                                ngwebviewResizeEndCallBack();
                            }
                        });
                    }
                    if (wvParams.isDraggable()) {
                        setDefaultDraggableRestoreSize();
                    }
                }
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, rotation: " + rotation);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, isCloseBlackBorderOfMultiWindow: " + isCloseBlackBorderOfMultiWindow);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, WebviewUpdateState: " + mWebviewUpdateState);
                // Without any updateSizeAndLocation call, the configured full-screen flag decides;
                // after one, the window counts as full screen only if the last update was full
                // screen, the config had full screen or a size, and full-screen-no-adaptive is
                // off. For example a fixed 800x600 window later maximized with "9999,9999" gives
                // true.
                isRealFullScreen = WebviewUpdateState.NO_UPDATE.equals(mWebviewUpdateState)? wvParams.isFullScreen() : ((wvParams.isFullScreen() || wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && WebviewUpdateState.UPDATE_OF_FULLSCREEN.equals(mWebviewUpdateState) && !wvParams.isFullScreenNoAdaptive());
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, isRealFullScreen: " + isRealFullScreen);
                // Recomputed after rotation is updated, because updateScreenSize orders width and
                // height by the stored rotation.
                updateScreenSize();
                // Rotation 3 (270 degrees): the black border goes to the right parent edge and the
                // side navigation bar to the left, with the web container between them.
                if (rotation == 3) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBlackBorderRight.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    // RelativeLayout treats any non-zero subject as true for ALIGN_PARENT rules,
                    // so passing a view id switches the rule on, while 0 on the line above
                    // switches the opposite edge off.
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.black_border_right);
                    mBlackBorderRight.setLayoutParams(params);
                    RelativeLayout.LayoutParams navigationParams = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();
                    navigationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    navigationParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.right_navigation_bar);
                    mRightNavigationBar.setLayoutParams(navigationParams);
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
                    params2.addRule(RelativeLayout.LEFT_OF, R.id.black_border_right);
                    params2.addRule(RelativeLayout.RIGHT_OF, R.id.right_navigation_bar);
                    // In multi-window mode the container is also pinned to the bottom of the
                    // parent.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        if (mGameContext.isInMultiWindowMode()) {
                            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                    }
                    mUniWvContainer.setLayoutParams(params2);
                    if (mKeyboardUtil2 != null) {
                        mKeyboardUtil2.setPortrait(false);
                    }
                    // A right-side cutout border is shown only for a real full-screen, non-survey
                    // window that is fixed or draggable-maximized, when multi-window has not
                    // suppressed borders and the config declares a cutout.
                    if (isRealFullScreen && !wvParams.isSurvey() && (!wvParams.isDraggable() || isDraggableFullScreen) && !isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout()) {
                        showRightBlackBorder();
                    }
                    // A fixed-size window that adapts to orientation gets its width, height and
                    // origin swapped so its long side is horizontal.
                    if ((wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && (!wvParams.isCloseHorAndVerAdaptable()) && !wvParams.isDraggable()) {
                        handleNoFullScreenRotateOfLandscape();
                    }
                    // A floating draggable panel uses the top bar with the drag handle; a
                    // maximized or non-draggable window uses the side bar.
                    if (wvParams.isNavigationBarVisible()) {
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            showTopNavigationBar();
                        } else {
                            showRightNavigationBar();
                        }
                    }
                    // Only the first landscape layout places a floating draggable panel at its
                    // default spot; later rotations keep the position the user dragged to.
                    if (isSetFirstLandscapeDragSize) {
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            // wvParams.getWidth() 和 wvParams.getHeight() 均为0表示没有设置大小
                            int txtSizeX = 0, txtSizeY = 0;
                            int txtLocationX = 0, txtLocationY = 0;
                            if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                                // The default panel is a third of the screen wide and 20 px
                                // shorter than the screen, for example 792x1060 on a 2400x1080
                                // landscape screen.
                                updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);
                                txtSizeX = (int) (mScreenWidth * 0.33);
                                txtSizeY = mScreenHeight - 20;

                                //getFloating() 表示悬浮方向，如：Left、Right、Full
                                if ("Left".equals(wvParams.getFloating()) || TextUtils.isEmpty(wvParams.getFloating())) {
                                    // Left or unset floating docks at x 50 unless originX is
                                    // configured.
                                    if (wvParams.getOriginX() == 0) {
                                        txtLocationX = 50;
                                    } else {
                                        txtLocationX = wvParams.getOriginX();
                                    }
                                } else if ("Right".equals(wvParams.getFloating())) {
                                    if (wvParams.getOriginX() == 0) {
                                        // Right docking leaves a 50 px gap to the right edge, or
                                        // 100 px with a declared cutout, the same side the drag
                                        // release widens at 270 degrees; with 2400 px width and a
                                        // 792 px panel that is x 1558, or 1508 with a cutout.
                                        int leftRightBorder = wvParams.isHasCutout() ? 100 : 50;
                                        txtLocationX = mScreenWidth - txtSizeX - leftRightBorder;
                                    } else {
                                        txtLocationX = wvParams.getOriginX();
                                    }
                                } else {
                                    txtLocationX = wvParams.getOriginX();
                                }
                                // An unset originY places the panel 10 px from the top.
                                if (wvParams.getOriginY() == 0) {
                                    txtLocationY = 10;
                                } else {
                                    txtLocationY = wvParams.getOriginY();
                                }

                            } else {
                                // With a configured size only the navigation bar is rescaled here;
                                // the location and size values keep their zero initial values.
                                if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) {
                                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                                }
                            }

                            // Sends the chosen geometry as "x,y" and "width,height" strings, the
                            // format updateSizeAndLocation parses.
                            updateSizeAndLocation(new StringBuffer().append(txtLocationX).append(",").append(txtLocationY).toString(), new StringBuffer().append(txtSizeX).append(",").append(txtSizeY).toString());
                        } else {
                            // A draggable window that opens maximized ("Full") gets restore
                            // geometry so its restore button can shrink it into a panel later.
                            if (wvParams.isDraggable() && "Full".equals(wvParams.getFloating())) {
                                setDefaultDraggableRestoreSize();
                                updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                            }
                        }
                        // Cleared whether or not a branch applied, so the default drag geometry is
                        // set at most once until onDestroy resets the flag.
                        isSetFirstLandscapeDragSize = false;
                    }
                } else if (rotation == 1) {
                    // Rotation 1 (90 degrees) mirrors the 270 case: border on the left edge, side
                    // navigation bar on the right.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBlackBorderRight.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.black_border_right);
                    mBlackBorderRight.setLayoutParams(params);
                    RelativeLayout.LayoutParams navigationParams = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();
                    navigationParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    navigationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.right_navigation_bar);
                    mRightNavigationBar.setLayoutParams(navigationParams);
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
                    params2.addRule(RelativeLayout.LEFT_OF, R.id.right_navigation_bar);
                    params2.addRule(RelativeLayout.RIGHT_OF, R.id.black_border_right);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        if (mGameContext.isInMultiWindowMode()) {
                            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                    }
                    mUniWvContainer.setLayoutParams(params2);
                    if (mKeyboardUtil2 != null) {
                        mKeyboardUtil2.setPortrait(false);
                    }
                    if (isRealFullScreen && !wvParams.isSurvey() && (!wvParams.isDraggable() || isDraggableFullScreen) && !isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout()) {
                        showRightBlackBorder();
                    }
                    if ((wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && (!wvParams.isCloseHorAndVerAdaptable()) && !wvParams.isDraggable()) {
                        handleNoFullScreenRotateOfLandscape();
                    }
                    if (wvParams.isNavigationBarVisible()) {
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            showTopNavigationBar();
                        } else {
                            showRightNavigationBar();
                        }
                    }
                    if (isSetFirstLandscapeDragSize) {
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                            // wvParams.getWidth() 和 wvParams.getHeight() 均为0表示没有设置大小
                            int txtSizeX = 0, txtSizeY = 0;
                            int txtLocationX = 0, txtLocationY = 0;
                            if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                                updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);
                                txtSizeX = (int) (mScreenWidth * 0.33);
                                txtSizeY = mScreenHeight - 20;
                                //getFloating() 表示悬浮方向，如：Left、Right、Full
                                if ("Left".equals(wvParams.getFloating()) || TextUtils.isEmpty(wvParams.getFloating())) {
                                    if (wvParams.getOriginX() == 0) {
                                        // At 90 degrees the cutout gap is on the left side, so the
                                        // default left x becomes 100 with a declared cutout.
                                        txtLocationX = wvParams.isHasCutout() ? 100 : 50;
                                    } else {
                                        txtLocationX = wvParams.getOriginX();
                                    }
                                } else if ("Right".equals(wvParams.getFloating())) {
                                    if (wvParams.getOriginX() == 0) {
                                        // Right docking here uses a fixed 50 px gap from the right
                                        // edge.
                                        txtLocationX = mScreenWidth - txtSizeX - 50;
                                    } else {
                                        txtLocationX = wvParams.getOriginX();
                                    }
                                } else {
                                    txtLocationX = wvParams.getOriginX();
                                }
                                if (wvParams.getOriginY() == 0) {
                                    txtLocationY = 10;
                                } else {
                                    txtLocationY = wvParams.getOriginY();
                                }

                            } else {
                                if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) {
                                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                                }
                            }

                            updateSizeAndLocation(new StringBuffer().append(txtLocationX).append(",").append(txtLocationY).toString(), new StringBuffer().append(txtSizeX).append(",").append(txtSizeY).toString());
                        } else {
                            if (wvParams.isDraggable() && "Full".equals(wvParams.getFloating())) {
                                setDefaultDraggableRestoreSize();
                                updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                            }
                        }
                        isSetFirstLandscapeDragSize = false;
                    }
                } else if (rotation == 0) {
                    // Rotation 0 (portrait): the keyboard helper switches to portrait and a real
                    // full-screen window gets the top cutout border; unlike landscape, the
                    // draggable state is not part of the border test.
                    if (mKeyboardUtil2 != null) {
                        mKeyboardUtil2.setPortrait(true);
                    }
                    if (isRealFullScreen && !wvParams.isSurvey() && !isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout()) {
                        showTopBlackBorder();
                    }
                    if ((wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && (!wvParams.isCloseHorAndVerAdaptable()) && !wvParams.isDraggable()) {
                        handleNoFullScreenRotateOfPortrait();
                    }
                    if (wvParams.isNavigationBarVisible()) {
                        // Portrait always uses the bottom placement of the navigation bar.
                        showBottomNavigationBar();
                    }
                    // A floating draggable panel cannot stay floating in portrait: it is marked
                    // maximized and, unless this is the very first sensor pass, resized with
                    // "9999,9999", which updateSizeAndLocation treats as full screen.
                    if (wvParams.isDraggable() && !isDraggableFullScreen) {
                        isDraggableFullScreen = true;
                        if (!isSetFistPortraitDragSize) {
                            updateSizeAndLocation("0,0", "9999,9999");
                        }else{
                            updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
                        }
                    }
                } else if (rotation == 2) {
                    // Rotation 2 (180 degrees) repeats the portrait handling of rotation 0.
                    if (mKeyboardUtil2 != null) {
                        mKeyboardUtil2.setPortrait(true);
                    }
                    if (isRealFullScreen && !wvParams.isSurvey() && !isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout()) {
                        showTopBlackBorder();
                    }
                    if ((wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && (!wvParams.isCloseHorAndVerAdaptable()) && !wvParams.isDraggable()) {
                        handleNoFullScreenRotateOfPortrait();
                    }
                    if (wvParams.isNavigationBarVisible()) {
                        showBottomNavigationBar();
                    }
                    if (wvParams.isDraggable() && !isDraggableFullScreen) {
                        isDraggableFullScreen = true;
                        if (!isSetFistPortraitDragSize) {
                            updateSizeAndLocation("0,0", "9999,9999");
                        }else{
                            updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
                        }
                    }
                }
                // Cleared after the first handled rotation change of any orientation, so only a
                // portrait first pass takes the navigation-only branch.
                isSetFistPortraitDragSize = false;
            }
        }
    };

    private WebViewCallback mWebViewCallback;

    /**
     * Logs and returns the static proxy; null before openWebView and after onDestroy.
     */
    public static NgWebviewProxy2 getInstance() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "getInstance...");

        return mProxy;
    }

    /**
     * Null unless the GIF loading mode was chosen in initLoadingView.
     */
    public FrameLayout getGifLoadingLayout() {
        return gifLoadingLayout;
    }

    /**
     * Null unless the progress bar mode was chosen in initLoadingView.
     */
    public ProgressBar getnativeProgressBar() {
        return nativeProgressBar;
    }

    //关闭刷新动画
    public void cancelRotateAnimation() {
        // Cancelling and nulling the field also stops the self-restarting loop set up by the
        // refresh button and re-enables refresh clicks.
        if (null != mRefreshRotateAnimation) {
            mRefreshRotateAnimation.cancel();
            mRefreshRotateAnimation = null;
        }
    }

    /**
     * Only records the callback and activity; all views are built later by openWebView, which uses
     * mGameContext as an Activity throughout.
     */
    public NgWebviewProxy2(Context context, WebViewCallback webViewCallback) {
        try {
            // Probes for the host SDK class; when absent, isHasUnisdk switches off all SdkBase
            // calls and routing falls back to ModulesManager.
            Class.forName("com.netease.ntunisdk.base.SdkBase");
        } catch (ClassNotFoundException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "Didn't find unisdkClass , check the name again !");
            isHasUnisdk = false;
        }


        if (webViewCallback != null) {
            this.mWebViewCallback = webViewCallback;
        } else {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "webViewCallback is null");
        }

        if (context != null && context instanceof Activity) {
            mGameContext = (Activity) context;
        } else {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "context is null or not Activity");
        }

    }

    public void setRPCallBack(RequestPermissionCallBack RPCallBack) {
        this.RPCallBack = RPCallBack;
    }

    //是否未显示显示浮窗
    public boolean isNoDisplayedScreen() {
        // True when the root view was never created or has no parent, as before the window is
        // added and after removeView in hideFloatView or closeWebview.
        return mUniWvRootView == null || mUniWvRootView.getParent() == null;
    }

    /**
     * false:游戏窗口获取焦点
     * true:NgWebview窗口获取焦点
     *
     * @param focus 这个参数决定拿焦点的是NgWebview窗口还是游戏窗口
     */
    public boolean changeFocus(boolean focus) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "changeFocus...");
        if (mUniWvRootView == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "mUniWvRootView is null , changeFocus failed...");
            return false;
        }

        if (wvParams == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "wvParams is null , changeFocus failed...");
            return false;
        }

        // Flags are compared as whole values: true returns early when the window already has
        // exactly outside-touch plus not-touch-modal, false when it also has not-focusable; any
        // other combination, such as the drag-time no-limits set, is overwritten.
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        if (focus) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Focus on the ngwebview window");
            if (mUniWvRootViewLayoutParams.flags == (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "ngwebview window dont need to repeat set Flags");
                return false;
            }
            // Without FLAG_NOT_FOCUSABLE the web window can take key focus, so typing reaches the
            // page; touches outside it still go to the game because of not-touch-modal.
            mUniWvRootViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Focus on the game window");
            if (mUniWvRootViewLayoutParams.flags == (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "ngwebview window dont need to repeat set Flags");
                return false;
            }
            // Adding FLAG_NOT_FOCUSABLE hands key focus back to the game window while the web
            // window stays visible.
            mUniWvRootViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // Returns true only when the flags actually changed and the window was updated.
        mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
        return true;
    }

    /**
     * 显示浮窗
     */
    public void showFloatView() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showFloatView...");
        // Does nothing before the first open or when already shown; otherwise re-adds the root
        // view with the params saved by hideFloatView, so the window returns with its previous
        // size and position.
        if (mUniWvRootView == null || !isNoDisplayedScreen()) {
            return;
        }

        mGameContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);
        // The show event goes through handleExtendFunc; NGWebViewControl matches no special case
        // there, so it reaches the host SDK's extendFuncCall or the module callback.
        JSONObject extendJsonObject = new JSONObject();
        try {
            extendJsonObject.put("methodId", "NGWebViewControl");
            extendJsonObject.put("action", "show");
            extendJsonObject.put("respCode", 0);
            extendJsonObject.put("respMsg", "success");
            handleExtendFunc(extendJsonObject.toString());
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "showFloatView JSONException: " + e.getMessage());
        }

        // NGWEBVIEW_STATUS is 1 while shown, 0 while hidden and -1 after close.
        if (isHasUnisdk && sdkBase != null) {
            sdkBase.setPropInt("NGWEBVIEW_STATUS", 1);
        }
        if (mWebViewCallback != null) {
            mWebViewCallback.control("show");
        }
    }

    /**
     * 隐藏浮窗
     */
    public void hideFloatView() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "hideFloatView...");
        // Only a shown window can be hidden.
        if (mUniWvRootView == null || isNoDisplayedScreen()) {
            return;
        }

        // Params are saved from the live view before removal, since drags and resizes may have
        // changed them, so showFloatView can restore the exact geometry.
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();

        mGameContext.getWindowManager().removeView(mUniWvRootView);

        JSONObject extendJsonObject = new JSONObject();
        try {
            extendJsonObject.put("methodId", "NGWebViewControl");
            extendJsonObject.put("action", "hidden");
            extendJsonObject.put("respCode", 0);
            extendJsonObject.put("respMsg", "success");
            handleExtendFunc(extendJsonObject.toString());
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "hideFloatView JSONException: " + e.getMessage());
        }

        if (isHasUnisdk && sdkBase != null) {
            sdkBase.setPropInt("NGWEBVIEW_STATUS", 0);
        }

        if (mWebViewCallback != null) {
            mWebViewCallback.control("hidden");
        }
    }

    /**
     * Stores the close listener before the normal open; on a repeated open the listener is still
     * replaced even though the window is not rebuilt.
     */
    public void openWebView(WebViewConfig webViewParams,NgwebviewProxy2Callback ngwebviewProxy2Callback){
        this.mNgwebviewProxy2Callback = ngwebviewProxy2Callback;
        openWebView(webViewParams);
    }

    /**
     * Full open: stores the config, registers the permission result handler and rotation sensor,
     * applies language and background settings, then builds and shows the window; a second call
     * while a page is open rebuilds nothing.
     */
    public void openWebView(final WebViewConfig webViewConfig) {
        if (webViewConfig == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "WebViewConfig is null");
            return;
        }

        // Repeated open: only a different URL, with a non-empty previous URL, is loaded into the
        // existing web view; all other settings of the new config are ignored.
        if (!isFistOpen) {
            if (!TextUtils.isEmpty(oldUrl) && !oldUrl.equals(webViewConfig.getUrl())) {
                oldUrl = webViewConfig.getUrl();
                onLoadNewUrl(webViewConfig.getUrl());
            }
            return;
        }

        oldUrl = webViewConfig.getUrl();
        wvParams = webViewConfig;
        mProxy = this;
        mainHandler = new Handler(mGameContext.getMainLooper());
        
        //开启窗口硬件加速
        mGameContext.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        isFistOpen = false;

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams: "+wvParams);

        // Marks the rotation as unknown so updateScreenSize uses raw metrics during setup and the
        // first sensor event takes its first-event branch.
        rotation = 999;

        if(wvParams.isEnablePermissionTip()){
            LauangeUtil.enablePermissionTip = "true";
        }

        if ("Full".equals(wvParams.getFloating())) {
            isDraggableFullScreen = true;
        }
        // One handler for every answer of the permission module; it dispatches on permissionName
        // and on the extra tag set by whichever request asked.
        ModulesManager.getInst().addModuleCallback("ngWebViewGeneral", "permission", new ModulesCallback() {
            @Override
            public void extendFuncCallback(String source, String target, String extendParams) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Source: " + source);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Target: " + target);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "permission extendFuncCallback: " + extendParams);
                try {
                    JSONObject extendJsonObject = new JSONObject(extendParams);
                    String result = extendJsonObject.optString("result");
                    String extra = extendJsonObject.optString("extra");
                    String permissionName = extendJsonObject.optString("permissionName");
                    // result holds one comma separated code per requested permission, "0" meaning
                    // granted; location needs "0,0", and any other value counts as refused.
                    String[] results = result.split(",");
                    if (permissionName.contains("android.permission.ACCESS_COARSE_LOCATION") &&
                            permissionName.contains("android.permission.ACCESS_FINE_LOCATION")) {
                        if (results.length == 2 && "0".equals(results[0]) && "0".equals(results[1])) {
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "request location Permission success...");
                            RPCallBack.result(true);
                        } else {
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "request location Permission fail...");
                            RPCallBack.result(false);
                        }
                    } else if (permissionName.contains("android.permission.WRITE_EXTERNAL_STORAGE") ||
                            permissionName.contains("android.permission.READ_MEDIA_IMAGES")) {
                        // extra tells which request this answers: "longClick" comes from the
                        // long-press save dialog, "webSave" from the saveWebImage bridge call.
                        if ("longClick".equals(extra)) {
                            if (results.length == 1 && "0".equals(results[0])) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request storage Permission success...");
                                // Fetching or decoding the bitmap runs on a new thread; the result
                                // toast is posted back to the UI thread by
                                // showIsSaveImageSuccessTip.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Bitmap bitmap = null;
                                            // Non-URL data is decoded as base64 image data, an
                                            // http(s) URL is downloaded, and an empty source ends
                                            // the thread with only a log.
                                            if (!TextUtils.isEmpty(imagePath) && !UriUtil.isHttpOrHttps(imagePath)) {
                                                bitmap = BitmapUtil.base64ToBitmap(imagePath);
                                            } else {
                                                if (TextUtils.isEmpty(imagePath)) {
                                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "longClick url and data is null");
                                                    return;
                                                } else {
                                                    bitmap = BitmapUtil.getRemoteBitmap(imagePath);
                                                }
                                            }

                                            if (bitmap != null) {
                                                save2Album(bitmap);
                                            } else {
                                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "longClick bitmap is null");
                                            }
                                        } catch (Exception e) {
                                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "longClick save2Album Exception: " + e.getMessage());
                                        }
                                    }
                                }).start();

                            } else {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request storage Permission fail...");
                                showIsSaveImageSuccessTip(false);
                            }
                        } else if ("webSave".equals(extra)) {
                            if (results.length == 1 && "0".equals(results[0])) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request storage Permission success...");
                                // saveWebImg answers the page either way; with false it skips
                                // saving and answers "failed".
                                saveWebImg(mIdentifier, mImageURL, true);
                            } else {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request storage Permission fail...");
                                saveWebImg(mIdentifier, mImageURL, false);
                            }
                        }
                    } else if (permissionName.contains("android.permission.CAMERA")) {
                        // Camera results are routed by extra to the live face verification flow,
                        // the old-mode verification flow, or uniWv.capture for any other camera
                        // request.
                        if ("webTrtcFaceVerifyCamera".equals(extra)) {
                            if (results.length == 1 && "0".equals(results[0])) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request webFaceVerifyCamera Permission success...");
                                uniWv.handleOnCameraPermissionRequest();
                            } else {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request webFaceVerifyCamera Permission fail...");
                                uniWv.handleOnCameraPermissionRequestFail();
                            }
                        } else if ("webOldModeFaceVerifyCamera".equals(extra)) {
                            if (results.length == 1 && "0".equals(results[0])) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request webFaceVerifyCamera Permission success...");
                                uniWv.tencentOldModeFaceVerify();
                            } else {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request webFaceVerifyCamera Permission fail...");
                                uniWv.tencentOldModeFaceVerifyFail();
                            }
                        } else {
                            if (results.length == 1 && "0".equals(results[0])) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request camera Permission success...");
                                uniWv.capture();
                            } else {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request camera Permission fail...");
                                //网页选图时相机权限被拒，返回空的选择结果
                                if (UniWebView.mPickImgByHtml) {
                                    uniWv.uploadResultMessage(null, false);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "request permission JSONException:" + e.getMessage());
                }

                // Reapplies the immersive flags after every permission answer, including one that
                // failed to parse.
                setImmersiveLayout();
            }
        });

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.isTurnOffSensor: " + wvParams.isTurnOffSensor());

        // The sensor is registered only when no manager exists yet and the config does not turn it
        // off; without an accelerometer only a log is written and rotations are not followed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mSensorManager == null && !wvParams.isTurnOffSensor()) {

            mSensorManager = (SensorManager) mGameContext.getSystemService(Context.SENSOR_SERVICE);

            if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2","mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) is null");
            } else {
                mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            }
        }

        //如果开发商配置了webviewBackgroundColor
        String webviewBackgroundColorSetting = wvParams.getWebviewBackgroundColor();
        // Expected format is "color,alpha"; fields after the second are ignored and a single field
        // leaves both values unset.
        if (!TextUtils.isEmpty(webviewBackgroundColorSetting)) {
            String[] webviewBackgroundColorSettings = webviewBackgroundColorSetting.split(",");
            if (webviewBackgroundColorSettings.length < 2) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "webviewBackgroundColorSetting Format error, failed to set webview background color");
            } else {
                webviewBackgroundColor = webviewBackgroundColorSettings[0];
                webviewBackgroundAlpha = webviewBackgroundColorSettings[1];

                NgWebviewLog.d("UniSDK NgWebviewProxy2", "webviewBackgroundColor: " + webviewBackgroundColor);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "webviewBackgroundAlpha: " + webviewBackgroundAlpha);
            }
        }

        // Read once per open and used by both image-saving paths to decide whether a permission
        // request is needed.
        mTargetSdkVersion = DeviceUtil.getTargetSdkVersion(mGameContext);

        //设置页面语言
        initLanguageSettings(wvParams.getLanguageCode());

        // From here the order matters: initLayout inflates the root and measures the screen, the
        // loading view, web view, close button and navigation bars look up children of that root,
        // KeyboardUtil2 needs the web view, initBlackBorder passes its thickness to the keyboard
        // helper, and handleViewDisplay finally adds the window.
        ModelAdapterUtil.init(wvParams);
        LauangeUtil.init(mGameContext, wvParams);
        // init layout
        initLayout();

        // init loading view
        initLoadingView();

        // init webview
        initWebview();

        initNgwebviewCloseBtn();

        //init navigation view
        initNavigationView();

        // keyboard
        mKeyboardUtil2 = KeyboardUtil2.assistActivity(mGameContext, mUniWvRootView, uniWv, mKeyboardListener);
        // The keyboard helper treats the window as full screen only when neither width nor height
        // is configured.
        mKeyboardUtil2.setFullScreenHeight(mScreenHeight);
        mKeyboardUtil2.setWebViewConfig(wvParams);
        mKeyboardUtil2.setFullScreen(wvParams.getWidth() == 0 && wvParams.getHeight() == 0 ? true : false);

        initBlackBorder();

        handleViewDisplay();

        initDraggableAnimation();
        setImmersiveLayout();

        // Problem devices get their orientation layout immediately, because the sensor listener
        // skips them.
        if (ModelAdapterUtil.isProblemDeviceOrMulator()) {
            handleProblemDeviceOrMulator();
        }

    }

    /**
     * 按照传入的语言代码设置页面语言
     * 需要把UniSDK语言代码转换成本地语言代码
     *
     * @param languageCode
     */
    private void initLanguageSettings(String languageCode) {
        // An empty code leaves the activity's locale untouched.
        if (TextUtils.isEmpty(languageCode)) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2","initLanguageSettings languageCode is null");
            return;
        }

        // The helper returns a language and optional country, for example {"en", "us"} becomes
        // Locale("en", "US") after case normalisation, and a single element gives a language-only
        // locale.
        String[] languageStrArr = StrUtil.uniSDKLanguageCodeToLocalCode(languageCode);
        if (languageStrArr == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2","initLanguageSettings languageStrArr is null");
            return;
        }

        // Works on a copy of the activity configuration.
        Configuration sysConfig = new Configuration(mGameContext.getResources().getConfiguration());

        //游戏原本的语言配置
        Locale sysLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = sysConfig.getLocales().get(0);
        } else {
            sysLocale = sysConfig.locale;
        }

        Locale myLocale;
        if (languageStrArr.length == 2) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "languageStrArr[0]: " + languageStrArr[0] + ", languageStrArr[1]: " + languageStrArr[1]);
            myLocale = new Locale(languageStrArr[0].toLowerCase(), languageStrArr[1].toUpperCase());
        } else {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "languageStrArr[0]: " + languageStrArr[0]);
            myLocale = new Locale(languageStrArr[0].toLowerCase());
        }

        // Language compares case-insensitively and country exactly; either differing triggers the
        // switch, so a language-only target against a system locale with a country also switches.
        boolean isLanguageSame = sysLocale.getLanguage().equalsIgnoreCase(myLocale.getLanguage());
        boolean isCountrySame = TextUtils.equals(sysLocale.getCountry(), myLocale.getCountry());

        //如果游戏本地语言和与要设置的语言不一样
        if (!isLanguageSame || !isCountrySame) {
            gameOldConfig = sysConfig;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sysConfig.setLocale(myLocale);
            } else {
                sysConfig.locale = myLocale;
            }
            // updateConfiguration changes the resources of the whole activity, so the game's own
            // strings follow the new locale until onDestroy calls updateConfiguration again with
            // gameOldConfig.
            mGameContext.getResources().updateConfiguration(sysConfig, mGameContext.getResources().getDisplayMetrics());
        }
    }


    /**
     * Builds window params from the config (full screen or fixed rectangle, cutout mode,
     * float-view touch flags, transparency, keyboard resize), adds the root view to the
     * WindowManager, then reports the open to WebViewCallback and the host.
     */
    private  void handleViewDisplay() {
        try {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleViewDisplay...");
            // Fresh params each open; the default constructor makes the window MATCH_PARENT in
            // both directions, which the full-screen cases rely on since they never set width or
            // height.
            mUniWvRootViewLayoutParams = new WindowManager.LayoutParams();
            mUniWvRootView.setPadding(0, 0, 0, 0);
            // Either dimension being 0 selects the full-screen path.
            if (wvParams.getWidth() == 0 || wvParams.getHeight() == 0) {
                if (wvParams.isFullScreenNoAdaptive()) {
                    try {
                        // Reflection sets layoutInDisplayCutoutMode to 1, the value of
                        // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; on platforms without the
                        // field the exception is only logged.
                        Field field = mUniWvRootViewLayoutParams.getClass().getField("layoutInDisplayCutoutMode");
                        field.setInt(mUniWvRootViewLayoutParams, 1);
                    } catch (Exception e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "handleViewDisplay Exception: " + e.getMessage());
                    }
                } else if (wvParams.isFullScreen()) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "isHasCutout=" + wvParams.isHasCutout());
                    // With a declared cutout on API 28 or later the window may extend into the
                    // cutout: ALWAYS from API 30, SHORT_EDGES before.
                    if (wvParams.isHasCutout() && Build.VERSION.SDK_INT >= 28) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "brand: " + brand);
                        if (Build.VERSION.SDK_INT >= 30) {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                        } else {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                    }
                }

            } else {
                if (Build.VERSION.SDK_INT >= 28) {
                    if (wvParams.isHasCutout()) {
                        if (Build.VERSION.SDK_INT >= 30) {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                        } else {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                    }
                }
                // Centering rule: survey pages without explicit coordinates, or an origin equal to
                // exactly one tenth of the screen in both axes, are centered; origin (240,108) on
                // a 2400x1080 screen centers, while (241,108) places the window at that origin.
                if ((wvParams.isSurvey() && !wvParams.isSetSurveyXY())
                        || (wvParams.getOriginY() == (mScreenHeight / 10) && wvParams.getOriginX() == (mScreenWidth / 10))
                ) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by default");
                    mUniWvRootViewLayoutParams.gravity = Gravity.CENTER;
                } else {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by game");
                    mUniWvRootViewLayoutParams.x = wvParams.getOriginX();
                    mUniWvRootViewLayoutParams.y = wvParams.getOriginY();
                    mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;
                }
                mUniWvRootViewLayoutParams.width = wvParams.getWidth();
                mUniWvRootViewLayoutParams.height = wvParams.getHeight();

            }

            NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getIsFloatView(): " + wvParams.isFloatView());
            if (wvParams.isFloatView()) {
                // 窗口外的触摸事件传给下层, 同时接收外部触摸通知
                mUniWvRootViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            }

            // 特殊功能, 背景透明
            if (!TextUtils.isEmpty(webviewBackgroundAlpha)) {
                // 设置透明背景
                mUniWvRootViewLayoutParams.format = PixelFormat.TRANSPARENT;
                // Alpha is a fraction of 255 applied to three background drawables, for example
                // "0.5" gives 127; a non-numeric value or a missing background ends in the catch
                // and leaves them as they were.
                try {
                    mUniWvRootView.getBackground().setAlpha((int) (Float.parseFloat(webviewBackgroundAlpha) * 255));
                    mContentView.getBackground().setAlpha((int) (Float.parseFloat(webviewBackgroundAlpha) * 255));
                    mUniWvContainer.getBackground().setAlpha((int) (Float.parseFloat(webviewBackgroundAlpha) * 255));
                } catch (RuntimeException e) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "webviewBackgroundAlpha Format error: " + e.getMessage());
                }
            }

            // 软键盘弹出时调整布局大小
            mUniWvRootViewLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

            // The window becomes visible here; the open callbacks below follow only after the add
            // succeeded.
            mGameContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);

            if (mWebViewCallback != null) {
                mWebViewCallback.open(wvParams.getUrl(), wvParams.getWebviewCtx());
            }
            JSONObject openObj = new JSONObject();
            try {
                openObj.put("methodId", "NGWebViewOpenURL");
                openObj.put("inputURL", wvParams.getUrl());
                openObj.put("webviewCtx", wvParams.getWebviewCtx());
                handleExtendFunc(openObj.toString());
                if(isHasUnisdk)
                {
                    if (sdkBase != null) {
                        sdkBase.setPropInt("NGWEBVIEW_STATUS", 1);
                    }
                }
            } catch (JSONException e) {
                // Rethrown as RuntimeException, which the outer catch logs, so a JSON failure
                // skips the status update.
                throw new RuntimeException(e);
            }
        } catch (Exception e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "handleViewDisplay Exception: " + e.getMessage());
        }
    }

    /**
     * Builds horizontal-only pulses for the drag handle: 100 ms from full to 80 % width on press
     * and back on release, both around the center and not kept after finishing.
     */
    private void initDraggableAnimation() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "initDraggableAnimation....");
        if (!wvParams.isDraggable()) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "initDraggableAnimation failed");
            return;
        }
        shrinkAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setDuration(100);
        shrinkAnimation.setFillAfter(false);
        growAnimation = new ScaleAnimation(0.8f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnimation.setDuration(100);
        growAnimation.setFillAfter(false);
    }

    /**
     * First step of the setup chain: it measures the screen and inflates the root that every later
     * init step searches.
     */
    private void initLayout() {
        int targetSdkVersion = mGameContext.getApplicationInfo().targetSdkVersion;
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "sdk_init=" + Build.VERSION.SDK_INT + ", targetSdkVersion=" + targetSdkVersion);
        updateScreenSize();
        // Inflated without a parent because the root is later added directly to the WindowManager.
        mUniWvRootView = (FrameLayout) LayoutInflater.from(mGameContext).inflate(R.layout.ng_wv_main_act, null);
        mContentView = mUniWvRootView.findViewById(R.id.content_view);
        mUniWvContainer = mUniWvRootView.findViewById(R.id.webview_Container);
        mTopNavigationBar = mUniWvRootView.findViewById(R.id.top_navigation_bar);
        mRightNavigationBar = mUniWvRootView.findViewById(R.id.right_navigation_bar);
        mUniWvRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NgWebviewLog.d("mUniWvRootView setOnTouchListener", "v: " + v);
                NgWebviewLog.d("mUniWvRootView setOnTouchListener", "event: " + event);
                // 获取触屏动作，这是一个常量值
                int action = event.getAction();

                // Action 4 is MotionEvent.ACTION_OUTSIDE, delivered because of
                // FLAG_WATCH_OUTSIDE_TOUCH: a tap on the game outside the window hands key focus
                // back to the game; returning false leaves the event to normal handling.
                switch (action) {
                    // 点击窗口外部
                    case 4:
                        changeFocus(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Reads real metrics, including system bars, from API 17 and the older display size before,
     * then orders the pair by stored rotation: 1080x2400 becomes width 2400 and height 1080 at
     * rotation 1 or 3, width 1080 at 0 or 2, stays as reported for 999, and any other value keeps
     * the previous size.
     */
    private void updateScreenSize() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateScreenSize...");
        if (mGameContext == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mGameContext.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

            switch (rotation) {
                case 3:
                case 1:
                    mScreenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    mScreenHeight = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    break;
                case 2:
                case 0:
                    mScreenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    mScreenHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    break;
                case 999:
                    mScreenWidth = displayMetrics.widthPixels;
                    mScreenHeight = displayMetrics.heightPixels;
                    break;
                default:
                    break;
            }
        } else {
            Display display = mGameContext.getWindowManager().getDefaultDisplay();
            switch (rotation) {
                case 3:
                case 1:
                    mScreenWidth = Math.max(display.getWidth(), display.getHeight());
                    mScreenHeight = Math.min(display.getWidth(), display.getHeight());
                    break;
                case 2:
                case 0:
                    mScreenWidth = Math.min(display.getWidth(), display.getHeight());
                    mScreenHeight = Math.max(display.getWidth(), display.getHeight());
                    break;
                case 999:
                    mScreenWidth = display.getWidth();
                    mScreenHeight = display.getHeight();
                    break;
                default:
                    break;
            }
        }


        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenWidth=" + mScreenWidth + ", mScreenHeight=" + mScreenHeight);
    }

    /**
     * Picks at most one loading indicator in priority order: the survey loading view, then the GIF
     * overlay, then the native progress bar.
     */
    private void initLoadingView() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "initLoadingView...");
        if (wvParams.isSurvey()) {
            qstLoadingView = mUniWvRootView.findViewById(R.id.qst_loading_view);
            if (qstLoadingView != null) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "qstLoadingView: VISIBLE");
                qstLoadingView.setVisibility(View.VISIBLE);

                ImageView qst_loading_close = mUniWvRootView.findViewById(R.id.qst_loading_close);
                // Closing from the survey loading view first reports a manual close through
                // OnWebViewNativeCall, then closes as a button close.
                qst_loading_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject openObj = new JSONObject();
                        try {
                            openObj.put("methodId", "OnWebViewNativeCall");
                            openObj.put("action", "close");
                            openObj.put("data", "manual close");
                            handleExtendFunc(openObj.toString());
                        } catch (JSONException e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "OnWebViewNativeCall JSONException: " + e.getMessage());
                        }
                        closeWebview("button");
                    }
                });
            }
        } else if (wvParams.isShowGifLoading()) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "gifLoadingLayout: VISIBLE");
            gifLoadingLayout = mUniWvRootView.findViewById(R.id.loading_content_view);
            gifLoadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 阻止点击事件向下分发
                }
            });

            final ImageView imageView = mUniWvRootView.findViewById(R.id.gif_loading);

            // Sized after layout so the overlay has real dimensions: 30 % of the overlay by
            // default or loadingScale of it, for example a 2000x1000 overlay gives a 600x300
            // image, or 1000x500 with scale 0.5.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int frameLayoutWidth = gifLoadingLayout.getWidth();
                        int frameLayoutHeight = gifLoadingLayout.getHeight();

                        int imageViewWidth = (int) (frameLayoutWidth * 0.3);
                        int imageViewHeight = (int) (frameLayoutHeight * 0.3);

                        // 如果设置了缩放比例，则使用该比例
                        if (wvParams.getLoadingScale() != 0) {
                            imageViewWidth = (int) (frameLayoutWidth * wvParams.getLoadingScale());
                            imageViewHeight = (int) (frameLayoutHeight * wvParams.getLoadingScale());
                        }

                        // 打印日志以便调试
                        NgWebviewLog.d("GifLoadingDialog", "frameLayoutWidth: " + frameLayoutWidth);
                        NgWebviewLog.d("GifLoadingDialog", "frameLayoutHeight: " + frameLayoutHeight);
                        NgWebviewLog.d("GifLoadingDialog", "loadingScale(): " + wvParams.getLoadingScale());

                        // 设置 ImageView 的尺寸
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.width = imageViewWidth;
                        layoutParams.height = imageViewHeight;
                        imageView.setLayoutParams(layoutParams);
                    } catch (Exception e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "GifLoadingDialog Exception: " + e.getMessage());
                    }
                }
            });

            // A custom animation file is used only for independent web views and only if it
            // exists; otherwise the image keeps what the layout defines.
            if (wvParams.isIndependentWebview() && !TextUtils.isEmpty(wvParams.getAnimationPath())) {
                File file = new File(wvParams.getAnimationPath());
                if (file.exists()) {
                    mGameActivityRequestManager = Glide.with(mGameContext);
                    mGameActivityRequestManager.load(file).into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    NgWebviewLog.e("GifLoadingDialog", "animationPath error!!!!");
                }
            } else {
                NgWebviewLog.d("GifLoadingDialog", "mGIFResourceId: " + ResIdReader.getDrawableId(mGameContext, "ng_wv_gif_loading"));

            }

            int mBGResourceId = ResIdReader.getDrawableId(mGameContext, "ng_wv_loading_bg");

            // Background priority: a custom image file for independent web views, then the
            // ng_wv_loading_bg drawable when that resource exists, then the platform dark color.
            if (wvParams.isIndependentWebview() && !TextUtils.isEmpty(wvParams.getLoadingBackgroundPath())) {
                Bitmap backgroundBitmap = BitmapFactory.decodeFile(wvParams.getLoadingBackgroundPath());
                gifLoadingLayout.setBackground(new BitmapDrawable(mGameContext.getResources(), backgroundBitmap));
            } else if (mBGResourceId > 0) {
                NgWebviewLog.d("GifLoadingDialog", "mBGResourceId: " + mBGResourceId);
                gifLoadingLayout.setBackgroundResource(mBGResourceId);
            } else {
                gifLoadingLayout.setBackgroundResource(android.R.color.background_dark);
            }
            gifLoadingLayout.setVisibility(View.VISIBLE);
        } else if (wvParams.isShowProgressbBar()) {
            nativeProgressBar = mContentView.findViewById(ResIdReader.getId(mGameContext, "native_progressBar"));
            if (nativeProgressBar != null) {
                nativeProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Creates the web view under the container, installs key, focus, long-press and touch
     * handlers, applies colors, user agent and settings, registers the JS bridge and callback,
     * then starts loading the URL.
     */
    private void initWebview() {
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // 非主进程时为WebView数据目录设置后缀
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // Outside the main process the WebView data directory gets the process name as suffix,
            // since WebView data directories cannot be shared between processes.
            if (!mGameContext.getPackageName().equals(Application.getProcessName()))
            {
                NgWebviewLog.d("GifLoadingDialog", Application.getProcessName());
                UniWebView.setDataDirectorySuffix(Application.getProcessName());
            }
        }
        // 创建uniWv并加入容器
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mGameContext is activity :  " + (mGameContext == null ? null : true));
        uniWv = new UniWebView(mGameContext, mUniWvRootView, wvParams);
        uniWv.setInitialScale(10);
        // Index 0 puts the web view below every other child of the container, such as the close
        // button and loading overlays.
        mUniWvContainer.addView(uniWv, 0, containerParams);
        mUniWvContainer.requestLayout();
        // 为uniWv设置按键事件监听器
        uniWv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                NgWebviewLog.d("uniWv OnKeyListener", "uniWv keyCode: " + keyCode);
                NgWebviewLog.d("uniWv OnKeyListener", "uniWv event: " + event);
                // Only a float view handles the back key itself, on key release, by running the
                // proxy's back logic; other windows let the key pass on.
                if(wvParams.isFloatView()){
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                        NgWebviewProxy2.getInstance().onBackPressed();
                        return true;
                    }
                }
                return false;
            }
        });
        // 为uniWv设置焦点事件监听器
        uniWv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                NgWebviewLog.d("uniWv OnFocusChangeListener", "View: " + v +" hasFocus: " +hasFocus );
            }
        });
            // 为WebView添加LongClickListener
        uniWv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 判断用户是否需要独立的webView，如果是，返回false，不进行任何处理，交给webView自己处理
                if(wvParams.isIndependentWebview()){
                    return false;
                }
                // 获取HitTestResult对象
                WebView.HitTestResult htr = uniWv.getHitTestResult();
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "uniWv long Click, HitTestResult: " + htr);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "uniWv isfocus " +uniWv.isFocusable());
                // 检查HitTestResult对象的类型
                if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE || htr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // Long-press on an image or linked image opens a confirmation dialog, created
                    // once and reused; other targets keep the default behaviour.
                    if (saveImageConfirmDialog == null && mGameContext != null) {
                        saveImageConfirmDialog = new SaveImageConfirmDialog(mGameContext);
                    }
                    if (saveImageConfirmDialog != null) {
                        saveImageConfirmDialog.showOfConfirmAndCancelDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 用户点击了"保存图片"按钮
                                // 添加处理保存图片的逻辑
                                imagePath = htr.getExtra();
                                // From Android 6 with a target of 6 or more, saving waits for a
                                // storage permission, READ_MEDIA_IMAGES from Android 13 with a
                                // matching target and WRITE_EXTERNAL_STORAGE otherwise; the answer
                                // arrives in the permission handler from openWebView under extra
                                // "longClick".
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mTargetSdkVersion >= Build.VERSION_CODES.M){
                                    NgWebviewLog.d("UniSDK NgWebviewProxy2","Long press to save the picture and apply for permission");
                                    // Fills LauangeUtil's static texts, which the request below
                                    // reads.
                                    LauangeUtil.getPermissionText(mGameContext, 329, wvParams);
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("methodId","requestPermission");
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mTargetSdkVersion >= Build.VERSION_CODES.TIRAMISU){
                                            jsonObject.put("permissionName", "android.permission.READ_MEDIA_IMAGES");
                                        } else {
                                            jsonObject.put("permissionName", "android.permission.WRITE_EXTERNAL_STORAGE");
                                        }
                                        jsonObject.put("firstText", LauangeUtil.msg);
                                        jsonObject.put("retryText", LauangeUtil.msg);
                                        jsonObject.put("positiveText", LauangeUtil.sure);
                                        jsonObject.put("negativeText", LauangeUtil.cancel);
                                        jsonObject.put("refuseTip", LauangeUtil.refuseTip);
                                        jsonObject.put("firstTwoBtn", "true");
                                        jsonObject.put("shouldRetry", "false");
                                        jsonObject.put("showDialog", LauangeUtil.enablePermissionTip);
                                        jsonObject.put("gotoSetting", "true");
                                        jsonObject.put("gotoSettingReason", LauangeUtil.settingTip);
                                        jsonObject.put("extra", "longClick");
                                    } catch (JSONException e) {
                                        NgWebviewLog.e("UniSDK NgWebviewProxy2","request save Image Permission JSONException: " + e.getMessage());
                                    }
                                    ModulesManager.getInst().extendFunc("ngWebViewGeneral", "permission", jsonObject.toString());
                                }else {
                                    NgWebviewLog.d("UniSDK NgWebviewProxy2","Lower versions of Android do not require permissions");
                                    // Without runtime permissions the image is fetched and saved
                                    // directly on a worker thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Bitmap bitmap = null;
                                                if(!TextUtils.isEmpty(imagePath) && !UriUtil.isHttpOrHttps(imagePath)){
                                                    bitmap = BitmapUtil.base64ToBitmap(imagePath);
                                                } else if(TextUtils.isEmpty(imagePath)){
                                                    NgWebviewLog.e("UniSDK NgWebviewProxy2","longClick url and data is null");
                                                    return;
                                                } else {
                                                    bitmap = BitmapUtil.getRemoteBitmap(imagePath);
                                                }
                                                if(bitmap != null){
                                                    save2Album(bitmap);
                                                }else {
                                                    NgWebviewLog.e("UniSDK NgWebviewProxy2","longClick bitmap is null");
                                                }
                                            } catch (Exception e) {
                                                NgWebviewLog.e("UniSDK NgWebviewProxy2","longClick save2Album Exception: " + e.getMessage());
                                            }
                                        }
                                    }).start();
                                }
                                // The dialog is dismissed at once; the save continues in the
                                // background and reports through a toast.
                                saveImageConfirmDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveImageConfirmDialog.dismiss();
                            }
                        });
                    }
                    // 返回true，以禁止默认的长按行为，例如显示图片的上下文菜单等。
                    return true;
                }
                return false;
            }
        });

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.isCallBackWhenClickWebview(): " + wvParams.isCallBackWhenClickWebview());
        // 为WebView添加TouchListener
        uniWv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NgWebviewLog.d("uniWv onTouch", "v: " + v);
                NgWebviewLog.d("uniWv onTouch", "event: " + event);
                NgWebviewLog.d("uniWv onTouchEvent", "uniWv event: " + event);
                // ACTION_DOWN gives the web window key focus so the page can receive typing;
                // returning false keeps the WebView's own touch handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 用户触摸到WebView
                        changeFocus(true);
                        return false;
                    case MotionEvent.ACTION_UP:
                        // 用户从WebView上的触摸中抬起
                        if (wvParams.isCallBackWhenClickWebview()) {
                            // On finger lift, and only when enabled, both WebViewCallback and the
                            // host are told about the click; the JSON has no special case in
                            // handleExtendFunc and takes the default route.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("methodId", "ngwebviewClickTips");
                            } catch (JSONException e) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2","ngwebviewClickTips JSONException: " + e.getMessage());
                            }
                            if(mWebViewCallback != null){
                                mWebViewCallback.clickTips();
                            }
                            handleExtendFunc(json.toString());
                        }
                        break;
                }
                return false;
            }
        });

        // 设置webView的背景透明且背景颜色
        if (!TextUtils.isEmpty(webviewBackgroundColor)){
            // A configured background color makes the web view transparent and paints the color on
            // the root, content and container views behind it; an unparsable color is only logged.
            try {
                uniWv.setBackgroundColor(Color.TRANSPARENT);
                mUniWvRootView.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
                mContentView.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
                mUniWvContainer.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
            }catch (RuntimeException e){
                NgWebviewLog.e("UniSDK NgWebviewProxy2","webviewBackgroundColor Format error: "+e.getMessage());
            }
        }
        // disable force dark mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uniWv.setForceDarkAllowed(false);
        }
        // set useragent
        String gameID = wvParams.getYYGameID();
        String appVersionName = wvParams.getAppVersionName();
        String scriptVersion = wvParams.getScriptVersion();
        if (TextUtils.isEmpty(scriptVersion)) {
            scriptVersion = appVersionName;
        }
        String channelID = wvParams.getChannelID();
        // scriptVersion falls back to the app version name when not configured.
        uniWv.setUserAgent(gameID, appVersionName, scriptVersion, channelID, wvParams.getAdditionalUserAgent());
        // default cache mode
        uniWv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // textzoom is full zoom setting
        uniWv.getSettings().setTextZoom(100);
        // disable local file access
        uniWv.getSettings().setAllowFileAccess(false);
        uniWv.getSettings().setAllowFileAccessFromFileURLs(false);
        uniWv.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // set webview can load with vertical
        uniWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // enable javascript
        uniWv.getSettings().setJavaScriptEnabled(true);
        // disable saving passwords
        uniWv.getSettings().setSavePassword(false);
        uniWv.getSettings().setDomStorageEnabled(true);
        uniWv.getSettings().setDatabaseEnabled(true);

        // 添加JS BRIDGE
        uniWv.addJavascriptInterface(this, "AndroidJSBridge");
        // Pages reach this object as AndroidJSBridge through the @JavascriptInterface methods
        // nativeCall and postMsgToNative; the callback below handles requests that UniWebView
        // passes up together with the JS method to call back.
        uniWv.setUniWebViewCallback((json, jsMethod) -> {
           NgWebviewLog.d("UniSDK NgWebviewProxy2","UniWebview callback, json=" + json + ", jsMethod=" + jsMethod);
            // 找到UniSDK配置
            if (wvParams == null) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2","UniWebview callback, wvParams is null");
                return;
            }
            String intercept_schemes = wvParams.getIntercept_schemes();
            try {
                // 需要传递给SDK的json
                JSONObject jsonToNative = new JSONObject();
                jsonToNative.put("methodId", "NGWebViewOpenURL");
                // 需要处理的json
                JSONObject jsonRaw = new JSONObject(json);
                // 获取方法体
                String func = jsonRaw.optString("func");
                // GameMusic requests forward the original json string to handleExtendFunc.
                if(func.contains("GameMusic")){
                    String params = jsonRaw.optString("params");
                    jsonToNative.put("func", func);
                    jsonToNative.put("params", params);
                    jsonToNative.put("callback", jsMethod);
                    handleExtendFunc(json);
                } else if(func.contains("interceptUrl") && !TextUtils.isEmpty(intercept_schemes)){
                    String[] schemes = intercept_schemes.split(",");
                    String params = jsonRaw.optString("params");
                    boolean isInterceptUrl = false;
                    for (String scheme : schemes){
                        if(params.startsWith(scheme)){
                            isInterceptUrl = true;
                            break;
                        }
                    }
                    // 跳转入参校验
                    if(isInterceptUrl){
                        // idvurl links are handed to the game as gameHandleURL under
                        // NGWebViewOpenURL.
                        if(params.startsWith("idvurl://")){
                            jsonToNative.put("gameHandleURL", params);
                            handleExtendFunc(jsonToNative.toString());
                        } else if(params.startsWith("unisdk-jsbridge://")){
                            String action = params.substring(params.indexOf("://msg/")+7, params.indexOf("?data="));
                            String data = params.substring(params.indexOf("?data=")+6, params.indexOf("&random="));
                            nativeCall(action, data);
                        }
                    }
                }
            } catch (JSONException e) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2","UniWebViewCallback JSONException: " + e.getMessage());
            }
        });

        // remove injected JS interfaces on older versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            uniWv.removeJavascriptInterface("searchBoxJavaBridge_");
            uniWv.removeJavascriptInterface("accessibility");
            uniWv.removeJavascriptInterface("accessibilityTraversal");
        }
        // support debug webview
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && ((mGameContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
            // Remote debugging is switched on only for debuggable builds of the host app.
            UniWebView.setWebContentsDebuggingEnabled(true);
        }
        // 加载页面
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "webview begin loadUrl...");
        // Loading starts only after settings, bridge and listeners are in place.
        uniWv.loadUrl(wvParams.getUrl());
    }

    /**
     * Save a Bitmap to the system album.
     * @param bitmap Bitmap to save.
     */
    private void save2Album(Bitmap bitmap) {
        // Get the public DCIM directory
        File pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Generate a unique file name for the picture based on the current time
        File file = new File(pictureDirectory, "ngwebview_" + System.currentTimeMillis() + ".jpg");
        try {
            // Create a FileOutputStream for the file
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Compress the bitmap and write it to the FileOutputStream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            // Flush and close the FileOutputStream
            fileOutputStream.flush();
            fileOutputStream.close();
            // The scan broadcast and success toast follow only after the stream closed without
            // error.
            onSaveSuccess(file);
        } catch (IOException e) {
            // Show the failure tip if an IOException occurs
            showIsSaveImageSuccessTip(false);
            NgWebviewLog.e("UniSDK NgWebviewProxy2","save2Album IOException: " + e.getMessage());
        }
    }

    /**
     * Callback method to be called after the picture is saved successfully.
     * @param file The saved picture file.
     */
    private void onSaveSuccess(File file) {
        // Broadcast an intent to update the media store with the new picture file
        mGameContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        // Show a toast message to indicate that the picture was saved successfully
        showIsSaveImageSuccessTip(true);
    }

    /**
     * Displays a toast message to indicate whether saving the image was successful or not.
     *
     * @param isSuccess A boolean value indicating if the save was successful or not.
     */
    private void showIsSaveImageSuccessTip(final boolean isSuccess){
        // Make sure mGameContext is not null to avoid NullPointerException
        if(mGameContext != null){
            // Run on UI thread to display the toast message
            mGameContext.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Determine the message to display based on the success status
                        String tip = isSuccess ? LauangeUtil.saveImageSuccessTip : LauangeUtil.saveImageFailTip;
                        // Make sure the tip is not empty and mGameContext is not null before displaying the toast
                        if(!TextUtils.isEmpty(tip) && !(mGameContext == null)){
                            // Display the toast message
                            Toast.makeText(mGameContext, tip, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Log any exceptions that occur
                        NgWebviewLog.e("UniSDK NgWebviewProxy2","showIsSaveImageSuccessTip Exception: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Routes a JSON request by its methodId and source: an empty source means the host SDK when
     * present, and a non-empty source names the module that receives it through ModulesManager.
     */
    private void handleExtendFunc(String json){
        NgWebviewLog.d("UniSDK NgWebviewProxy2","handleExtendFunc...");
        NgWebviewLog.d("UniSDK NgWebviewProxy2","json: " + json);
        try {
            // Both targets are re-fetched on every call, so sdkBase becomes non-null the first
            // time this runs with the host SDK present.
            modulesManager = ModulesManager.getInst();
            if (isHasUnisdk) {
                sdkBase = (SdkBase) SdkMgr.getInst();
            }
            if (modulesManager != null || sdkBase !=null) {
                // 转换成调用的json
                JSONObject jsonObject = new JSONObject(json);
                // 获取调用需要的参数
                String methodId = jsonObject.optString("methodId");
                String source = jsonObject.optString("source");
                int methodIdType = -1;
                // Maps the known method ids to small type codes for the second switch; anything
                // else stays -1 and takes the default route.
                switch (methodId) {
                    case "ngwebview_notify_native":
                        methodIdType = 0;
                        break;
                    case "execute_extend_func":
                        methodIdType = 1;
                        break;
                    case "gmbridge_show_notice":
                        methodIdType = 2;
                        break;
                    case "ngwebviewCallbackToChannel":
                        methodIdType = 3;
                        break;
                    case "OnWebViewNativeCall":
                        methodIdType = 4;
                        break;
                    default:
                }
                switch (methodIdType){
                    // ngwebview_notify_native: callback_id is copied from identifier; a reqData
                    // with its own methodId is run as an extend function, otherwise the whole
                    // object is delivered as a callback, and WebViewCallback also gets the
                    // identifier and reqData.
                    case 0:
                        // 回调调用接口
                        JSONObject reqData = jsonObject.optJSONObject("reqData");
                        String methodId2 = null;
                        if(reqData != null){
                            methodId2 = reqData.optString("methodId");
                        }
                        jsonObject.put("callback_id",jsonObject.optString("identifier"));
                        if(!TextUtils.isEmpty(methodId2)){
                            if (TextUtils.isEmpty(source)) {
                                if(sdkBase !=null){
                                    sdkBase.ntExtendFunc(jsonObject.toString());
                                }else {
                                    modulesManager.extendFunc(source, "ngWebViewGeneral", jsonObject.toString());
                                }
                            } else {
                                modulesManager.extendFunc(source, "ngWebViewGeneral", jsonObject.toString());
                            }
                        } else {
                            if (TextUtils.isEmpty(source)) {
                                if(sdkBase !=null) {
                                    sdkBase.extendFuncCall(jsonObject.toString());
                                } else {
                                    modulesManager.callback(source, "ngWebViewGeneral", jsonObject.toString());
                                }
                            } else {
                                modulesManager.callback(source, "ngWebViewGeneral", jsonObject.toString());
                            }
                        }
                        if(mWebViewCallback != null){
                            mWebViewCallback.notifyNative(jsonObject.optString("identifier"), reqData!=null? reqData.toString():null);
                        }
                        break;
                    // execute_extend_func: only reqData is forwarded, with callback_id added; a
                    // named source or missing host SDK sends it through ModulesManager, the
                    // "ngshare" channel also gets the activity as an extra argument, and a reqData
                    // without methodId is dropped.
                    case 1:
                        reqData = jsonObject.optJSONObject("reqData");
                        if(reqData == null){
                            NgWebviewLog.e("UniSDK NgWebviewProxy2","execute_extend_func reqData is null");
                            return;
                        }
                        if(wvParams == null){
                            NgWebviewLog.e("UniSDK NgWebviewProxy2","execute_extend_func wvParams is null");
                            return;
                        }
                        methodId2 = reqData.optString("methodId");
                        String channel = reqData.optString("channel");
                        reqData.put("callback_id", jsonObject.optString("identifier"));
                        if(!TextUtils.isEmpty(methodId2)){
                            if(!TextUtils.isEmpty(source) || sdkBase ==null){
                                modulesManager.extendFunc(source, "ngWebViewGeneral", reqData.toString());
                            }else if("ngshare".equals(channel)){
                                sdkBase.ntExtendFunc(reqData.toString(), new Object[]{mGameContext});
                            } else{
                                sdkBase.ntExtendFunc(reqData.toString());
                            }
                        }
                        break;
                    // gmbridge_show_notice, sent by the notice dialog's confirm button: only
                    // req_share_data is forwarded, to the host SDK, and only when source is empty.
                    case 2:
                        JSONObject reqDataJsonObject = jsonObject.optJSONObject("reqData");
                        if(reqDataJsonObject == null){
                            NgWebviewLog.e("UniSDK NgWebviewProxy2","gmbridge_show_notice reqData is null");
                            return;
                        }
                        JSONObject reqShareData = reqDataJsonObject.optJSONObject("req_share_data");
                        if(reqShareData == null){
                            NgWebviewLog.e("UniSDK NgWebviewProxy2","gmbridge_show_notice req_share_data is null");
                            return;
                        }
                        reqShareData.put("callback_id",jsonObject.optString("identifier"));
                        if (TextUtils.isEmpty(source)) {
                            if(sdkBase !=null) {
                                sdkBase.ntExtendFunc(reqShareData.toString());
                            }
                        }
                        break;
                    // ngwebviewCallbackToChannel goes to the host SDK unchanged.
                    case 3:
                        if(isHasUnisdk){
                            sdkBase.ntExtendFunc(json);
                        }
                        break;
                    // OnWebViewNativeCall is relayed to the base SDK's WebViewProxy callback
                    // interface as action and data.
                    case 4:
                        String action = jsonObject.optString("action");
                        String data = jsonObject.optString("data");
                        if(isHasUnisdk){
                            WebViewProxy.getInstance().getCallbackInterface().nativeCall(action, data);
                        }
                        break;
                    // Everything else, such as NGWebViewOpenURL, NGWebViewClose or
                    // NGWebViewControl, is delivered as a plain callback.
                    default:
                        // 其他方法直接回调
                        if (TextUtils.isEmpty(source) && sdkBase != null) {
                            sdkBase.extendFuncCall(json);
                            return;
                        }
                        modulesManager.callback(source, "ngWebViewGeneral", json);
                        break;
                }
            }
        } catch (JSONException e){
            NgWebviewLog.e("UniSDK NgWebviewProxy2","handleExtendFunc JSONException: " + e.getMessage());
        }
    }

    /**
     * Finds the side (r_) and top (t_) bar buttons and wires both sets with the same close, back,
     * forward and refresh behaviour.
     */
    private void initNavigationView() {
        rClose = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_close"));
        rBack = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_back"));
        rForward = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_forward"));
        rRefresh = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_refresh"));
        rRestore = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_restore"));
        initNavigationItem(rClose, rBack, rForward, rRefresh);

        tClose = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_close"));
        tBack = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_back"));
        tForward = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_forward"));
        tRefresh = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_refresh"));
        tMaxSize = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_maxSize"));
        tDrag = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_drag"));
        initNavigationItem(tClose, tBack, tForward, tRefresh);

        // The full-screen button appears as maximize on the top bar and as restore on the side
        // bar.
        if (wvParams.isShowFullScreenBtn()) {
            tMaxSize.setVisibility(View.VISIBLE);
            rRestore.setVisibility(View.VISIBLE);
        }
        // Layout option 1 reverses the side bar: close at the top with restore below it, refresh
        // at the bottom with forward above it and back above forward; a rule value of 0 removes a
        // rule and -1 (RelativeLayout.TRUE) sets it.
        if (1 == wvParams.getNavigationBarLayoutOption()){
            rBackLayoutParams = (RelativeLayout.LayoutParams)rBack.getLayoutParams();
            rForwardLayoutParams = (RelativeLayout.LayoutParams)rForward.getLayoutParams();
            rRefreshLayoutParams = (RelativeLayout.LayoutParams)rRefresh.getLayoutParams();
            rCloseLayoutParams = (RelativeLayout.LayoutParams)rClose.getLayoutParams();
            rRestoreLayoutParams = (RelativeLayout.LayoutParams)rRestore.getLayoutParams();
            rBackLayoutParams.addRule(RelativeLayout.BELOW, 0);
            rBackLayoutParams.addRule(RelativeLayout.ABOVE, rForward.getId());
            rBackLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

            rForwardLayoutParams.addRule(RelativeLayout.BELOW, 0);
            rForwardLayoutParams.addRule(RelativeLayout.ABOVE, rRefresh.getId());
            rForwardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rRefreshLayoutParams.addRule(RelativeLayout.BELOW, 0);
            rRefreshLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            rCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            rCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

            rRestoreLayoutParams.addRule(RelativeLayout.ABOVE,  0);
            rRestoreLayoutParams.addRule(RelativeLayout.BELOW, rClose.getId());
            rRestoreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

        }
    }


    /**
     * Rescales both navigation bars for a window of the given size: ratios of that size to the
     * screen scale dp sizes and margins, while a floating window without configured size uses
     * SizeUtil proportions of the screen instead.
     */
    private void updateNavigationSizeAndLocation(int width, int height){
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateNavigationSizeAndLocation width: "+width);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateNavigationSizeAndLocation height: "+height);
        rBackLayoutParams = (RelativeLayout.LayoutParams)rBack.getLayoutParams();
        rForwardLayoutParams = (RelativeLayout.LayoutParams)rForward.getLayoutParams();
        rRefreshLayoutParams = (RelativeLayout.LayoutParams)rRefresh.getLayoutParams();
        rCloseLayoutParams = (RelativeLayout.LayoutParams)rClose.getLayoutParams();
        rRestoreLayoutParams = (RelativeLayout.LayoutParams)rRestore.getLayoutParams();

        tBackLayoutParams = (RelativeLayout.LayoutParams)tBack.getLayoutParams();
        tForwardLayoutParams = (RelativeLayout.LayoutParams)tForward.getLayoutParams();
        tRefreshLayoutParams = (RelativeLayout.LayoutParams)tRefresh.getLayoutParams();
        tCloseLayoutParams = (RelativeLayout.LayoutParams)tClose.getLayoutParams();
        tMaxSizeLayoutParams = (RelativeLayout.LayoutParams)tMaxSize.getLayoutParams();
        tDragLayoutParams = (RelativeLayout.LayoutParams)tDrag.getLayoutParams();

        mTopNavigationBarParams = (RelativeLayout.LayoutParams) mTopNavigationBar.getLayoutParams();
        mRightNavigationBarParams = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();



        // 可拖动时宽度缩放，高度不变
        if(wvParams.isDraggable()) {
            // In draggable mode the width ratio is scaled by 0.33 and the height ratio reset to 1;
            // a non-zero size below overwrites both.
            navigationWidthRatio *= 0.33d;
            navigationHeightRatio = 1.0d;
        }


        // Example: a 792x1060 panel on a 2400x1080 screen gives ratios 0.33 and about 0.98, and
        // the side bar width becomes dpToPx(14), since 45 x 0.33 = 14.85 is truncated.
        if (0 != width || 0 != height) {
            navigationWidthRatio = (double) width / (double) mScreenWidth;
            navigationHeightRatio = (double) height / (double) mScreenHeight;
            mRightNavigationBarParams.width = SizeUtil.dpToPx(mGameContext, (int)(navigationWidthRatio*45));
        }
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "navigationWidthRatio: "+navigationWidthRatio);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "navigationHeightRatio: "+navigationHeightRatio);
        // A floating window without configured size takes its bar, button and margin sizes from
        // SizeUtil's screen-proportional helpers; the numbers here are the arguments passed to
        // them.
        if (!isDraggableFullScreen && 0 == wvParams.getWidth() && 0 == wvParams.getHeight()) {
            //导航条尺寸
            mTopNavigationBarParams.height = (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 89));
            //tBack(返回),tForward(前进),tRefresh(刷新),tClose(关闭)及其父容器尺寸
            tBackLayoutParams.height = (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 44));
            tBackLayoutParams.width = (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 44));
            tForwardLayoutParams.height = (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 44));
            tForwardLayoutParams.width = (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 44));
            tRefreshLayoutParams.height = (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 44));
            tRefreshLayoutParams.width = (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 44));
            tCloseLayoutParams.height = (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 44));
            tCloseLayoutParams.width = (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 44));
            tMaxSizeLayoutParams.height = (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 44));
            tMaxSizeLayoutParams.width = (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 44));
            tDragLayoutParams.height = (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 8));
            tDragLayoutParams.width = (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 80));
            //按钮边距
            tBackLayoutParams.setMargins((int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 15)), 0, 0, 0);
            tForwardLayoutParams.setMargins((int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 30)), 0, 0, 0);
            tRefreshLayoutParams.setMargins((int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 30)), 0, 0, 0);
            tCloseLayoutParams.setMargins(0, 0, (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 15)), 0);
            tMaxSizeLayoutParams.setMargins(0, 0, (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 30)), 0);
            tDragLayoutParams.setMargins(0, (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 14)), 0, 0);

            // 扩大tDrag的点击区域
            if (tDrag != null) {
                ((View) tDrag.getParent()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Posted so the handle has been laid out before its hit rectangle is
                            // read; each edge of that rectangle is offset by the amounts below and
                            // the result is installed as the parent's TouchDelegate for the
                            // handle.
                            Rect r = new Rect();
                            tDrag.getHitRect(r);
                            // 四个方向放大点击区域
                            r.top += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 14);
                            r.bottom += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 67);
                            r.left += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 20);
                            r.right += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 20);

                            TouchDelegate touchDelegate = new TouchDelegate(r, tDrag);
                            if (tDrag.getParent() instanceof View) {
                                ((View) tDrag.getParent()).setTouchDelegate(touchDelegate);
                            }
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "expandTouchArea Exception: " + e.getMessage());
                        }
                    }
                });
            }
        }else {
            //导航条尺寸
            mTopNavigationBarParams.height = SizeUtil.dpToPx(mGameContext, (int)(navigationHeightRatio*45));
            //tBack(返回),tForward(前进),tRefresh(刷新),tClose(关闭)及其父容器尺寸
            tBackLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tBackLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            tForwardLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tForwardLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            tRefreshLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tRefreshLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            tCloseLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tCloseLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            tMaxSizeLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tMaxSizeLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            // Here the top bar is 45 dp scaled by the height ratio and the handle 4 dp, with
            // margins scaled by the width ratio, for example 20 dp x 0.33 gives a 6 dp back
            // margin.
            tDragLayoutParams.height = SizeUtil.dpToPx(mGameContext, (int)(navigationHeightRatio*4));
            tDragLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            //按钮边距
            tBackLayoutParams.setMargins(SizeUtil.dpToPx(mGameContext, (int)(navigationWidthRatio*20)), 0, 0, 0);
            tForwardLayoutParams.setMargins(SizeUtil.dpToPx(mGameContext, (int)(navigationWidthRatio*40)), 0, 0, 0);
            tRefreshLayoutParams.setMargins(SizeUtil.dpToPx(mGameContext, (int)(navigationWidthRatio*40)), 0, 0, 0);
            tCloseLayoutParams.setMargins(0, 0, SizeUtil.dpToPx(mGameContext, (int)(navigationWidthRatio*40)), 0);
            tMaxSizeLayoutParams.setMargins(0, 0, SizeUtil.dpToPx(mGameContext, (int)(navigationWidthRatio*40)), 0);
            tDragLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(navigationHeightRatio*7)), 0, 0);

            // 扩大tDrag的点击区域
            if (tDrag != null) {
                ((View) tDrag.getParent()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same touch-area adjustment, in dp scaled by the height ratio.
                            Rect r = new Rect();
                            tDrag.getHitRect(r);
                            // 四个方向放大点击区域
                            r.top += SizeUtil.dpToPx(mGameContext, (int)(7*navigationHeightRatio));
                            r.bottom += SizeUtil.dpToPx(mGameContext, (int)(17*navigationHeightRatio));
                            r.left += SizeUtil.dpToPx(mGameContext, (int)(10*navigationHeightRatio));
                            r.right += SizeUtil.dpToPx(mGameContext, (int)(10*navigationHeightRatio));

                            TouchDelegate touchDelegate = new TouchDelegate(r, tDrag);
                            if (tDrag.getParent() instanceof View) {
                                ((View) tDrag.getParent()).setTouchDelegate(touchDelegate);
                            }
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "expandTouchArea Exception: " + e.getMessage());
                        }
                    }
                });
            }
        }
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mTopNavigationBarParams.height "+SizeUtil.dpToPx(mGameContext, (int)(navigationHeightRatio*45)));
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mRightNavigationBarParams.width "+SizeUtil.dpToPx(mGameContext, (int)(navigationWidthRatio*45)));
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "tDragLayoutParams.width "+tDragLayoutParams.width);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "tDragLayoutParams.height "+tDragLayoutParams.height);

        // Side bar margins follow the button order set in initNavigationView: bottom margins for
        // buttons stacked from the bottom, top margins for those stacked from the top.
        if (1 == wvParams.getNavigationBarLayoutOption()) {
            rBackLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)));
            rForwardLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)));
            rRefreshLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)));
            rCloseLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)), 0, 0);
            rRestoreLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)), 0, 0);
        }else {
            rBackLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)), 0, 0);
            rForwardLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)), 0, 0);
            rRefreshLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)), 0, 0);
            rCloseLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)));
            rRestoreLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)));
        }
        // Side bar params are applied only in portrait rotations and top bar params only in
        // landscape ones; the other set stays computed in the fields.
        if (wvParams.isNavigationBarVisible()) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                mRightNavigationBar.setLayoutParams(mRightNavigationBarParams);
                rBack.setLayoutParams(rBackLayoutParams);
                rForward.setLayoutParams(rForwardLayoutParams);
                rRefresh.setLayoutParams(rRefreshLayoutParams);
                rClose.setLayoutParams(rCloseLayoutParams);
                rRestore.setLayoutParams(rRestoreLayoutParams);
            }
        }
        if (wvParams.isNavigationBarVisible()) {
            if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                mTopNavigationBar.setLayoutParams(mTopNavigationBarParams);
                tClose.setLayoutParams(tCloseLayoutParams);
                tBack.setLayoutParams(tBackLayoutParams);
                tForward.setLayoutParams(tForwardLayoutParams);
                tRefresh.setLayoutParams(tRefreshLayoutParams);
                tMaxSize.setLayoutParams(tMaxSizeLayoutParams);
                tDrag.setLayoutParams(tDragLayoutParams);
            }
        }
    }



    /**
     * 初始化异形屏右侧和顶部的黑边遮挡区
     */
    private void initBlackBorder() {
        mBlackBorderRight = (LinearLayout) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "black_border_right"));
        mBlackBorderTop = (LinearLayout) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "black_border_top"));
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getCutoutWidth(): "+wvParams.getCutoutWidth());
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getCutoutHeight(): "+wvParams.getCutoutHeight());
        // Border thickness is the smaller cutout dimension, for example 80 for an 80x120 cutout; 0
        // with a declared cutout means no size was given and 90 px is used.
        int cutoutSize = Math.min(wvParams.getCutoutWidth(), wvParams.getCutoutHeight());
        // 有刘海但未给出尺寸时使用默认值90
        boolean useDefaultSize = cutoutSize == 0 && wvParams.isHasCutout();

        if (!TextUtils.isEmpty(wvParams.getBlackBorderColor())) {
            try {
                mBlackBorderRight.setBackgroundColor(Color.parseColor(wvParams.getBlackBorderColor()));
                mBlackBorderTop.setBackgroundColor(Color.parseColor(wvParams.getBlackBorderColor()));
            } catch (Exception e) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "Failed to set color for BlackBorder：" + e.getMessage());
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "Failed to set color for BlackBorder, params: " + wvParams.getBlackBorderColor());
            }
        }

        // The keyboard helper receives the same thickness as the borders.
        if (mKeyboardUtil2 != null) mKeyboardUtil2.setBlackBorderHeight(useDefaultSize ?  90 : cutoutSize);


        ViewGroup.LayoutParams lpight = new RelativeLayout.LayoutParams(useDefaultSize ? 90 : cutoutSize, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams lptop = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, useDefaultSize ? 90 : cutoutSize);
        mBlackBorderRight.setLayoutParams(lpight);
        mBlackBorderTop.setLayoutParams(lptop);
    }

    /**
     * Wires one set of close, back, forward and refresh buttons; it runs for the side bar and then
     * the top bar, and the restore, maximize and drag handlers it also installs are set again on
     * each run.
     */
    private void initNavigationItem(final ImageView closeIv, final ImageView backIv,
                                    final ImageView forwardIv, final ImageView refreshIv) {
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page's gmbridge close hook runs before the close, while the web view still
                // exists.
                jsCallbackOfGmbridge("", "gmbridge_close");
                closeWebview("button");
            }
        });

        if(rRestore != null) {
            rRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restore only works after geometry was saved: the panel returns to the saved
                    // position and size, the top bar and drag handle return, and cutout borders
                    // are hidden.
                    if(isReadyToRestore) {
                        isDraggableFullScreen = false;
                        updateSizeAndLocation(new StringBuffer().append(restoreX).append(",").append(restoreY).toString(),
                                new StringBuffer().append(restoreWidth).append(",").append(restoreHeight).toString());

                        updateNavigationSizeAndLocation(restoreWidth, restoreHeight);
                        // 显示顶部导航栏
                        showTopNavigationBar();

                        // 隐藏全部黑边
                        hideAllBlackBorder();

                        isReadyToRestore = false;

                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreX: " + restoreX);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreY: " + restoreY);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreWidth: " + restoreWidth);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreHeight: " + restoreHeight);
                    }
                }
            });
        }

        if(tMaxSize != null) {
            tMaxSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Maximize saves the live window geometry for restore and then grows to full
                    // screen through the "9999,9999" size that updateSizeAndLocation treats as
                    // full screen.
                    WindowManager.LayoutParams rootViewParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                    restoreWidth = rootViewParams.width;
                    restoreHeight = rootViewParams.height;
                    restoreX = rootViewParams.x;
                    restoreY = rootViewParams.y;

                    isDraggableFullScreen = true;
                    isReadyToRestore = true;
                    updateSizeAndLocation("0,0", "9999,9999");
                }
            });
        }

        if(tDrag != null) {
            tDrag.setOnTouchListener(new View.OnTouchListener() {
                // Last raw pointer position for incremental moves, and the raw x at press for the
                // direction test on release.
                private float tempX;
                private float tempY;
                private float startX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    NgWebviewLog.d("mTopNavigationBar onTouchEvent", "mTopNavigationBar event: " + event);

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getRawX();
                            tempX = event.getRawX();
                            tempY = event.getRawY();

                            tDrag.startAnimation(shrinkAnimation);

                            // 修改wm属性使其可以超出边界
                            mUniWvRootViewLayoutParams.flags = (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                            // FLAG_LAYOUT_NO_LIMITS lets the window move past screen edges while
                            // dragging; this flag set also drops FLAG_NOT_FOCUSABLE.
                            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Each move adds the pointer delta since the previous event to the
                            // window origin, for example a pointer going from 500 to 530 moves x
                            // from 100 to 130; the local tempX and tempY declared below hold the
                            // new origin and are separate from the listener fields.
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();

                            float moveX = x - tempX;
                            float moveY = y - tempY;

                            tempX = x;
                            tempY = y;

                            float tempX = mUniWvRootViewLayoutParams.x + moveX;
                            float tempY = mUniWvRootViewLayoutParams.y + moveY;
                            mUniWvRootViewLayoutParams.x = (int) tempX;
                            mUniWvRootViewLayoutParams.y = (int) tempY;

                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "move X: " + tempX);
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "move Y: " + tempY);

                            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                            break;
                        case MotionEvent.ACTION_UP:
                            // 恢复属性，使其不可超出边界
                            mUniWvRootViewLayoutParams.flags =
                                (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                            // Release restores the normal flags and then either snaps to a side or
                            // pulls the window back inside the screen.
                            tDrag.startAnimation(growAnimation);

                            // 补充刘海屏间距
                            int paddingLeft = 50, paddingRight = 50;
                            // A declared cutout widens the gap on the side the code assigns to it:
                            // left at 90 degrees, right at 270.
                            if(rotation == Surface.ROTATION_90 && wvParams.isHasCutout()) {
                                // 横屏, w-h模式，左侧区域
                                paddingLeft = 100;
                            }
                            if(rotation == Surface.ROTATION_270 && wvParams.isHasCutout()) {
                                // 横屏, h-w模式，右侧区域
                                paddingRight = 100;
                            }

                            // Snapping: the direction comes from the total horizontal travel since
                            // the press, then a half-screen test picks the side, and y is forced
                            // to 10. On a 2400 px screen with a 792 px panel released at x 500
                            // after a right drag, 500 + 792 = 1292 >= 1200, so it slides to 2400 -
                            // 792 - 50 = 1558.
                            if(wvParams.isAdsorbable()) {
                                float deltaX = event.getRawX() - startX;
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "deltaX: " + deltaX);

                                if(deltaX > 0) {
                                    // 右滑
                                    if((mUniWvRootViewLayoutParams.x + mUniWvRootViewLayoutParams.width) >= (mScreenWidth / 2)) {
                                        // 过半，移动到右边
                                        ValueAnimator valueAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x,
                                                mScreenWidth - mUniWvRootViewLayoutParams.width - paddingRight);
                                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                mUniWvRootViewLayoutParams.x = (int) animation.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        valueAnimator.setDuration(300);
                                        valueAnimator.start();
                                    } else {
                                        // 没过半，移动到左边
                                        ValueAnimator valueAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, paddingLeft);
                                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                mUniWvRootViewLayoutParams.x = (int) animation.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        valueAnimator.setDuration(300);
                                        valueAnimator.start();
                                    }
                                } else {
                                    // 左滑
                                    if(mUniWvRootViewLayoutParams.x < (mScreenWidth / 2)) {
                                        // 过半，移动到左边
                                        ValueAnimator valueAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, paddingLeft);
                                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                mUniWvRootViewLayoutParams.x = (int) animation.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        valueAnimator.setDuration(300);
                                        valueAnimator.start();
                                    } else {
                                        // 没过半，移动到右边
                                        ValueAnimator valueAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x,
                                                mScreenWidth - mUniWvRootViewLayoutParams.width - paddingRight);
                                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                mUniWvRootViewLayoutParams.x = (int) animation.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        valueAnimator.setDuration(300);
                                        valueAnimator.start();
                                    }
                                }
                            } else {
                                // 不可拖出屏幕
                                if (mUniWvRootViewLayoutParams.x < 0
                                        || mUniWvRootViewLayoutParams.y < 0
                                        || mUniWvRootViewLayoutParams.x > (mScreenWidth - mUniWvRootView.getWidth())
                                        || mUniWvRootViewLayoutParams.y > (mScreenHeight - mUniWvRootView.getHeight())) {

                                    // 缓慢移动回屏幕内
                                    ValueAnimator xValAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, Math.max(paddingLeft, Math.min(mUniWvRootViewLayoutParams.x, mScreenWidth - mUniWvRootView.getWidth() - paddingRight)));
                                    // Without snapping, a window outside the screen is animated
                                    // back: x is clamped to [paddingLeft, screen width - view
                                    // width - paddingRight] and y to [10, screen height - view
                                    // height - 10], for example x -30 becomes 50.
                                    xValAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            mUniWvRootViewLayoutParams.x = (int) animation.getAnimatedValue();
                                            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                        }
                                    });
                                    xValAnimator.setDuration(300);
                                    xValAnimator.start();
                                    ValueAnimator yValAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.y, Math.max(10, Math.min(mUniWvRootViewLayoutParams.y, mScreenHeight - mUniWvRootView.getHeight() - 10)));
                                    yValAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            mUniWvRootViewLayoutParams.y = (int) animation.getAnimatedValue();
                                            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                        }
                                    });
                                    yValAnimator.setDuration(300);
                                    yValAnimator.start();
                                }
                            }

                            // Applies the restored flags at once; the animations then keep
                            // updating the position for 300 ms.
                            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);

                            break;
                        default:
                    }
                    // The handle consumes all its events, so drags never reach views underneath.
                    return true;
                }
            });
        }

        // 后退
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(wvParams == null) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "backIv onClick() wvParams is null...");
                    return;
                }

                // In RTL mode the back button moves forward, matching the swapped icons in
                // refreshNavigationBar; history moves are blocked while a PDF view is visible.
                if(wvParams.isEnableRtl()) {
                    // RTL 模式，后退变前进
                    if(uniWv != null
                            && uniWv.canGoForward()
                            && (! wvParams.isHasPdfView() || (wvParams.isHasPdfView() && uniWv.mPdfViewRoot.getVisibility() != View.VISIBLE))) {
                        uniWv.goForward();
                        jsCallbackOfGmbridge("", "gmbridge_forward");
                        refreshNavigationBar();
                    }
                } else {
                    if(uniWv != null
                            && uniWv.canGoBack()
                            && (! wvParams.isHasPdfView() || (wvParams.isHasPdfView() && uniWv.mPdfViewRoot.getVisibility() != View.VISIBLE))) {
                        uniWv.goBack();
                        jsCallbackOfGmbridge("", "gmbridge_back");
                        refreshNavigationBar();
                    }
                }

                // With PDF support, any back click also hides the PDF view and shows the page
                // again, even when no history move happened.
                if(wvParams.isHasPdfView() && uniWv != null) {
                    // 恢复网页，隐藏pdf界面
                    uniWv.showWebview();
                    uniWv.mPdfViewRoot.setVisibility(View.GONE);
                }
            }
        });

        // 前进
        forwardIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(wvParams == null) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "forwardIv onClick() wvParams is null...");
                    return;
                }

                // Mirror of the back button: in RTL mode forward moves back.
                if(wvParams.isEnableRtl()) {
                    // RTL 模式，前进变后退
                    if(uniWv != null
                            && uniWv.canGoBack()
                            && (! wvParams.isHasPdfView() || (wvParams.isHasPdfView() && uniWv.mPdfViewRoot.getVisibility() != View.VISIBLE))) {
                        // 如果Pdf展示，禁止后退
                        uniWv.goBack();
                        jsCallbackOfGmbridge("", "gmbridge_back");
                        refreshNavigationBar();
                    }
                } else {
                    if(uniWv != null
                            && uniWv.canGoForward()
                            && (! wvParams.isHasPdfView() || (wvParams.isHasPdfView() && uniWv.mPdfViewRoot.getVisibility() != View.VISIBLE))) {
                        // 如果Pdf展示，禁止前进
                        uniWv.goForward();
                        jsCallbackOfGmbridge("", "gmbridge_forward");
                        refreshNavigationBar();
                    }
                }

                if(wvParams.isHasPdfView() && uniWv != null) {
                    // 恢复网页，隐藏pdf界面
                    uniWv.showWebview();
                    uniWv.mPdfViewRoot.setVisibility(View.GONE);
                }
            }
        });

        // 刷新
        refreshIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "networkType: " + NgWebView.getNetworkType());

                if(wvParams == null) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "refreshIv onClick() wvParams is null...");
                    return;
                }

                // Refresh is ignored while a PDF is shown or while the previous refresh animation
                // is still running.
                if(uniWv != null
                        && (! wvParams.isHasPdfView() || (wvParams.isHasPdfView() && uniWv.mPdfViewRoot.getVisibility() != View.VISIBLE))) {
                    if(mRefreshRotateAnimation != null) {
                        // 刷新动画进行中，防止用户多次点击
                        return;
                    }

                    jsCallbackOfGmbridge("", "gmbridge_refresh");

                    // The 1 s rotation restarts itself in onAnimationEnd as long as the field is
                    // set, so the icon spins until cancelRotateAnimation clears it.
                    mRefreshRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mRefreshRotateAnimation.setDuration(1000);
                    mRefreshRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if(mRefreshRotateAnimation != null) {
                                refreshIv.startAnimation(mRefreshRotateAnimation);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    refreshIv.setAnimation(mRefreshRotateAnimation);
                    refreshIv.startAnimation(mRefreshRotateAnimation);

                    // 进行重载
                    uniWv.reload();
                }

                if(wvParams.isHasPdfView() && uniWv != null) {
                    // 恢复网页，隐藏pdf界面
                    uniWv.showWebview();
                    uniWv.mPdfViewRoot.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Closes the window for any source ("button", "js", "onBackPressed", "standaloneSDK" or
     * others), reporting the close to every listener before tearing down.
     */
    public void closeWebview(final String closeSource) {
        long currentTimestamp = System.currentTimeMillis();
        // Calls within 1000 ms of the last accepted one are dropped, so a button tap and a page
        // close arriving together run the teardown once.
        if (currentTimestamp - lastExecutedTime < 1000) {
            return;
        }
        lastExecutedTime = currentTimestamp;

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview...——closeSource :" + closeSource);

        // All teardown runs on the UI thread, since it touches views and the window manager.
        mGameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (wvParams == null) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview() wvParams is null");
                        return;
                    }

                    if (mUniWvRootView == null) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview() mUniWvRootView is null");
                        return;
                    }

                    // Resetting this lets the next openWebView rebuild the whole window.
                    isFistOpen = true;
                    mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview...——mUniWvRootViewLayoutParams.width :" + mUniWvRootViewLayoutParams.width);


                    // 处理WebView关闭
                    JSONObject reqObj1 = new JSONObject();
                    try {
                        reqObj1.put("methodId", "NGWebViewClose");
                        reqObj1.put("func", "webview_close");
                        if (uniWv != null) {
                            reqObj1.put("URL", uniWv.getUrl());
                        }
                        reqObj1.put("closeSource", closeSource);
                        reqObj1.put("webviewCtx", wvParams.getWebviewCtx());

                        String floating = "";
                        // 可拖拽时根据浮窗位置判断 Full / Left / Right
                        if (wvParams.isDraggable()) {
                            // Portrait, or a window at least screen-wide or MATCH_PARENT, reports
                            // "Full"; otherwise the panel is Left when its right edge is left of
                            // the screen middle, for example x 50 and width 792 on 2400 px gives
                            // 842 < 1200, so Left.
                            if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0
                                    || mUniWvRootViewLayoutParams.width >= mScreenWidth
                                    || mUniWvRootViewLayoutParams.width == WindowManager.LayoutParams.MATCH_PARENT) {
                                floating = "Full";
                            } else {
                                if ((mUniWvRootViewLayoutParams.x + mUniWvRootViewLayoutParams.width) < mScreenWidth/2) {
                                    floating = "Left"; // 左浮窗
                                } else {
                                    floating = "Right"; // 右浮窗
                                }
                            }

                            reqObj1.put("floating", floating);
                        }

                        handleExtendFunc(reqObj1.toString());

                        if (mWebViewCallback != null) {
                            String cSource;
                            // Close sources map to codes: "button" 1, "js" 2, "standaloneSDK" 3,
                            // and any other text, such as "onBackPressed", also 1.
                            switch (closeSource) {
                                case "button":
                                    cSource = "1";
                                    break;
                                case "js":
                                    cSource = "2";
                                    break;
                                case "standaloneSDK":
                                    cSource = "3";
                                    break;
                                default:
                                    cSource = "1";
                            }
                            mWebViewCallback.close(uniWv != null ? uniWv.getUrl() : null, cSource, wvParams.getWebviewCtx(), floating);
                        }

                        // -1 marks the window as closed for the host SDK.
                        if (isHasUnisdk && sdkBase != null) {
                            sdkBase.setPropInt("NGWEBVIEW_STATUS", -1);
                        }
                    } catch (Exception e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewClose JSONException: " + e.getMessage());
                    }

                    // Close notifications follow in a fixed order: onWebClose for gmbridge pages,
                    // NtCloseWebView, the channel callback when configured, then a closeWebView
                    // notify; each has its own try so one failure does not skip the rest.
                    if (wvParams.isGmbridge()) {
                        JSONObject reqObj2 = new JSONObject();
                        try {
                            reqObj2.put("methodId", "onWebClose");

                            handleExtendFunc(reqObj2.toString());
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "onWebClose JSONException: " + e.getMessage());
                        }
                    }

                    try {
                        JSONObject reqObj4 = new JSONObject();
                        reqObj4.put("methodId", "NtCloseWebView");
                        reqObj4.put("result", "0");

                        handleExtendFunc(reqObj4.toString());
                    } catch (Exception e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "NtCloseWebView JSONException: " + e.getMessage());
                    }

                    // 回调到渠道方渠道标识
                    if (!TextUtils.isEmpty(wvParams.getCallbackChannel())) {
                        JSONObject reqObj5 = new JSONObject();
                        try {
                            reqObj5.put("methodId", "ngwebviewCallbackToChannel");
                            reqObj5.put("channel", wvParams.getCallbackChannel());
                            reqObj5.put("closeSource", closeSource);
                            reqObj5.put("extraData", wvParams.getExtraData());
                            // callbackData is present only if the page closed itself through a
                            // closeWebView bridge request with reqData.
                            if (!TextUtils.isEmpty(callbackData)) {
                                reqObj5.put("callbackData", callbackData);
                            }

                            handleExtendFunc(reqObj5.toString());
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "ngwebviewCallbackToChannel JSONException: " + e.getMessage());
                        }
                    }

                    // 通过 ngwebview_notify_native 通知原生 webview 已关闭
                    try {
                        JSONObject reqObj7 = new JSONObject();
                        reqObj7.put("methodId", "ngwebview_notify_native");
                        JSONObject payData = new JSONObject();
                        payData.put("methodId", "closeWebView");
                        payData.put("closeSource", closeSource);
                        payData.put("webviewCtx", wvParams.getWebviewCtx());

                        reqObj7.put("reqData", payData);

                        handleExtendFunc(reqObj7.toString());
                    } catch (Exception e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "ngwebview_notify_native JSONException: " + e.getMessage());
                    }

                    // The window is removed only while still attached.
                    if (mGameContext != null && mUniWvRootView != null && mUniWvRootView.isAttachedToWindow()) {
                        if (!isNoDisplayedScreen()) {
                            NgWebviewLog.i("UniSDK NgWebviewProxy2", "floatView remove()");
                            mGameContext.getWindowManager().removeView(mUniWvRootView);
                        }
                    }

                    // 处理Glide资源释放
                    if (mGameActivityRequestManager != null && mCustomTarget != null) {
                        // Clearing the Glide target keeps a notice image that is still loading
                        // from scheduling its dialog.
                        mGameActivityRequestManager.clear(mCustomTarget);
                        mGameActivityRequestManager = null;
                        mCustomTarget = null;
                    }

                    // 处理延时操作runnable
                    if (mainHandler != null && loadOutJumpDialogRunnable != null) {
                        // A notice dialog still waiting for its delay is cancelled.
                        mainHandler.removeCallbacks(loadOutJumpDialogRunnable);

                        mainHandler = null;
                        loadOutJumpDialogRunnable = null;
                    }

                    // 触发NgwebviewProxy2Callback接口回调
                    if (mNgwebviewProxy2Callback != null) {
                        mNgwebviewProxy2Callback.close();
                        mNgwebviewProxy2Callback = null;
                    }

                    // 一些数据清掉
                    onDestroy();
                } catch (Exception e) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewClose Exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 显示top Navigation Bar，隐藏右侧 Navigation Bar
     */
    private void showTopNavigationBar() {
        // Places the top bar at the top with the web container below it, brings back the maximize
        // button and drag handle, and hides the side bar.
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showTopNavigationBar...");

        // top Navigation Bar 按钮展示
        if (tMaxSize != null && wvParams.isShowFullScreenBtn()) {
            tMaxSize.setVisibility(View.VISIBLE);
        }

        // Pending press or release animations are cancelled before the handle becomes visible
        // again.
        if (tDrag != null && tDrag.getVisibility() == View.GONE) {
            if (shrinkAnimation != null) shrinkAnimation.cancel();
            if (growAnimation != null) growAnimation.cancel();
            tDrag.setVisibility(View.VISIBLE);
        }

        // 设置 top_navigation_bar 属性 位于顶部
        RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams)mTopNavigationBar.getLayoutParams();
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0); // 清除底部对齐规则
        mTopNavigationBar.setLayoutParams(topLayoutParams);

        // 设置 ua_wv_container 属性 位于 top_navigation_bar 下方
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams)mUniWvContainer.getLayoutParams();
        contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.top_navigation_bar);
        contentLayoutParams.addRule(RelativeLayout.ABOVE, 0); // 清除 ABOVE 规则

        int InMultiWindowModeValue = 2;
        // In multi-window mode the container is also pinned to the bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mGameContext.isInMultiWindowMode()) {
            InMultiWindowModeValue = 1;
        }

        if (InMultiWindowModeValue == 1) {
            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // 多窗口保持体验一致，webview都再顶上
        }
        mUniWvContainer.setLayoutParams(contentLayoutParams);

        // 控制 top_navigation_bar 是否显示
        if (wvParams.isNavigationBarVisible() && isShowNavigationBar) {
            mTopNavigationBar.setVisibility(View.VISIBLE);
        } else {
            mTopNavigationBar.setVisibility(View.GONE);
        }
        mRightNavigationBar.setVisibility(View.GONE);
    }

    /**
     * 显示bottom Navigation Bar，隐藏右侧 Navigation Bar
     */
    private void showBottomNavigationBar() {
        // Used in portrait and by full-screen updates: a maximized draggable window gets the top
        // bar moved to the bottom; maximize and the drag handle are hidden, and the side bar is
        // hidden.
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showBottomNavigationBar...");
        if (wvParams == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "showBottomNavigationBar wvParams is null");
            return;
        }

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "tDrag.getVisibility(): "+tDrag.getVisibility());
        if (wvParams.isDraggable() && tDrag != null && tDrag.getVisibility() == View.VISIBLE) {
            if (shrinkAnimation != null) shrinkAnimation.cancel();
            if (growAnimation != null) growAnimation.cancel();
        }

        // Only a maximized draggable window moves the bar, with the container placed between the
        // top black border and the bar; other windows keep their current bar rules.
        if (this.wvParams.isDraggable() && isDraggableFullScreen) {
            // 设置 top_navigation_bar 属性 位于底部
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams)mTopNavigationBar.getLayoutParams();
            topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0); // 清除顶部对齐规则
            topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            mTopNavigationBar.setLayoutParams(topLayoutParams);
            // 设置 ua_wv_container 属性 位于 black_border_top 下方、top_navigation_bar 上方
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams)mUniWvContainer.getLayoutParams();
            contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.black_border_top);
            contentLayoutParams.addRule(RelativeLayout.ABOVE, R.id.top_navigation_bar);
            int InMultiWindowModeValue = 2;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mGameContext.isInMultiWindowMode()) {
                InMultiWindowModeValue = 1;
            }
            if (InMultiWindowModeValue == 1) {
                contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // 多窗口保持体验一致，webview都再顶上
            }
            mUniWvContainer.setLayoutParams(contentLayoutParams);
        }

        if (tMaxSize != null) {
            tMaxSize.setVisibility(View.GONE);
        }

        if (tDrag != null && tDrag.getVisibility() == View.VISIBLE) {
            if (shrinkAnimation != null) shrinkAnimation.cancel();
            if (growAnimation != null) growAnimation.cancel();
            tDrag.setVisibility(View.GONE);
        }

        if (wvParams.isNavigationBarVisible() && isShowNavigationBar) {
            mTopNavigationBar.setVisibility(View.VISIBLE);
        } else {
            mTopNavigationBar.setVisibility(View.GONE);
        }
        mRightNavigationBar.setVisibility(View.GONE);
    }

    /**
     * 显示右侧 Navigation Bar，隐藏top Navigation Bar
     */
    private void showRightNavigationBar() {
        // Shows the side bar when allowed, hides the drag handle and the top bar.
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showRightNavigationBar...");
        if (this.wvParams == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "showRightNavigationBar wvParams is null");
            return;
        }

        if (this.wvParams.isDraggable() && tDrag != null && tDrag.getVisibility() == View.VISIBLE) {
            if (shrinkAnimation != null) shrinkAnimation.cancel();
            if (growAnimation != null) growAnimation.cancel();
            tDrag.setVisibility(View.GONE);
        }

        // The restore button appears on the side bar for draggable windows with the full-screen
        // button enabled.
        if (this.wvParams.isDraggable() && rRestore != null && this.wvParams.isShowFullScreenBtn()) {
            rRestore.setVisibility(View.VISIBLE);
        }
        // 是否展示导航栏
        if (this.wvParams.isNavigationBarVisible() && isShowNavigationBar) {
            mRightNavigationBar.setVisibility(View.VISIBLE);
        } else {
            mRightNavigationBar.setVisibility(View.GONE);
        }

        mTopNavigationBar.setVisibility(View.GONE);
    }

    /**
     * 隐藏 NavigationBar
     */
    private void hideNavigationBar() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "hideNavigationBar...");
        if(mTopNavigationBar != null){
            mTopNavigationBar.setVisibility(View.GONE);
        }
        if(mRightNavigationBar != null){
            mRightNavigationBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示右侧黑块及关闭top黑块
     */
    private void showRightBlackBorder() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showRightBlackBorder...");
        if (mBlackBorderRight != null) {
            mBlackBorderRight.setVisibility(View.VISIBLE);
        }
        if (mBlackBorderTop != null) {
            mBlackBorderTop.setVisibility(View.GONE);
        }
    }

    /**
     * 显示顶部黑块及关闭right黑块
     */
    private void showTopBlackBorder() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showTopBlackBorder...");
        if (mBlackBorderTop != null) {
            mBlackBorderTop.setVisibility(View.VISIBLE);
        }
        if (mBlackBorderRight != null) {
            mBlackBorderRight.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏所有黑块
     */
    private void hideAllBlackBorder() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "hideAllBlackBorder...");
        if (mBlackBorderTop != null) {
            mBlackBorderTop.setVisibility(View.GONE);
        }
        if (mBlackBorderRight != null) {
            mBlackBorderRight.setVisibility(View.GONE);
        }
    }

    /**
     * 切换多窗口隐藏/显示黑块逻辑处理
     * @param isInMultiWindowMode 是否是多窗口
     */
    public void handleOnBlackBorderOfMultiWindow(boolean isInMultiWindowMode) {
        // Public hook for multi-window changes; a null wvParams means the web view has closed, and
        // nothing is done.
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleOnBlackBorderOfMultiWindow...");
        if (wvParams == null) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "ngwebview has closed...");
            return;
        }

        if (!isInMultiWindowMode) { // 普通模式
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "out MultiWindow...");
            // Leaving multi-window brings back the cutout border for a real full-screen,
            // non-survey window: right border in landscape, top border in portrait.
            if (wvParams.isHasCutout()) {
                // 真实全屏时根据屏幕方向恢复黑边
                if (isRealFullScreen && wvParams.isHasCutout() && !wvParams.isSurvey()) {
                    if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                        showRightBlackBorder();
                    }
                }

                if (isRealFullScreen && wvParams.isHasCutout() && !wvParams.isSurvey()) {
                    if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
                        showTopBlackBorder();
                    }
                }
            }
            // The flag is stored for later layout passes, which check it before showing any
            // border.
            isCloseBlackBorderOfMultiWindow = false;
        } else { // 多窗口模式
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "enter MultiWindow...");
            // 隐藏刘海屏黑边
            if (wvParams.isHasCutout()) {
                hideAllBlackBorder();
            }
            isCloseBlackBorderOfMultiWindow = true;
        }
    }

    // 设置沉浸式全屏，隐藏系统状态栏和导航栏
    public void setImmersiveLayout() {
        // Applied to the web window's root so the status and navigation bars stay hidden over it;
        // from API 19 the sticky immersive flag lets bars swiped into view hide again by
        // themselves.
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "setImmersiveLayout...");
        if (mUniWvRootView == null) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2","setImmersiveLayout mUniWvRootView is null");
            return;
        }

        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            mUniWvRootView.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            mUniWvRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Always refreshes the screen size and a showing notice dialog; the rest only runs for problem
     * devices or emulators, whose orientation layout is driven from here instead of the sensor.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onConfigurationChanged...");

        if (wvParams == null) {
            return;
        }
        updateScreenSize();
        updateDialogSize();

        // Restore defaults: a third of the screen width, screen height minus 20, x 50 and y 20
        // unless configured, for example 792x1060 at (50,20) on 2400x1080.
        if (ModelAdapterUtil.isProblemDeviceOrMulator()) {
            if(wvParams.isDraggable()){
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "set Drag mode default restore size...");
                if (wvParams.isDraggable()) {

                    if (wvParams.getWidth() == 0) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenWidth: " + mScreenWidth);
                        restoreWidth = (int) (mScreenWidth * .33);
                    } else {
                        restoreWidth = wvParams.getWidth();
                    }
                    if (wvParams.getHeight() == 0) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenHeight: " + mScreenHeight);
                        restoreHeight = mScreenHeight - 20;
                    } else {
                        restoreHeight = wvParams.getHeight();
                    }
                    if (wvParams.getOriginX() == 0) {
                        restoreX = 50;
                    } else {
                        restoreX = wvParams.getOriginX();
                    }
                    if (wvParams.getOriginY() == 0) {
                        restoreY = 20;
                    } else {
                        restoreY = wvParams.getOriginY();
                    }
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreX: " + restoreX);
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreY: " + restoreY);
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreWidth: " + restoreWidth);
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreHeight: " + restoreHeight);
                    isReadyToRestore = true;
                }
            }
            handleProblemDeviceOrMulator();
        }
    }



    /**
     * Re-registers the accelerometer listener that onStop removed; a non-null mSensorManager means
     * a full open registered it before.
     */
    public void onResume() {
        try {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "onResume...");
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mSensorManager: " + mSensorManager);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "rotation: " + rotation);
            // Immersive flags are reapplied only while a window is open.
            if(!isFistOpen){
                setImmersiveLayout();
            }
            if (Build.VERSION.SDK_INT >= 14 && mSensorManager != null) {
                if (!wvParams.isTurnOffSensor()) {
                    mSensorManager = (SensorManager) mGameContext.getSystemService(Context.SENSOR_SERVICE);
                    // 判断是否需要恢复重力感应
                    if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) is null");
                        return;
                    } else {
                        mSensorManager.registerListener(mSensorEventListener,
                                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                SensorManager.SENSOR_DELAY_GAME);
                    }
                }
            }
            if (uniWv != null) {
                uniWv.onResume();
            }
        } catch (Exception e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "onResume error: ", e);
        }
    }

    /**
     * Unregisters the rotation listener but keeps the manager so onResume can register it again.
     */
    public void onStop() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onStop...");
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mSensorManager: " + mSensorManager);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "rotation: " + rotation);
        if (Build.VERSION.SDK_INT >= 14 && mSensorManager != null) {
            if (!wvParams.isTurnOffSensor()) {
                mSensorManager.unregisterListener(mSensorEventListener); // 释放重力感应资源
            }
        }
        if (uniWv != null) {
            uniWv.onStop();
        }
    }

    /**
     * For non-survey pages that support the back key and are not secure verification, it goes back
     * in history or closes the window when none remains; with a live web view the page is then
     * always told through onClickDeviceBackKey.
     */
    public void onBackPressed() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onBackPressed...");
        if (uniWv == null) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "onBackPressed() uniWv is null...");
        }
        if (wvParams == null) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "onBackPressed() wvParams is null...");
        }

        if (uniWv != null) {
            if (wvParams != null) {
                if (!wvParams.isSurvey()) {
                    if (wvParams.isSupportBackKey()) {
                        if (!wvParams.isSecureVerify()) {
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "uniWv.canGoBack(): " + uniWv.canGoBack());
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.isSurvey(): " + wvParams.isSurvey());
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.isSupportBackKey(): " + wvParams.isSupportBackKey());
                            // A visible PDF view blocks the history step but is still hidden
                            // below, so the next back press acts on the page.
                            if (uniWv.canGoBack()) {
                                if (uniWv != null && uniWv.canGoBack()) {
                                    if (!wvParams.isHasPdfView()) {//no pdf view
                                        uniWv.goBack();
                                    } else {
                                        if (uniWv.mPdfViewRoot.getVisibility() != View.VISIBLE) {//pdf view is not showing
                                            uniWv.goBack();
                                        }
                                    }
                                }
                                // 将pdf根节点隐藏
                                if (wvParams.isHasPdfView()) {//there is pdf on the web
                                    if (uniWv != null) {
                                        uniWv.showWebview();
                                        uniWv.mPdfViewRoot.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // No history left: close with source "onBackPressed", which the
                                // close callback reports as code 1.
                                closeWebview("onBackPressed");
                            }
                        }
                    }
                }
            }
        }

        if (uniWv != null) {
            onClickDeviceBackKeyCallBack();
        }
    }

    /**
     * Final teardown, run at the end of closeWebview: releases the sensor, keyboard helper, web
     * view and dialogs, calls updateConfiguration with gameOldConfig if set, and resets the
     * per-open flags so the next openWebView starts from defaults.
     */
    public void onDestroy() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onDestroy...");
        if (Build.VERSION.SDK_INT >= 14 && mSensorManager != null) {
            if (!wvParams.isTurnOffSensor()) {
                mSensorManager.unregisterListener(mSensorEventListener); // 释放重力感应资源
                mSensorManager = null;
            }
        }
        if (mKeyboardUtil2 != null) {
            mKeyboardUtil2.release();
            mKeyboardUtil2 = null;
        }

        if (uniWv != null) {
            // The blank page and cleared history come before detaching and destroying the view.
            uniWv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            uniWv.clearHistory();
            ViewGroup parent = (ViewGroup) uniWv.getParent();
            parent.removeView(uniWv);
            uniWv.onDestroy();
            uniWv.destroy();
            uniWv = null;
        }
        mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;
        if (outJumpDialog != null) {
            outJumpDialog.destroy();
            outJumpDialog = null;
        }
        if (saveImageConfirmDialog != null) {
            saveImageConfirmDialog.destroy();
            saveImageConfirmDialog = null;
        }

        if (mGameContext != null && gameOldConfig != null) {
            mGameContext.getResources().updateConfiguration(gameOldConfig, mGameContext.getResources().getDisplayMetrics());
            gameOldConfig = null;
        }

        // ModulesManager's onDestroy is called as part of every close.
        ModulesManager.getInst().onDestroy();

        mGameContext = null;
        webviewBackgroundColor = null;
        webviewBackgroundAlpha = null;
        isSetFirstLandscapeDragSize = true;
        isDraggableFullScreen = false;
        isReadyToRestore = false;
        wvParams = null;
        mProxy = null;
        oldUrl = "";

        shrinkAnimation = null;
        growAnimation = null;
    }


    /**
     * Called by page scripts through AndroidJSBridge on a WebView background thread, and also by
     * postMsgToNative and the bridge link path; UI work is posted with runOnUiThread, and after
     * its own step every action is reported to WebViewCallback and as OnWebViewNativeCall.
     */
    @JavascriptInterface
    public void nativeCall(final String action, final String data) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "$NGRemoteService.callback.call2, action:" + action + ", data:" + data);

        // close goes through the debounced closeWebview with source "js"; loaded hides the survey
        // loading view; log and toast read their fields from the JSON in data.
        if (action.equals("close")) {
            closeWebview("js");
        } else if (action.equals("loaded")) {
            mGameContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 隐藏loading 动画
                    if (qstLoadingView != null) {
                        qstLoadingView.setVisibility(View.GONE);
                    }
                }
            });
        } else if (action.equals("log")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                NgWebviewLog.i(jsonObject.getString("tag"), jsonObject.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (action.equals("toast")) {
            Context context = mGameContext != null ? mGameContext : null;
            if (context == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                String message = jsonObject.getString("message");
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(mGameContext, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //回调通知调用方
        mGameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NgWebviewLog.i("UniSDK NgWebviewProxy2", "WebViewProxy [CallbackInterface] OnWebViewListener.OnAction, current thread=" + Thread.currentThread().getId());
                if (mWebViewCallback != null) {
                    mWebViewCallback.surveyNotifyNative(action, data);
                }

            }
        });

        // 通知 OnWebViewNativeCall
        JSONObject json = new JSONObject();
        // OnWebViewNativeCall reaches the base SDK's WebViewProxy callback through case 4 of
        // handleExtendFunc.
        try {
            json.put("methodId", "OnWebViewNativeCall");
            json.put("action", action);
            json.put("data", data);
            handleExtendFunc(json.toString());
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "OnWebViewNativeCall JSONException: " + e.getMessage());
        }
    }

    /**
     * Forwards activity results to the web view when one exists.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onActivityResult...");
        if (uniWv != null) {
            uniWv.onActivityResult(requestCode, resultCode, data);
        }
    }

	/**
	 * Main bridge entry, called by page scripts with {methodId, reqData, identifier, source} JSON
	 * on a WebView background thread; each branch answers through onJsCallback with the identifier
	 * or posts UI work, unknown ids are ignored, and any exception is only logged.
	 */
	@JavascriptInterface
	public void postMsgToNative(String jsonStr){
		NgWebviewLog.d(TAG, "postMsgToNative, json=" + jsonStr);
		try{
			JSONObject mJson = new JSONObject(jsonStr);
			final String methodId = mJson.optString("methodId");
			final JSONObject reqData = mJson.optJSONObject("reqData");
			final String identifier = mJson.optString("identifier");
			String source = mJson.optString("source");
			// respObj starts as a full copy of the request, so answers echo methodId, reqData and
			// identifier with result fields added.
			final JSONObject respObj = new JSONObject(jsonStr);

			// closeWebView keeps reqData for the channel close callback before closing with source
			// "js".
			if("closeWebView".equalsIgnoreCase(methodId)){//关闭webview
				if (reqData != null) {
					callbackData = reqData.toString();
				}
				closeWebview("js");

			}else if("copyToPasteboard".equalsIgnoreCase(methodId)){//复制到剪切板
				if (reqData == null) {
					NgWebviewLog.e(TAG, "copyToPasteboard reqData is null");
					return;
				}
				// The copy is checked through hasPrimaryClip and answered as "success" or
				// "failed".
				String txt = reqData.optString("copyText");
				ClipboardManager cmb = (ClipboardManager) mGameContext.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText(TAG, txt));
				respObj.put("result", cmb.hasPrimaryClip() ? "success":"failed");
				onJsCallback(identifier, respObj.toString());
			}else if("openBrowser".equalsIgnoreCase(methodId)){//打开浏览器
				if (reqData == null) {
					NgWebviewLog.e(TAG, "openBrowser reqData is null");
					return;
				}
				String url = reqData.optString("webURL");

				if(!(url.startsWith("http://")||url.startsWith("https://"))){
					url = "http://"+url;
				}

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mGameContext.startActivity(intent);
			}
			else if("saveWebImage".equalsIgnoreCase(methodId)){//保存图片
				// Independent web views do not save images, and the page gets no answer.
				if (wvParams.isIndependentWebview()) {
					return;
				}

				if (reqData == null) {
					NgWebviewLog.e(TAG, "saveWebImage reqData is null");
					return;
				}

				// Stored in fields because the permission handler finishes the save later, under
				// extra "webSave".
				mImageURL = reqData.optString("imageURL");
				mIdentifier = identifier;
				// Same API level rule as the long-press save path.
				if(Build.VERSION.SDK_INT >= 23 && mTargetSdkVersion >= 23){
					JSONObject json = new JSONObject();
					LauangeUtil.getPermissionText((Activity) mGameContext, 329, wvParams);
					try {
						json.put("methodId", "requestPermission");
						if(Build.VERSION.SDK_INT >= 33 && mTargetSdkVersion >= 33) {//如果适配了Android 13，权限换成新的读取图片权限
							json.put("permissionName", Manifest.permission.READ_MEDIA_IMAGES);
						} else {
							json.put("permissionName", Manifest.permission.WRITE_EXTERNAL_STORAGE);
						}
						json.put("firstText", LauangeUtil.msg);
						json.put("retryText", LauangeUtil.msg);
						json.put("positiveText", LauangeUtil.sure);
						json.put("negativeText", LauangeUtil.cancel);
						json.put("refuseTip", LauangeUtil.refuseTip);
						json.put("firstTwoBtn", "true");
						json.put("shouldRetry", "false");
						json.put("showDialog", LauangeUtil.enablePermissionTip);
						json.put("gotoSetting", "true");
						json.put("gotoSettingReason", LauangeUtil.settingTip);
						json.put("extra", "webSave");
					} catch (JSONException e) {
						NgWebviewLog.e(TAG, "requestPermission save image JSONException: " + e.getMessage());
					}
					ModulesManager.getInst().extendFunc("ngWebViewGeneral", "permission", json.toString());
				}else{
					NgWebviewLog.d(TAG, "no need to request storage Permission...");
					saveWebImg(mIdentifier, mImageURL, true);
				}
			}
			else if ("surveyUserAction".equalsIgnoreCase(methodId)) {// 新的snsSurvey跟前端交互
				if (reqData == null) {
					NgWebviewLog.e(TAG, "surveyUserAction reqData is null");
					return;
				}
				// Survey actions and survey states are both forwarded as nativeCall actions.
				String action = reqData.optString("action");
				String data = reqData.optString("data");

				nativeCall(action, data);
			} else if ("surveyState".equalsIgnoreCase(methodId)) {
				if (reqData == null) {
					NgWebviewLog.e(TAG, "surveyUserAction reqData is null");
					return;
				}
				String state = reqData.optString("state");
				String data = reqData.optString("data");

				nativeCall(state, data);
			}else if("ngwebview_notify_native".equalsIgnoreCase(methodId)) {// 给指定channel渠道执行操作
				// Forwarded whole; handleExtendFunc case 0 then picks the route.
				handleExtendFunc(jsonStr);
			}else if ("debug_js_log".equalsIgnoreCase(methodId)) {
				if (reqData == null) {
					NgWebviewLog.e(TAG, "surveyUserAction reqData is null");
					return;
				}
				// The text to log sits in a nested reqData field inside reqData.
				String jsLogStr = reqData.optString("reqData");
				NgWebviewLog.d(TAG, "jsLogStr: " + jsLogStr);
			}else if ("execute_extend_func".equalsIgnoreCase(methodId)) {// 给指定channel渠道执行操作
				// Runs on the UI thread because it reads the current page URL from the web view,
				// and uses the channel method whitelist to decide whether the request reaches
				// handleExtendFunc.
				mGameContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (reqData == null) {
								NgWebviewLog.e(TAG, "execute_extend_func reqData is null");
								return;
							}
							if (wvParams == null) {
								NgWebviewLog.e(TAG, "execute_extend_func wvParams is null");
								return;
							}
							String channel_cmd = reqData.optString("methodId");
							String targetChannel = reqData.optString("channel");
							reqData.put("callback_id", identifier);

							// An empty method id whitelist lets every call through.
							if (TextUtils.isEmpty(wvParams.getChannelMethodIDWhiteList())) {//方法id白名单为空
								handleExtendFunc(jsonStr);

							} else {//选择该游戏方法id白名单中的方法才放行；若该游戏其他功能方法id没在白名单中，则该功能方法不放行
								// The whitelist maps a channel to its allowed method ids, for
								// example {"ch":["share"]}; a channel missing from it, or with an
								// empty list, is let through, while a listed channel allows only
								// its listed ids and drops others without an answer.
								JSONObject whiteList = new JSONObject(wvParams.getChannelMethodIDWhiteList());

								if (whiteList.has(targetChannel)) {
									JSONArray methodIDList = whiteList.optJSONArray(targetChannel);
									if (methodIDList != null && methodIDList.length() != 0) {

										boolean isHasMethodId = false;

										for (int i = 0; i < methodIDList.length(); i++) {
											String id = (String) methodIDList.get(i);
											if (channel_cmd.equals(id)) {
												isHasMethodId = true;
											}
										}

										if (isHasMethodId) {//含有该方法id才放行
											// With a request URL whitelist configured, the current
											// page URL must match one of the domains parsed for
											// this channel and method; no match means no call and
											// no answer.
											if (uniWv != null && !TextUtils.isEmpty(wvParams.getRequestUrlWhitelist()) && !TextUtils.isEmpty(uniWv.getUrl()) && !TextUtils.isEmpty(channel_cmd)) {
												ArrayList<String> whiteListDomain = ChannelWhitelistVerify.parseWhiteListOfDomain(wvParams.getRequestUrlWhitelist(), targetChannel, channel_cmd);

												if (whiteListDomain.size() > 0) {
													for (String domain : whiteListDomain) {
														if (ChannelWhitelistVerify.matchesDomain(uniWv.getUrl(), domain)) {
															handleExtendFunc(jsonStr);
															break;
														}
													}
												}
											} else {
												// Otherwise the domain whitelist is fetched and
												// checked remotely, from the configured update CDN
												// base when set, else from a fixed endpoint chosen
												// by the overseas flag.
												String whiteListUrl;

												if (!TextUtils.isEmpty(wvParams.getUpdateCDNUrl())) {
													whiteListUrl = wvParams.getUpdateCDNUrl() + "/feature2/dm0.webview_whitelist.json";
												} else {
													if (wvParams.isOverseas()) {
														whiteListUrl = "https://whitelist-overseas.example/feature2/dm0.webview_whitelist.json";
													} else {
														whiteListUrl = "https://whitelist.example/feature2/dm0.webview_whitelist.json";
													}
												}

												if (uniWv != null) {
													ChannelWhitelistVerify.verifyChannelWhitelist(whiteListUrl, targetChannel, channel_cmd, uniWv.getUrl(), new MethodIDWhiteListVerifyCallback() {
														@Override
														public void onVerifySuccess() {//验证成功
															handleExtendFunc(jsonStr);
														}

														@Override
														public void onVerifyFailed() {//验证失败
															// A failed check answers the page with errorCode
															// 40301 and a domain message, still marked respCode
															// 0.
															try {
																reqData.put("errorCode", 40301);
																reqData.put("errorMsg", "The domain is not in the whitelist");
																reqData.put("respCode", 0);
																reqData.put("respMsg", "success");

																onJsCallback(identifier, reqData.toString());
															}catch (Exception e) {
																NgWebviewLog.e(TAG, "MethodIDWhiteListVerifyCallback onVerifyFailed(): " + e.getMessage());
															}
														}
													});
												}
											}
										}
									} else {//该游戏传过来的渠道，方法id白名单为空，则放行
										handleExtendFunc(jsonStr);
									}
								} else {//该游戏传过来的渠道没在白名单中，则放行
									handleExtendFunc(jsonStr);
								}
							}
						} catch (Exception e) {
							NgWebviewLog.e(TAG, "execute_extend_func() Exception: " + e.getMessage());
						}
					}
				});
			}
			else if("navigation_bar_func".equalsIgnoreCase(methodId)) {// 导航栏操作

				if (reqData == null) {
					NgWebviewLog.e(TAG, "navigation_bar_func reqData is null");
					return;
				}
				if (mGameContext == null) {
					NgWebviewLog.e(TAG, "navigation_bar_func mGameContext is null");
					return;
				}

				String action = reqData.optString("action");

				// 导航栏功能
				switch (action) {
					// refresh || restore || hide || show || close || max(全屏) || goBack || refreshBtnStatus || goForward
					case "refresh":
						// Every action runs on the UI thread; refresh reloads without the spinning
						// icon the button uses.
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									jsCallbackOfGmbridge("", "gmbridge_refresh");
									if (uniWv != null) {
										uniWv.reload();
									}
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func refresh Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "max":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// max only applies to draggable windows; it saves the current
									// geometry for restore and grows to full screen.
									if (wvParams != null && !wvParams.isDraggable()) {
										NgWebviewLog.d(TAG, "This is not DraggableMode. This function does not support usage.");
										return;
									}
									WindowManager.LayoutParams tempLP = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
									restoreWidth  = tempLP.width;
									restoreHeight = tempLP.height;
									restoreX      = tempLP.x;
									restoreY      = tempLP.y;
									isDraggableFullScreen = true;
									isReadyToRestore = true;
									updateSizeAndLocation("0,0","9999,9999");
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func max Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "restore":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (wvParams != null && !wvParams.isDraggable()) {
										NgWebviewLog.e(TAG, "This is not DraggableMode. This function does not support usage.");
										return;
									}
									// restore is refused in portrait, where draggable windows are
									// forced to full screen.
									if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
										NgWebviewLog.e(TAG, "The interface cannot be restored in the vertical screen mode.");
										return;
									}
									NgWebviewLog.d(TAG, "isReadyToRestore: " + isReadyToRestore);
									if (isReadyToRestore) {
										// 恢复默认View大小和位置、导航栏
										isDraggableFullScreen = false;
										updateSizeAndLocation(new StringBuffer().append(restoreX).append(",").append(restoreY).toString(),new StringBuffer().append(restoreWidth).append(",").append(restoreHeight).toString());
										updateNavigationSizeAndLocation(restoreWidth, restoreHeight);
										showTopNavigationBar();
										hideAllBlackBorder();
										isReadyToRestore = false;
										NgWebviewLog.d(TAG, "restoreX: " + restoreX);
										NgWebviewLog.d(TAG, "restoreY: " + restoreY);
										NgWebviewLog.d(TAG, "restoreWidth: " + restoreWidth);
										NgWebviewLog.d(TAG, "restoreHeight: " + restoreHeight);
									}
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func restore Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "hide":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// hide and show set isShowNavigationBar, which later layout
									// passes also read, and tell the keyboard helper whether the
									// page hid the bar.
									isShowNavigationBar = false;
									if (mKeyboardUtil2 != null) {
										mKeyboardUtil2.setHideNavigationBarByWeb(true);
									}
									hideNavigationBar();
									mContentView.invalidate();
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func hide Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "show":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									isShowNavigationBar = true;
									if (mKeyboardUtil2 != null) {
										mKeyboardUtil2.setHideNavigationBarByWeb(false);
									}
									// show picks the bar like the layout code: landscape uses the
									// top bar for a draggable window that is not really full
									// screen and the side bar otherwise, portrait uses the bottom
									// placement.
									if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
										if (wvParams != null && wvParams.isDraggable() && !isRealFullScreen) {// 采用新逻辑，横竖屏都放在上方
											showTopNavigationBar();
										} else {
											showRightNavigationBar();
										}
									} else {
										showBottomNavigationBar();
									}
									mContentView.invalidate();
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func show Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "close":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									jsCallbackOfGmbridge("", "gmbridge_close");
									closeWebview("js");
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func close Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "goBack":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									jsCallbackOfGmbridge("", "gmbridge_back");
									if (uniWv != null && uniWv.canGoBack()) {
										uniWv.goBack();
										refreshNavigationBar();
									}
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func goBack Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "goForward":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									jsCallbackOfGmbridge("", "gmbridge_forward");
									if (uniWv != null && uniWv.canGoForward()) {
										uniWv.goForward();
										refreshNavigationBar();
									}
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func goForward Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "refreshBtnStatus":
						// Updates the back and forward icons 100 ms later rather than at once.
						new Handler(mGameContext.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									refreshNavigationBar();
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func refreshBtnStatus Exception: " + e.getMessage());
								}

							}
						}, 100);
				}

			}
			else if("gmbridge_show_notice".equalsIgnoreCase(methodId)){
				// Shows a notice dialog after a delay: sizes are worked out for both orientations,
				// its background image is loaded with Glide, and confirm either forwards share
				// data or opens the redirect URL.
				outJumpDialogJsonStr = jsonStr;
				mGameContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							NgWebviewLog.d(TAG, "outJumpDialogJsonStr: " + outJumpDialogJsonStr);
							JSONObject outJumpDialogJsonObj = null;
							try {
								outJumpDialogJsonObj = new JSONObject(outJumpDialogJsonStr);
							} catch (JSONException e) {
								NgWebviewLog.e(TAG, "gmbridge_show_notice JSONException: " + e.getMessage());
							}
							if (outJumpDialogJsonObj == null) return;
							NgWebviewLog.d(TAG, "outJumpDialogJsonStr Obj: " + outJumpDialogJsonObj);

							JSONObject showNoticeReqData = outJumpDialogJsonObj.optJSONObject("reqData");

							if (showNoticeReqData == null) {
								NgWebviewLog.e(TAG, "gmbridge_show_notice showNoticeReqData is null");
								return;
							}
							String image_url = showNoticeReqData.optString("image_url");
							outJumpDialogRedirectUrl = showNoticeReqData.optString("redirect_url");//对话框的跳转地址
							outJumpDialogReqShareData = showNoticeReqData.optJSONObject("req_share_data");//确定按钮的data
							// delay is in seconds; a missing value gives -1, which the scheduling
							// step turns into 5 s.
							final int delay = showNoticeReqData.optInt("delay", -1);//提示框的显示倒计时时长

							// optDouble gives NaN for missing keys, which the checks below use to
							// tell whether scales were sent.
							double size_scale = showNoticeReqData.optDouble("size_scale");//横屏的尺寸百分比
							double adaptive_scale = showNoticeReqData.optDouble("adaptive_scale");//横屏自适应宽度比例

							int width_h = showNoticeReqData.optInt("width_h");//横屏宽度
							int height_h = showNoticeReqData.optInt("height_h");//横屏高度

							int width_v = showNoticeReqData.optInt("width_v");//竖屏宽度
							int height_v = showNoticeReqData.optInt("height_v");//竖屏高度

							NgWebviewLog.d(TAG, "outJumpDialogRedirectUrl: " + outJumpDialogRedirectUrl);
							NgWebviewLog.d(TAG, "outJumpDialogReqShareData: " + outJumpDialogReqShareData);

							if (outJumpDialog == null) {
								outJumpDialog = new OutJumpDialog(mGameContext);
							}
							isLandscapeDefaultSize = true;
							NgWebviewLog.d(TAG, "outJumpDialog --- Landscape default size...");
							// Defaults come from SizeUtil's dialog helpers for a 768x500 landscape
							// and 556x670 portrait size.
							outJumpDialog.dialogLandscapeWidth = (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 768);
							outJumpDialog.dialogLandscapeHeight = (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 500);

							isPortraitDefaultSize = true;
							NgWebviewLog.d(TAG, "outJumpDialog --- Portrait default size...");
							outJumpDialog.dialogPortraitWidth = (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 556);
							outJumpDialog.dialogPortraitHeight = (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 670);



							// With both scales present the landscape size is derived from the
							// screen height, for example height 1080, size_scale 0.8 and
							// adaptive_scale 1.5 give 1296x864; both orientation branches compute
							// the same landscape values and leave the portrait size at its
							// default.
							if (!Double.isNaN(size_scale) && !Double.isNaN(adaptive_scale)) {
								isLandscapeDefaultSize = false;
								isPortraitDefaultSize = false;
								NgWebviewLog.d(TAG, "outJumpDialog --- Landscape and Portrait adaptive scale size...");
								if (mScreenHeight < mScreenWidth) {//横屏
									outJumpDialog.dialogLandscapeWidth = (int) (mScreenHeight * size_scale * adaptive_scale);
									outJumpDialog.dialogLandscapeHeight = (int) (mScreenHeight * size_scale);
								} else {//竖屏
									outJumpDialog.dialogLandscapeWidth = (int) (mScreenHeight * size_scale * adaptive_scale);
									outJumpDialog.dialogLandscapeHeight = (int) (mScreenHeight * size_scale);
								}
							}

							// Explicit pixel sizes win over defaults and scales, per orientation,
							// and only when width and height are both non-zero.
							if (width_h != 0 && height_h != 0) {
								isLandscapeDefaultSize = false;
								NgWebviewLog.d(TAG, "outJumpDialog --- Landscape Specific size...");
								outJumpDialog.dialogLandscapeWidth = width_h;
								outJumpDialog.dialogLandscapeHeight = height_h;
							}

							if (width_v != 0 && height_v != 0) {
								isPortraitDefaultSize = false;
								NgWebviewLog.d(TAG, "outJumpDialog --- Portrait Specific size...");
								outJumpDialog.dialogPortraitWidth = width_v;
								outJumpDialog.dialogPortraitHeight = height_v;
							}

							// Close button for default sizes: size max(width, height)/15 and
							// offsets /30 of the landscape dialog, for example 1296x864 gives 86
							// and 43; other sizes use SizeUtil values for 48 and 24/20 instead.
							if (isLandscapeDefaultSize) {
								outJumpDialog.setDialogCloseButtonLocationAndSizeOfLandscape(Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 15, Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 15, Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 30, Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 30);
							} else {
								outJumpDialog.setDialogCloseButtonLocationAndSizeOfLandscape((int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 48), (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 48), (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 24), (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 20));
							}
							if (isPortraitDefaultSize) {
								// The portrait default also takes its numbers from the landscape
								// dialog size.
								outJumpDialog.setDialogCloseButtonLocationAndSizeOfPortrait(Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 15, Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 15, Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 30, Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 30);
							} else {
								outJumpDialog.setDialogCloseButtonLocationAndSizeOfPortrait((int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 48), (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 48), (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 24), (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 20));
							}

							// CurrentScreenStatus 0 selects landscape and 1 portrait sizes inside
							// the dialog; other rotation values, such as 999, leave it unchanged.
							if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
								outJumpDialog.CurrentScreenStatus = 0;// 横屏
								NgWebviewLog.d(TAG, "dialogLandscapeWidth: " + outJumpDialog.dialogLandscapeWidth);
								NgWebviewLog.d(TAG, "dialogLandscapeHeight: " + outJumpDialog.dialogLandscapeHeight);
							} else if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
								outJumpDialog.CurrentScreenStatus = 1;// 竖屏
								NgWebviewLog.d(TAG, "dialogPortraitWidth: " + outJumpDialog.dialogPortraitWidth);
								NgWebviewLog.d(TAG, "dialogPortraitHeight: " + outJumpDialog.dialogPortraitHeight);
							}
							// The dialog is shown only after Glide delivers the background image,
							// and then only after the delay.
							mCustomTarget = new CustomTarget<Drawable>() {
								@Override
								public void onLoadCleared(Drawable placeholder) {

								}

								@Override
								public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
									loadOutJumpDialogRunnable = new Runnable() {
										@Override
										public void run() {
											try {
												outJumpDialog.outJumpDialogBackground = resource;
												outJumpDialog.showOfConfirmAndCancelDialog(new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														NgWebviewLog.d(TAG, "tempReqShareData: " + outJumpDialogReqShareData);
														// Confirm forwards the stored request when it has
														// share data, where handleExtendFunc case 2 sends
														// req_share_data to the host SDK; otherwise it loads
														// the redirect URL in this web view.
														if (outJumpDialogReqShareData != null) {
															NgWebviewLog.d(TAG, "dialog json2: " + outJumpDialogJsonStr);
															handleExtendFunc(outJumpDialogJsonStr);
															outJumpDialog.dismiss();
														} else {
															onLoadNewUrl(outJumpDialogRedirectUrl);
															outJumpDialog.dismiss();
														}
													}
												}, new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														if (outJumpDialog != null) {
															outJumpDialog.dismiss();
														}
													}
												});
											} catch (Exception e) {
												NgWebviewLog.e(TAG, "gmbridge_show_notice Exception: " + e.getMessage());
											}
										}
									};
									//提示框延迟显示，默认5秒
									if (mainHandler != null && loadOutJumpDialogRunnable != null) {
										// delay seconds become milliseconds, for example 3 gives
										// 3000 ms, and no delay gives 5000 ms; nothing is
										// scheduled once closeWebview has nulled mainHandler.
										mainHandler.postDelayed(loadOutJumpDialogRunnable, delay != -1 ? delay * 1000L : 5000L);
									}
								}
							};
							mGameActivityRequestManager = Glide.with((Activity) mGameContext);
							mGameActivityRequestManager.load(image_url).into(mCustomTarget);
						} catch (Exception e) {
							NgWebviewLog.e(TAG, "gmbridge_show_notice Exception: " + e.getMessage());
						}
					}
				});
			}
			else if("getAllUniSdkChannelVersion".equalsIgnoreCase(methodId)){

				// Answers with versions from wvParams' JSON map of channel to version: all of them
				// when no channels are given, otherwise only requested channels with a non-empty
				// version, for example channels ["a","b"] with {"a":"1.0"} gives {"a":"1.0"}.
				JSONArray channelsArr = null;
				if (reqData != null) {
					channelsArr = reqData.optJSONArray("channels");
					NgWebviewLog.d(TAG, "channels: " + channelsArr);
				}

				if (isHasUnisdk) {
					JSONObject getAllUniSDKVersionObj = new JSONObject(wvParams.getAllUNISDKVersion());
					if (channelsArr == null || channelsArr.length() == 0) {
						try {
							respObj.put("result",new JSONObject(wvParams.getAllUNISDKVersion()));
							onJsCallback(identifier, respObj.toString());
						} catch (JSONException e) {
							NgWebviewLog.e(TAG, "getAllUniSdkChannelVersion Exception: " + e.getMessage());
						}
					} else {// 根据传入的渠道号在数组中的顺序，筛选匹配
						JSONObject resultJsonObj = new JSONObject();
						for (int i = 0; i < channelsArr.length(); i++) {
							Object channelStr = channelsArr.get(i);
							if (channelStr instanceof String) {
								if (!TextUtils.isEmpty(getAllUniSDKVersionObj.optString((String) channelStr))) {
									resultJsonObj.put((String) channelStr, getAllUniSDKVersionObj.optString((String) channelStr));
								}
							}
						}
						try {
							respObj.put("result",resultJsonObj);
							onJsCallback(identifier, respObj.toString());
						} catch (JSONException e) {
							NgWebviewLog.e(TAG, "getAllUniSdkChannelVersion Exception: " + e.getMessage());
						}
					}
				} else {
					// Without the host SDK the page gets errorCode -1.
					try {
						respObj.put("errorCode", -1);
						respObj.put("errorMessage", "The product package is not integrated with UNISDK.");
						onJsCallback(identifier, respObj.toString());
					} catch (JSONException e) {
						NgWebviewLog.e(TAG, "getAllUniSdkChannelVersion Exception: " + e.getMessage());
					}
				}
			}
			else if("NGWebViewUpdateLocation".equalsIgnoreCase(methodId)){// 更新悬浮窗位置（左右停靠）

				// Slides the panel to the Left or Right dock over 300 ms with y fixed at 10, using
				// the same cutout-aware gaps as the drag release; the non-draggable check only
				// logs and does not stop the move.
				mGameContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (reqData == null) {
								NgWebviewLog.e(TAG, "NGWebViewUpdateLocation reqData is null");
								return;
							}

							if (wvParams == null) {
								NgWebviewLog.e(TAG, "NGWebViewUpdateLocation wvParams is null");
								return;
							}

							String locationStr = reqData.optString("floating");

							if (!wvParams.isDraggable() || TextUtils.isEmpty(locationStr)) {
								NgWebviewLog.e(TAG, "NGWebViewUpdateLocation no support Non-dragging");
							}

							int paddingLeft = rotation == Surface.ROTATION_90 && wvParams.isHasCutout() ? 100 : 50;
							int paddingRight = rotation == Surface.ROTATION_270 && wvParams.isHasCutout() ? 100 : 50;

							if ("Right".equals(locationStr)) {

								ValueAnimator mAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, mScreenWidth - mUniWvRootViewLayoutParams.width-paddingRight);
								mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

									@Override
									public void onAnimationUpdate(final ValueAnimator animation) {
										mUniWvRootViewLayoutParams.x = (Integer) animation.getAnimatedValue();
										mUniWvRootViewLayoutParams.y = 10;
										mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
									}
								});
								mAnimator.setDuration(300);
								mAnimator.start();
							} else if ("Left".equals(locationStr)) {

								ValueAnimator mAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, paddingLeft);
								mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

									@Override
									public void onAnimationUpdate(final ValueAnimator animation) {
										mUniWvRootViewLayoutParams.x = (Integer) animation.getAnimatedValue();
										mUniWvRootViewLayoutParams.y = 10;
										mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
									}
								});
								mAnimator.setDuration(300);
								mAnimator.start();
							}
						} catch (Exception e) {
							NgWebviewLog.e(TAG, "NGWebViewUpdateLocation Exception: " + e.getMessage());
						}
					}
				});
			}

		}catch (Exception e) {
			NgWebviewLog.e(TAG, "postMsgToNative JSONException error: " + e.getMessage());
		}
	}
    /**
     * Accepts plain or dotted JavaScript identifiers such as gmbridge_close or a.b.c and rejects
     * anything with spaces, parentheses or quotes, so only a function name is spliced into the
     * script text in jsCallbackOfGmbridge.
     */
    private final static Pattern JS_FUNCTION_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    /**
     * Refresh the navigation bar button
     */
    public void refreshNavigationBar() {
        // Sets the back and forward icons of both bars from the web view history, light (_s) when
        // the move is possible and grey (_d) when not; in RTL mode the two buttons swap roles.
        NgWebviewLog.d(TAG, "refresh navigationBar status...");
        if (mGameContext == null) {
            NgWebviewLog.d(TAG, "refreshNavigationBar——mGameContext is null");
            return;
        }

        // Missing button fields are looked up in the activity's own view hierarchy as a fallback.
        if (rForward == null) {
            rForward = mGameContext.findViewById(ResIdReader.getId(mGameContext, "r_forward"));
        }

        if (rBack == null) {
            rBack = mGameContext.findViewById(ResIdReader.getId(mGameContext, "r_back"));
        }

        if (tForward == null) {
            tForward = mGameContext.findViewById(ResIdReader.getId(mGameContext, "t_forward"));
        }

        if (tBack == null) {
            tBack = mGameContext.findViewById(ResIdReader.getId(mGameContext, "t_back"));
        }

        if (uniWv == null) {
            return;
        }

        NgWebviewLog.d(TAG, "isCanGoBack : " + uniWv.canGoBack());
        NgWebviewLog.d(TAG, "isCanGoForward : " + uniWv.canGoForward());

        if (uniWv.canGoBack()) { //Can go back
            if (wvParams.isEnableRtl()) {
                tForward.setImageResource(R.drawable.ng_wv_p_q_s); //Light
                rForward.setImageResource(R.drawable.ng_wv_p_q_s); //Light
            } else {
                tBack.setImageResource(R.drawable.ng_wv_p_b_s); //Light
                rBack.setImageResource(R.drawable.ng_wv_p_b_s); //Light
            }
        } else { //Cannot go back
            if (wvParams.isEnableRtl()) {
                tForward.setImageResource(R.drawable.ng_wv_p_q_d); //Grey
                rForward.setImageResource(R.drawable.ng_wv_p_q_d); //Grey
            } else {
                tBack.setImageResource(R.drawable.ng_wv_p_b_d); //Grey
                rBack.setImageResource(R.drawable.ng_wv_p_b_d); //Grey
            }
        }

        if (uniWv.canGoForward()) { //Can go forward
            if (wvParams.isEnableRtl()) {
                tBack.setImageResource(R.drawable.ng_wv_p_b_s); //Light
                rBack.setImageResource(R.drawable.ng_wv_p_b_s); //Light
            } else {
                tForward.setImageResource(R.drawable.ng_wv_p_q_s); //Light
                rForward.setImageResource(R.drawable.ng_wv_p_q_s); //Light
            }
        } else { //Cannot go forward
            if (wvParams.isEnableRtl()) {
                tBack.setImageResource(R.drawable.ng_wv_p_b_d); //Grey
                rBack.setImageResource(R.drawable.ng_wv_p_b_d); //Grey
            } else {
                tForward.setImageResource(R.drawable.ng_wv_p_q_d); //Grey
                rForward.setImageResource(R.drawable.ng_wv_p_q_d); //Grey
            }
        }
    }

    /**
     * Method of gmapi jsCallback
     * @param respJSONString Result passed to the js function
     * @param processId Name of the js function to call
     */
    public void jsCallbackOfGmbridge(String respJSONString, String processId) {
        // Runs only for gmbridge pages with a live web view.
        if (uniWv == null || !wvParams.isGmbridge()) {
            return;
        }
        if (processId == null || !JS_FUNCTION_NAME.matcher(processId).matches()) {
            NgWebviewLog.e(TAG, "jsCallbackOfGmbridge invalid processId");
            return;
        }
        // The call is guarded by typeof so a page without the function ignores it, and the
        // argument is JSON-quoted; processId gmbridge_back with an empty response gives
        // javascript:typeof gmbridge_back !== 'undefined' && gmbridge_back("").
        String jscode = String.format("javascript:typeof %s !== 'undefined' && %s(%s)", processId, processId, JSONObject.quote(respJSONString));
        NgWebviewLog.d(TAG, "call js  :  %s", jscode);
        /*
         * KitKat(4.4) or later versions support evaluateJavascript
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uniWv.evaluateJavascript(jscode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            uniWv.loadUrl(jscode);
        }
    }

    /**
     * Method of UniSDK jsCallback
     * @param identifier identifier
     * @param respJSONString list of key-value
     */
    public void onJsCallback(final String identifier, final String respJSONString) {
        // Answers a bridge request on the UI thread; an empty identifier or response, or a closed
        // web view, sends nothing; both values are JSON-quoted and passed with
        // window.UniSDKNativeCallback to UniWebView's two-argument evaluateJavascript.
        if (mGameContext != null) {
            mGameContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uniWv == null || TextUtils.isEmpty(respJSONString) || TextUtils.isEmpty(identifier)) {
                        return;
                    }
                    uniWv.evaluateJavascript("window.UniSDKNativeCallback", JSONObject.quote(identifier) + ", " + JSONObject.quote(respJSONString));
                }
            });
        }
    }

    /**
     * Execute JS text
     * @param JSText JS text
     */
    public void onExecuteJsText(final String JSText) {
        // Runs arbitrary script text on the UI thread and reports its result to
        // WebViewCallback.executeJS.
        NgWebviewLog.i(TAG, "onExecuteJsText JSText: " + JSText);

        if (TextUtils.isEmpty(JSText)) {
            NgWebviewLog.i(TAG, "onExecuteJsText JSText is null");
            return;
        }

        if (mGameContext == null) {
            NgWebviewLog.e(TAG, "onExecuteJsText mGameContext is null");
            return;
        }

        mGameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (uniWv == null) {
                        NgWebviewLog.e(TAG, "onExecuteJsText uniWv is null");
                        return;
                    }

                    // evaluateJavascript is used only above API 19, so 4.4 itself falls back to a
                    // javascript: URL, whose result is unavailable and reported as null.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        uniWv.evaluateJavascript(JSText, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                NgWebviewLog.i(TAG, "onExecuteJsText onReceiveValue: " + value);
                                try {
                                    if (mWebViewCallback != null) {
                                        mWebViewCallback.executeJS(value);
                                    }
                                } catch (Exception e) {
                                    NgWebviewLog.e(TAG, "onExecuteJsText Exception: " + e.getMessage());
                                }
                            }
                        });
                    } else {
                        uniWv.loadUrl("javascript:" + JSText);
                        if (mWebViewCallback != null) {
                            mWebViewCallback.executeJS(null);
                        }
                    }
                } catch (Exception e) {
                    NgWebviewLog.e(TAG, "onExecuteJsText Exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * On load new url
     * @param url Web view url that you want to load
     */
    public void onLoadNewUrl(final String url) {
        // Loads on the UI thread and does nothing once the activity or web view is gone.
        NgWebviewLog.i(TAG, "onLoadNewUrl url: " + url);

        if (mGameContext != null) {
            mGameContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uniWv != null) {
                        uniWv.loadUrl(url);
                    }
                }
            });
        }
    }

    /**
     * Save image to the external storage directory of local
     * @param identifier identifier
     * @param base64Data image url or base64 data
     * @param isSavePhotos is save photos
     */
    private void saveWebImg(final String identifier, final String base64Data, final boolean isSavePhotos) {

        // Runs on a new thread and answers the page with result "success" or "failed"; with
        // isSavePhotos false it skips the save and answers "failed".
        Thread saveImgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = "failed";
                    if (isSavePhotos) {
                        Bitmap bitmap = null;
                        // http(s) sources are downloaded, an empty source is logged and leaves no
                        // bitmap, anything else is decoded as base64.
                        if (TextUtils.isEmpty(base64Data) || UriUtil.isHttpOrHttps(base64Data)) {
                            if (!TextUtils.isEmpty(base64Data)) {
                                bitmap = BitmapUtil.getRemoteBitmap(base64Data);
                            } else {
                                NgWebviewLog.e(TAG, "saveWebImg url and data is null");
                            }
                        } else {
                            bitmap = BitmapUtil.base64ToBitmap(base64Data);
                        }
                        if (bitmap != null && !TextUtils.isEmpty(saveImageToPhotos(mGameContext, bitmap))) {
                            result = "success";
                        }
                    }

                    JSONObject json = new JSONObject();
                    try {
                        json.put("result", result);
                        onJsCallback(identifier, json.toString());
                    } catch (JSONException e) {
                        NgWebviewLog.e(TAG, "saveWebImg onJsCallback JSONException: " + e.getMessage());
                    }
                } catch (Exception e) {
                    NgWebviewLog.e(TAG, "saveWebImg Exception: " + e.getMessage());
                }
            }
        });

        saveImgThread.start();
    }

    /**
     * Writes into a ngwebview folder under the public DCIM directory, named by the current time in
     * milliseconds; URLs get .jpg, other sources the extension UriUtil extracts or .jpg when none,
     * the data is always JPEG at quality 100, and a media scan is requested before the path is
     * returned.
     */
    private String saveImageToPhotos(Context context, Bitmap bmp) {
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ngwebview");
        if (!appDir.exists()) {
            NgWebviewLog.d(TAG, "appDir.mkdir(): " + appDir.mkdir());
        }
        String fileName;
        if (UriUtil.isHttpOrHttps(mImageURL)) {
            fileName = System.currentTimeMillis() + ".jpg";
        } else { // Support base64 or other format
            String imageFormat = UriUtil.extractImageFormat(mImageURL);
            fileName = System.currentTimeMillis() + (!TextUtils.isEmpty(imageFormat) ? imageFormat : ".jpg");
        }
        NgWebviewLog.d(TAG, "saveImageToPhotos() fileName:  " + fileName);

        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            NgWebviewLog.e(TAG, "saveImageToPhotos FileNotFoundException error: " + e.getMessage());
        } catch (IOException e) {
            NgWebviewLog.e(TAG, "saveImageToPhotos IOException error: " + e.getMessage());
        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
        return file.getPath();
    }

    private void initNgwebviewCloseBtn() {
        // Places the floating close button at the configured size and offset when enabled; its
        // click handler is set either way and closes as a button close.
        ImageView mCloseBtn = mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "ngwebview_close"));
        if (wvParams.isCloseButtonVisible()) {
            // Set close button size and position
            FrameLayout.LayoutParams closeBtnLayoutParams = (FrameLayout.LayoutParams) mCloseBtn.getLayoutParams();
            closeBtnLayoutParams.width = wvParams.getCloseBtnWidth();
            closeBtnLayoutParams.height = wvParams.getCloseBtnHeight();
            closeBtnLayoutParams.setMargins(wvParams.getCloseBtnOriginX(), wvParams.getCloseBtnOriginY(), 0, 0);
            mCloseBtn.setLayoutParams(closeBtnLayoutParams);
            mCloseBtn.setVisibility(View.VISIBLE);
        } else {
            mCloseBtn.setVisibility(View.GONE);
        }

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWebview("button");
            }
        });

    }

    /**
     * Adjust the non-full-screen web view layout after rotating to landscape
     */
    private void handleNoFullScreenRotateOfLandscape() {
        // Reorients a fixed-size window for landscape: the long side becomes the width, and for
        // game-positioned windows the origin is swapped too; a real full-screen window is left
        // alone.
        NgWebviewLog.d(TAG, "handleNoFullScreenRotateOfLandscape...");
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        mUniWvRootView.setPadding(0, 0, 0, 0);
        if (isRealFullScreen) { //Parameterized full screen
            return;
        }

        // Same centering rule as handleViewDisplay, except that independent web views always keep
        // their game-given position here.
        if (((wvParams.isSurvey() && !wvParams.isSetSurveyXY()) || (wvParams.getOriginY() == mScreenHeight / 10 && wvParams.getOriginX() == mScreenWidth / 10)) && !wvParams.isIndependentWebview()) {
            NgWebviewLog.d(TAG, "Centered by default");
            mUniWvRootViewLayoutParams.gravity = Gravity.CENTER; //Centered by default
        } else {
            NgWebviewLog.d(TAG, "Centered by game");
            // Example: a 600x900 window at (40,100) becomes 900x600 at (100,40).
            if (mUniWvRootViewLayoutParams.width < mUniWvRootViewLayoutParams.height) {
                int x = mUniWvRootViewLayoutParams.x;
                mUniWvRootViewLayoutParams.x = mUniWvRootViewLayoutParams.y;
                mUniWvRootViewLayoutParams.y = x;
            }
            mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;
        }

        if (mUniWvRootViewLayoutParams.width < mUniWvRootViewLayoutParams.height) { //The width of the rotating screen is always greater than the height
            int reverse = mUniWvRootViewLayoutParams.width;
            mUniWvRootViewLayoutParams.width = mUniWvRootViewLayoutParams.height;
            mUniWvRootViewLayoutParams.height = reverse;
        }

        NgWebviewLog.d(TAG, "handleNoFullScreenRotateOfLandscape width: " + mUniWvRootViewLayoutParams.width);
        NgWebviewLog.d(TAG, "handleNoFullScreenRotateOfLandscape height: " + mUniWvRootViewLayoutParams.height);
        NgWebviewLog.d(TAG, "handleNoFullScreenRotateOfLandscape x: " + mUniWvRootViewLayoutParams.x);
        NgWebviewLog.d(TAG, "handleNoFullScreenRotateOfLandscape y: " + mUniWvRootViewLayoutParams.y);

        // When the window is not shown, it is added hidden and removed at once so the view carries
        // the new params without appearing.
        if (isNoDisplayedScreen()) {
            mUniWvRootView.setVisibility(View.GONE);
            mGameContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);
            mGameContext.getWindowManager().removeView(mUniWvRootView);
            mUniWvRootView.setVisibility(View.VISIBLE);
        } else {
            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
        }

        // Tells the page its new size after the next layout pass.
        if (uniWv != null) {
            uniWv.post(new Runnable() {
                @Override
                public void run() {
                    if (uniWv != null) {
                        ngwebviewResizeEndCallBack();
                    }
                }
            });
        }
    }

    /**
     * Adjust the non-full-screen web view layout after rotating to portrait
     */
    private void handleNoFullScreenRotateOfPortrait() {
        // Portrait counterpart: the long side becomes the height, for example 900x600 at (100,40)
        // becomes 600x900 at (40,100).
        NgWebviewLog.d(TAG, "handleNoFullScreenRotateOfPortrait...");
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        mUniWvRootView.setPadding(0, 0, 0, 0);
        if (isRealFullScreen) { //Parameterized full screen
            return;
        }

        if ((wvParams.isSurvey() && !wvParams.isSetSurveyXY()) || (wvParams.getOriginY() == mScreenHeight / 10 && wvParams.getOriginX() == mScreenWidth / 10)) {
            NgWebviewLog.d(TAG, "Centered by default");
            mUniWvRootViewLayoutParams.gravity = Gravity.CENTER; //Centered by default
        } else {
            NgWebviewLog.d(TAG, "Centered by game");
            if (mUniWvRootViewLayoutParams.width > mUniWvRootViewLayoutParams.height) {
                int x = mUniWvRootViewLayoutParams.x;
                mUniWvRootViewLayoutParams.x = mUniWvRootViewLayoutParams.y;
                mUniWvRootViewLayoutParams.y = x;
            }
            mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;
        }

        if (mUniWvRootViewLayoutParams.width > mUniWvRootViewLayoutParams.height) { //The height of the rotating screen is always greater than the width
            int reverse = mUniWvRootViewLayoutParams.width;
            mUniWvRootViewLayoutParams.width = mUniWvRootViewLayoutParams.height;
            mUniWvRootViewLayoutParams.height = reverse;
        }

        NgWebviewLog.d(TAG, "handleNoFullScreenRotateOfPortrait width: " + mUniWvRootViewLayoutParams.width);
        NgWebviewLog.d(TAG, "handleNoFullScreenRotateOfPortrait height: " + mUniWvRootViewLayoutParams.height);
        NgWebviewLog.d(TAG, "handleNoFullScreenRotateOfPortrait x: " + mUniWvRootViewLayoutParams.x);
        NgWebviewLog.d(TAG, "handleNoFullScreenRotateOfPortrait y: " + mUniWvRootViewLayoutParams.y);

        if (isNoDisplayedScreen()) {
            mUniWvRootView.setVisibility(View.GONE);
            mGameContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);
            mGameContext.getWindowManager().removeView(mUniWvRootView);
            mUniWvRootView.setVisibility(View.VISIBLE);
        } else {
            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
        }

        if (uniWv != null) {
            uniWv.post(new Runnable() {
                @Override
                public void run() {
                    if (uniWv != null) {
                        ngwebviewResizeEndCallBack();
                    }
                }
            });
        }
    }
    /**
     * Orientation layout for devices the sensor path skips: a screen wider than tall counts as
     * landscape, and the steps mirror the sensor listener's landscape and portrait branches.
     */
    private void handleProblemDeviceOrMulator() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleProblemDeviceOrMulator...");

        // 横屏场景
        if(mScreenWidth > mScreenHeight) {
            // 设置了宽高、未关闭横竖屏适配且非拖拽模式时，按横屏重新处理非全屏布局
            if (wvParams.getWidth() != 0 || wvParams.getHeight() != 0) {
                if (!wvParams.isCloseHorAndVerAdaptable() && !wvParams.isDraggable()) {
                    handleNoFullScreenRotateOfLandscape();
                }
            }

            if (wvParams.isNavigationBarVisible()) {
                // 拖拽模式且非全屏时显示顶部导航条
                if (wvParams.isDraggable()&&!isDraggableFullScreen) {
                    showTopNavigationBar();
                }else {
                    showRightNavigationBar();
                }
            }

            // 横屏第一次调用时，拖拽模式下设置默认的location和size
            if (isSetFirstLandscapeDragSize) {
                if (wvParams.isDraggable()&&!isDraggableFullScreen) {
                    int x = 0;
                    int y = 0;
                    int width = 0;
                    int height = 0;

                    mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                    if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                        // Default panel geometry as in the sensor path; Right docking gives screen
                        // width - panel width - 50, or - 100 with a cutout, for example 2400 - 792
                        // - 50 = 1558.
                        updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);
                        x = (int) (mScreenWidth * 0.33);
                        y = mScreenHeight - 20;
                        int originX = 50;
                        int originY = 10;
                        if ("Left".equals(wvParams.getFloating()) || TextUtils.isEmpty(wvParams.getFloating())) {
                            if (wvParams.getOriginX() == 0) {
                                originX = 50;
                            } else {
                                originX = wvParams.getOriginX();
                            }
                        } else if ("Right".equals(wvParams.getFloating())) {
                            if (wvParams.getOriginX() == 0) {
                                originX = mScreenWidth - x;
                                if (wvParams.isHasCutout()) {
                                    originX = originX - 100;
                                } else {
                                    originX = originX - 50;
                                }
                            } else {
                                originX = wvParams.getOriginX();
                            }
                        } else {
                            originX = wvParams.getOriginX();
                        }
                        if (wvParams.getOriginY() == 0) {
                            originY = 10;
                        } else {
                            originY = wvParams.getOriginY();
                        }
                        updateSizeAndLocation(originX + "," + originY, x + "," + y);
                    } else {
                        if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) {
                            updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                        }
                        updateSizeAndLocation(x + "," + y, width + "," + height);
                    }
                } else if(wvParams.isDraggable()&&"Full".equals(wvParams.getFloating())){
                    setDefaultDraggableRestoreSize();
                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                }
                isSetFirstLandscapeDragSize = false;
            }

        } else {
            // Portrait on these devices: top border for a real full-screen, non-survey window
            // unless multi-window suppressed it.
            if (isRealFullScreen && !wvParams.isSurvey() && !isCloseBlackBorderOfMultiWindow) {
                showTopBlackBorder();
            }
            // 设置了宽高、未关闭横竖屏适配且非拖拽模式时，按竖屏重新处理非全屏布局
            if (wvParams.getWidth() != 0 || wvParams.getHeight() != 0) {
                if (!wvParams.isCloseHorAndVerAdaptable() && !wvParams.isDraggable()) {
                    handleNoFullScreenRotateOfPortrait();
                }
            }

            if (wvParams.isNavigationBarVisible()) {
                showBottomNavigationBar();
            }

            // 横向拖拽模式下竖屏的时候需要改成全屏
            if (wvParams.isDraggable() && !isDraggableFullScreen) {
                isDraggableFullScreen = true;
                if (!isSetFistPortraitDragSize) {
                    // 直接设置为全屏
                    updateSizeAndLocation("0,0", "9999,9999");
                } else {
                    // 只更新导航条的尺寸
                    updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
                }
            }

        }
    }

    /**
     * Computes the geometry restore returns to: a third of the screen width, screen height minus
     * 20, x 50 (100 with a cutout in landscape) and y 20 unless configured, for example 792x1060
     * at (100,20) on a 2400x1080 screen with a cutout.
     */
    private void setDefaultDraggableRestoreSize() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "set Drag mode default restore size...");

        if (wvParams.isDraggable()) {
            int x = 50;
            if (rotation == Surface.ROTATION_90 && wvParams.isHasCutout()) {
                x = 100;
            }

            if (rotation == Surface.ROTATION_270 && wvParams.isHasCutout()) {
                x = 100;
            }

            // In a landscape rotation it also reorders the shared screen fields if they are still
            // portrait-ordered, which changes mScreenWidth and mScreenHeight for every later user.
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                if (mScreenWidth < mScreenHeight) {
                    // 横屏时保证宽大于高
                    int tempHeight = mScreenWidth;
                    mScreenWidth = mScreenHeight;
                    mScreenHeight = tempHeight;
                }
            }

            if (wvParams.getWidth() == 0) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenWidth: " + mScreenWidth);
                restoreWidth = (int) (mScreenWidth * 0.33);
            } else {
                restoreWidth = wvParams.getWidth();
            }

            if (wvParams.getHeight() == 0) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenHeight: " + mScreenHeight);
                restoreHeight = mScreenHeight - 20;
            } else {
                restoreHeight = wvParams.getHeight();
            }

            if (wvParams.getOriginX() == 0) {
                restoreX = x;
            } else {
                restoreX = wvParams.getOriginX();
            }

            if (wvParams.getOriginY() == 0) {
                restoreY = 20;
            } else {
                restoreY = wvParams.getOriginY();
            }

            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreX: " + restoreX);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreY: " + restoreY);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreWidth: " + restoreWidth);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreHeight: " + restoreHeight);

            isReadyToRestore = true;
        }
    }

    /**
     * 更新WebView的大小和位置
     * @param: location Location字符串要求合法性，比如 "0,0" "368,84"/null
     * @param: size     Size字符串要求合法性，比如 "281,1024"/null
     */
    public void updateSizeAndLocation(String location, String size) {
        // Central resize: parses "x,y" and "width,height", anchors the window at its top-left
        // corner, and takes the full-screen path when the location is 0,0 and the size reaches the
        // screen size in both directions, so "0,0" with "9999,9999" always means full screen.
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation, location: " + location);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation, size: " + size);

        // Proceeds when the window is shown, or when the root and web view both exist even if
        // hidden; otherwise the window is closed or not yet opened.
        if (!(!isNoDisplayedScreen() || (mUniWvRootView != null && uniWv != null))) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "floatView has been closed or no open...");
            return;
        }

        String[] resultLocationArray = null;
        String[] resultSizeArray = null;
        // A null argument throws here and is logged, leaving both arrays null; a string with other
        // than two parts keeps the previous values of that pair.
        try {
            resultLocationArray = location.split(",");
            resultSizeArray = size.split(",");
        } catch (Exception e) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "location or size setting formatting exception: " + e.getMessage());
        }

        if (resultLocationArray != null && resultLocationArray.length == 2) {
            updateLocationX = Integer.parseInt(resultLocationArray[0]);
            updateLocationY = Integer.parseInt(resultLocationArray[1]);
        }

        if (resultSizeArray  != null && resultSizeArray.length == 2) {
            updateSizeWidth = Integer.parseInt(resultSizeArray[0]);
            updateSizeHeight = Integer.parseInt(resultSizeArray[1]);
        }

        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        mUniWvRootViewLayoutParams.x = updateLocationX;
        mUniWvRootViewLayoutParams.y = updateLocationY;
        // 以左上角为原点定位
        mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;

        // 满足以下情况时设置全屏，否则需要传入size的宽高
        if ((updateLocationX == 0 && updateLocationY == 0 && mScreenWidth <= updateSizeWidth && mScreenHeight <= updateSizeHeight)) {
            // 全屏状态下更新导航条尺寸
            updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
            // The keyboard helper switches to full-screen height tracking.
            if (mKeyboardUtil2 != null) {
                mKeyboardUtil2.setFullScreenHeight(mScreenHeight);
                mKeyboardUtil2.setFullScreen(true);
            }

            // 全屏状态下显示导航条
            if (wvParams.isNavigationBarVisible()) {
                // 根据横竖屏显示底部/右侧导航条
                if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                    // Landscape rotations use the side bar; problem devices, whose rotation stays
                    // unknown, decide by screen size; portrait uses the bottom placement.
                    showRightNavigationBar();
                } else if (ModelAdapterUtil.isProblemDeviceOrMulator() && mScreenWidth > mScreenHeight) {
                    showRightNavigationBar();
                } else {
                    showBottomNavigationBar();
                }
            } else {
                showBottomNavigationBar();
            }

            // MATCH_PARENT rather than the requested numbers, so an oversized request such as 9999
            // never reaches the window.
            mUniWvRootViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            mUniWvRootViewLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;

            // 全屏且有挖孔屏时处理黑边和挖孔区域的显示模式
            if (wvParams.isHasCutout()) {
                if (!wvParams.isFullScreenNoAdaptive()) {
                    // survey模式下不显示挖孔黑边
                    if (!wvParams.isSurvey()) {
                        // 横屏显示右侧黑边
                        if (!isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout() && (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90)) {
                            showRightBlackBorder();
                        }
                    }

                    if (!wvParams.isSurvey()) {
                        // 竖屏显示顶部黑边
                        if (!isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout() && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) {
                            showTopBlackBorder();
                        }
                    }

                    // 设置挖孔区域的显示模式
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // 3 and 1 are the values of LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS and
                        // SHORT_EDGES, the same modes handleViewDisplay uses for these API levels.
                        if(Build.VERSION.SDK_INT >= 30){
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = 3;
                        } else {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = 1;
                        }
                    }
                } else {
                    try {
                        Field fe = WindowManager.LayoutParams.class.getField("layoutInDisplayCutoutMode");
                        fe.setInt(mUniWvRootViewLayoutParams, 1);
                    } catch (Exception e) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation Exception: " + e.getMessage());
                    }
                }
            }

            // Recorded so later sensor passes keep treating the window as full screen.
            mWebviewUpdateState = WebviewUpdateState.UPDATE_OF_FULLSCREEN;
            isRealFullScreen = true;
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation isRealFullScreen: " + isRealFullScreen);
            // When not shown, the hidden add-and-remove attaches the new params to the view
            // without displaying it.
            if (isNoDisplayedScreen()) {
                mUniWvRootView.setVisibility(View.GONE);
                mGameContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);
                mGameContext.getWindowManager().removeView(mUniWvRootView);
                mUniWvRootView.setVisibility(View.VISIBLE);
            } else {
                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
            }

            if (uniWv != null) {
                uniWv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uniWv != null) {
                            ngwebviewResizeEndCallBack();
                        }
                    }
                });
            }
            // Re-hides system bars after the full-screen layout change.
            setImmersiveLayout();

        } else {
            // 非全屏时按传入的宽高更新
            if (mKeyboardUtil2 != null) {
                mKeyboardUtil2.setFullScreenHeight(mScreenHeight);
                mKeyboardUtil2.setFullScreen(false);
            }

            // 更新导航条信息
            updateNavigationSizeAndLocation(updateSizeWidth, updateSizeHeight);

            // Non-full-screen sizes are applied exactly as parsed, so 0 gives a zero-size window.
            mUniWvRootViewLayoutParams.width = updateSizeWidth;
            mUniWvRootViewLayoutParams.height = updateSizeHeight;

            if (isNoDisplayedScreen()) {
                // 未显示时先以0大小添加再移除，并保留实际尺寸
                mUniWvRootViewLayoutParams.width = 0;
                mUniWvRootViewLayoutParams.height = 0;
                mGameContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);
                mUniWvRootViewLayoutParams.width = updateSizeWidth;
                mUniWvRootViewLayoutParams.height = updateSizeHeight;
                mGameContext.getWindowManager().removeView(mUniWvRootView);
            } else {
                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
            }

            if (uniWv != null) {
                uniWv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uniWv != null) {
                            ngwebviewResizeEndCallBack();
                        }
                    }
                });
            }

            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.x: " + mUniWvRootViewLayoutParams.x);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.y: " + mUniWvRootViewLayoutParams.y);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.width: " + mUniWvRootViewLayoutParams.width);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.height: " + mUniWvRootViewLayoutParams.height);

            // Later sensor passes will treat the window as not full screen, so no cutout border is
            // shown for it.
            mWebviewUpdateState = WebviewUpdateState.UPDATE_OF_NO_FULLSCREEN;
            isRealFullScreen = false;
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation isRealFullScreen: " + isRealFullScreen);

            // 非全屏时隐藏所有黑边
            hideAllBlackBorder();
        }
    }

    /**
     * Only a showing notice dialog is updated; it switches between its precomputed landscape and
     * portrait sizes by the stored rotation.
     */
    private void updateDialogSize() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateDialogSize...");

        if (outJumpDialog == null) {
            return;
        }

        if (!outJumpDialog.isShowing()) {
            return;
        }

        if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
            outJumpDialog.CurrentScreenStatus = 0;
            outJumpDialog.updateDialogCloseButton();
            outJumpDialog.updateDialogWindowAttributes();
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeWidth: " + outJumpDialog.dialogLandscapeWidth);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeHeight: " + outJumpDialog.dialogLandscapeHeight);
        } else if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            outJumpDialog.CurrentScreenStatus = 1;
            outJumpDialog.updateDialogCloseButton();
            outJumpDialog.updateDialogWindowAttributes();
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitWidth: " + outJumpDialog.dialogPortraitWidth);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitHeight: " + outJumpDialog.dialogPortraitHeight);
        }
    }

    /**
     * Tells the page about keyboard changes only if it defines window.webviewKeyboardStateChange;
     * the typeof probe comes back JSON-encoded, so the match is against the quoted text
     * "function", and nothing happens at API 19 or below.
     */
    public void webviewKeyboardStateChangeCallBack(final boolean isKeyboardShow) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "webviewKeyboardStateChangeCallBack...");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (uniWv == null) {
                return;
            }
            uniWv.evaluateJavascript("typeof(window.webviewKeyboardStateChange)",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            NgWebviewLog.i("UniSDK NgWebviewProxy2", "typeof(window.webviewKeyboardStateChange) " + s);
                            if ("\"function\"".equals(s)) {
                                // 页面定义了该方法时直接调用
                                if (isKeyboardShow) {
                                    onExecuteJsText("window.webviewKeyboardStateChange('webviewKeyboardShow')");
                                }else {
                                    onExecuteJsText("window.webviewKeyboardStateChange('webviewKeyboardHide')");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Calls window.ngwebviewResizeEnd with the web view's current pixel size, for example
     * ngwebviewResizeEnd(1080, 720), when the page defines it; callers post this so the size is
     * read after layout.
     */
    public void ngwebviewResizeEndCallBack() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "ngwebviewResizeEndCallBack...");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (uniWv == null) {
                return;
            }

            uniWv.evaluateJavascript("typeof(window.ngwebviewResizeEnd)",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            NgWebviewLog.i("UniSDK NgWebviewProxy2", "typeof(window.ngwebviewResizeEnd) " + s);
                            if ("\"function\"".equals(s)) {
                                // 页面定义了该方法时直接调用，传入WebView的宽高
                                onExecuteJsText(String.format("window.ngwebviewResizeEnd(%d, %d)", uniWv.getWidth(), uniWv.getHeight()));
                            }
                        }
                    });
        }
    }

    /**
     * 设备返回事件回调
     */
    public void onClickDeviceBackKeyCallBack() {
        // Passes whether history remains, as true or false, to window.onClickDeviceBackKey when
        // the page defines it.
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onClickDeviceBackKeyCallBack...");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (uniWv == null) {
                return;
            }
            uniWv.evaluateJavascript("typeof(window.onClickDeviceBackKey)",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            NgWebviewLog.i("UniSDK NgWebviewProxy2", "typeof(window.onClickDeviceBackKey) " + s);
                            if ("\"function\"".equals(s)) {
                                // 页面定义了该方法时直接调用
                                onExecuteJsText("window.onClickDeviceBackKey(" + uniWv.canGoBack() + ");");
                            }
                        }
                    });
        }
    }
}
