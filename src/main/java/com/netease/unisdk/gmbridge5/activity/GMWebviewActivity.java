/*
 * Hosts a full-screen WebView that loads the URL passed in the launch intent and connects its
 * pages to native SDK features. Pages reach native code in three ways: JavaScript calls to
 * postMsgToNative, navigations caught in shouldOverrideUrlLoading and routed through interceptUrl,
 * and file-input or media-permission requests from the WebChromeClient. Results go back through
 * jsCallback, onJsCallback or the WebView file-chooser callbacks. Requests go to the in-process
 * SdkBase when SdkMgr returns one, and to handleIPC otherwise. Image picking, camera capture and
 * permission prompts share mutable fields that onActivityResult and modulesCallbackImp read back,
 * and the layout swaps between a top and a right navigation bar as orientation, cutout and sensor
 * rotation change.
 */
package com.netease.unisdk.gmbridge5.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.loader.content.CursorLoader;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.aidl.GMRemoteService;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.BatteryInfo;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceInfo;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceUtil;
import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.provider.GmFileProvider;
import com.netease.unisdk.gmbridge5.receiver.BatteryReceiver;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.receiver.IBatteryChangeListener;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.BitmapUtil;
import com.netease.unisdk.gmbridge5.utils.FileUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;
import com.netease.unisdk.gmbridge5.utils.imgupload.IUploadFinishListener;
import com.netease.unisdk.gmbridge5.utils.imgupload.ImgManager;
import com.netease.unisdk.gmbridge5.utils.imgupload.UploadInfo;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.SaveImageConfirmDialog;
import com.netease.unisdk.gmbridgelib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one live instance is expected: onCreate stores itself in sInstance and onDestroy clears it,
 * and mWebView is static, so a second instance created before the first is destroyed would replace
 * both.
 */
@SuppressWarnings("SpellCheckingInspection")
public class GMWebviewActivity extends Activity {
    private static final String TAG = "gm_bridge";
    /**
     * Intent extra key for the page address; initWebView loads it only when it is non-empty, so a
     * launch without it shows a blank WebView with the bridge still installed.
     */
    public static final String GM_WEBVIEW_URL = "GM_WEBVIEW_URL";
    //is cutout
    public static final String GM_HASCUTOUT = "GM_HASCUTOUT";
    //cutout width & height
    public static final String CUTOUT_WIDTH = "CUTOUT_WIDTH";
    /**
     * Cutout extras are read in onCreate with a default of 0 and passed to initBlackBorder, which
     * uses the smaller of the two as the border thickness.
     */
    public static final String CUTOUT_HEIGHT = "CUTOUT_HEIGHT";

    //pick image from album
    public final static int REQUEST_CODE_PICK_FROM_ALBUM = 323;
    //take photos with camera
    public final static int REQUEST_CODE_PICK_FROM_CAMERA = 324;
    //pick image by H5 from album
    public final static int REQUEST_CODE_PICK_FROM_ALBUM_HTML = REQUEST_CODE_PICK_FROM_ALBUM + 2;
    //take photos with camera by H5
    public final static int REQUEST_CODE_PICK_FROM_CAMERA_HTML = REQUEST_CODE_PICK_FROM_CAMERA + 2;
    //camera permission request
    private final static int REQUEST_PERMISSIONS_CAMERA_REQUEST_CODE = 327;
    /**
     * With the base value 327 these resolve to 328 for audio and 329 for storage; the pick codes
     * above are 323, 324, 325 and 326, so all seven codes are distinct. These three only select
     * prompt texts in getPermissionText; the permission request itself goes through the modules
     * manager.
     */
    private final static int REQUEST_PERMISSIONS_RECORD_AUDIO = REQUEST_PERMISSIONS_CAMERA_REQUEST_CODE + 1;
    private final static int REQUEST_PERMISSIONS_STORAGE_REQUEST_CODE = REQUEST_PERMISSIONS_RECORD_AUDIO + 1;

    /**
     * Static, so it is shared by every instance and survives the activity object; initWebView
     * assigns it and onDestroy destroys it and sets it to null, which is why most callbacks check
     * it for null first.
     */
    public static WebView mWebView;
    /**
     * Set once in onCreate from either the measured screen or the configured orientation code;
     * true means the right-hand navigation bar was chosen.
     */
    public static boolean orientationVar;
    /**
     * Holds the JavaScript function name from the callback query parameter of a getUserTicket URL,
     * stored before the ticket request is sent.
     */
    public static String getUserTicketCallbackFunc;
    private LinearLayout mBlackBorderRight;
    private LinearLayout mBlackBorderTop;
    private RelativeLayout mContentView;
    private FrameLayout mFullscreenVideoView;
    private RelativeLayout mTopNavigationBar;
    private RelativeLayout mRightNavigationBar;
    private RotateAnimation mRefreshRotateAnimation;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Last display rotation seen by the accelerometer listener; onCreate seeds it with 999, which
     * matches none of the Surface.ROTATION_* values 0 to 3, so the first sensor event always
     * counts as a change.
     */
    private int rotation;
    /**
     * Set in onPageFinished; used as the key when scroll offsets are saved in the maps below.
     */
    private String mCurPageUrl;
    private int mTargetSdkVersion = 0;
    /**
     * Page URL to horizontal scroll offset, filled in shouldOverrideUrlLoading when interceptUrl
     * declines a URL and applied with scrollBy in onPageFinished; only offsets greater than zero
     * are stored.
     */
    private Map<String, Integer> mPagescrollXMap = new HashMap<>();
    /**
     * Vertical counterpart of mPagescrollXMap, with the same fill and restore rules.
     */
    private Map<String, Integer> mPagescrollYMap = new HashMap<>();
    /**
     * True between onShowCustomView and onHideCustomView; while set, rotation handling in the
     * sensor listener and onConfigurationChanged is skipped so the video layout is left alone.
     */
    private boolean mFullscreenVideoViewShowing;
    /**
     * Pairs onPause with onResume so the WebView is resumed and gmbridge_onresume is sent only
     * after a real pause, not on the first resume after creation.
     */
    private boolean mOnPause;
    /**
     * fitContentView runs inside initWebView before onCreate assigns this field, so that first
     * call sees false; the 90-pixel margins apply on later calls from onConfigurationChanged when
     * a cutout was reported below Android P.
     */
    private boolean mSetContentMarginFlag;

    /**
     * Pixel size from getScreenSize, first filled through initWebView then fitContentView, so it
     * is valid by the time onCreate compares width with height; showWebView also refreshes it.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Set when the user taps any item of the image-pick dialog so that the dismiss listener does
     * not also answer the page's file chooser with null; uploadResultMessage resets it.
     */
    private boolean mImgPickDialogOnClick;
    /**
     * The csa/upload/image URL that opened the picker; startUpload parses it into UploadInfo and
     * does nothing while it is empty.
     */
    private String mRemoteUrl;
    /**
     * File path handed to the camera app; read after capture by startUpload or uploadResultMessage
     * and set back to null once the result is delivered.
     */
    private String mCameraImgPath;
    /**
     * File-chooser callback from the older openFileChooser overloads, which take a single Uri;
     * cleared after one answer.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * File-chooser callback from onShowFileChooser, which takes a Uri array; uploadResultMessage
     * prefers it over mUploadMessage and clears it after one answer.
     */
    private ValueCallback<Uri[]> mUploadMessageAboveL;
    /**
     * Becomes true on the first rotation change the sensor listener sees; from then on the
     * keyboard listener no longer toggles the close button.
     */
    private boolean isSensorChanged;

    /**
     * Maps a method id from the method-call branch of interceptUrl to the page callback name given
     * with it; getJScallback reads it and a repeated method id overwrites the earlier callback.
     */
    private Map<String, String> neteaseMethodMaps = new HashMap<>();

    /**
     * Toggled by the navigation_bar_func show and hide actions; onConfigurationChanged and
     * showWebView re-show a bar only while it is true.
     */
    public boolean isShowNavigationBar = true;
    /**
     * Static flag that is true while the current pick was started by a page file input; it selects
     * the *_HTML request codes and routes results to uploadResultMessage instead of startUpload.
     */
    private static boolean mPickImgByHtml;
    /**
     * Static holder for the latest WebView media permission request; a newer request replaces it,
     * and it is granted or denied once the record-audio permission result arrives.
     */
    private static PermissionRequest mRequest;

    //for multi-language
    private I18nInfo mI18n;

    /**
     * Created only when the sensor is not switched off in GmSettings; onDestroy unregisters under
     * the same condition.
     */
    private SensorManager mSensorManager;
    /**
     * Shown during loading only when GM_SHOW_LOADING is 1; onPageFinished hides it once progress
     * reaches 100.
     */
    private ProgressBar progressBar;

    /**
     * One-shot receiver that unregisters itself after the first battery update;
     * registerBatteryReceiver and onDestroy also unregister it when it is still set.
     */
    private BatteryReceiver mBatteryReceiver;
    /**
     * Latest battery data, merged into the device info answered for csa/info; null until the first
     * battery broadcast arrives.
     */
    private BatteryInfo mBatteryInfo;
    //for i18n
    private String msg = "";
    /**
     * msg, sure, cancel, settingTip and refuseTip are shared scratch fields that getPermissionText
     * overwrites before each permission request, so the JSON must be built right after that call,
     * as every caller here does.
     */
    private String sure = "";
    private String cancel = "";
    private String settingTip = "";
    private String refuseTip = "";
    private String cameraTip = "";
    /**
     * Sent as the showDialog value of each permission request; onCreate sets it to "true" when
     * ENABLE_UNISDK_PERMISSION_TIPS is non-zero.
     */
    private String enablePermissionTip = "false";
    //ModulesManager
    ModulesManager modulesManagerInstance = null;
    /**
     * Id returned by addModuleCallback; onDestroy passes it to removeModuleCallback so the manager
     * stops calling into this activity.
     */
    private int modulesCallbackID = -1;
    /**
     * Current instance for static access and for getJS calls made from the WebViewClient; null
     * before onCreate and after onDestroy.
     */
    private static GMWebviewActivity sInstance;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NgLog.d(TAG, "onCreate...");
        // Set before anything else so that getInstance and the WebViewClient callbacks, which read
        // sInstance, can reach this activity during initialisation.
        sInstance = this;
        rotation = 999;
        NgLog.d(TAG, "GmSettings.IS_ENABLE_RTL: " + GmSettings.IS_ENABLE_RTL);

        // The manager is re-initialised when GM_WEBVIEW_SINGLE_PROCESS is anything other than 1
        // and freshly initialised when it is 1; either way it receives onCreate, onActivityResult,
        // onRequestPermissionsResult and onDestroy from this activity.
        modulesManagerInstance = ModulesManager.getInst();
        mTargetSdkVersion = getTargetSdkVersion(this);
        if (GmSettings.ENABLE_UNISDK_PERMISSION_TIPS != 0) {
            enablePermissionTip = "true";
        }
        if (GmSettings.GM_WEBVIEW_SINGLE_PROCESS != 1) {
            modulesManagerInstance.reInit(this);
        } else {
            modulesManagerInstance.init(this);
        }
        modulesManagerInstance.onCreate(savedInstanceState);
        // Permission answers for the requestPermission calls built in this class come back through
        // this callback; it holds the activity weakly so the manager does not keep it alive.
        modulesCallbackID = modulesManagerInstance.addModuleCallback("gmbridgeGeneral", "permission", new modulesCallbackImp(this));

        if (Build.VERSION.SDK_INT >= 14) {
            // Accelerometer events at game rate drive the border and navigation-bar placement in
            // mSensorEventListener; nothing is registered when IS_TURN_OFF_SENSOR is set.
            if (mSensorManager == null && !GmSettings.IS_TURN_OFF_SENSOR) {
                mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                mSensorManager.registerListener(mSensorEventListener, mSensorManager
                                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_GAME);
            }
        }

        Intent intent = getIntent();
        // Cutout presence and size come from the launcher through intent extras and default to no
        // cutout and 0 by 0.
        boolean hasCutout = intent.getBooleanExtra(GM_HASCUTOUT, false);
        int width = getIntent().getIntExtra(CUTOUT_WIDTH, 0);
        int height = getIntent().getIntExtra(CUTOUT_HEIGHT, 0);
        // Created before initWebView because the long-press handler installed there uses this
        // dialog.
        saveImageConfirmDialog = new SaveImageConfirmDialog(GMWebviewActivity.this);

        NgLog.d(TAG, "SetContentMarginFlag = " + mSetContentMarginFlag);
        NgLog.d(TAG, "hasCutout = " + hasCutout);
        NgLog.d(TAG, "cutoutWidth = " + width);
        NgLog.d(TAG, "cutoutHeight = " + height);
        NgLog.d(TAG, "GmSettings.ORIENTATION = " + GmSettings.ORIENTATION);

        // The GMWebviewActivityEx subclass is excluded here and at every other orientation change
        // in this class, leaving orientation to it.
        if (!(this instanceof GMWebviewActivityEx)) {
            //Judging the original orientation setting
            setScreenOrientation();
        }

        mI18n = I18nManager.getI18nInfo();
        // The layout must be set before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.uni_gm_web_act);

        mTopNavigationBar = findViewById(R.id.top_navigation_bar);
        mRightNavigationBar = findViewById(R.id.right_navigation_bar);
        mContentView = findViewById(R.id.content_view);
        mFullscreenVideoView = findViewById(R.id.full_video);

        // initWebView calls fitContentView, which measures the screen, so mScreenWidth and
        // mScreenHeight are filled before the orientation test further down.
        initWebView();
        initNavigationView();
        initBlackBorder(hasCutout, width, height);
        if (hasCutout) {
            // On Android P and later the window is laid out into the cutout area; below P the
            // cutout is instead handled with content margins through mSetContentMarginFlag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mSetContentMarginFlag = false;
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                NgLog.d(TAG, "CUTOUT_BLACK_BORDER: " + GmSettings.CUTOUT_BLACK_BORDER);
                if (Build.VERSION.SDK_INT >= 16) {
                    mContentView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                }
                // API 30 and later use the ALWAYS cutout mode; API 28 and 29 use SHORT_EDGES.
                if (Build.VERSION.SDK_INT >= 30) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                } else {
                    layoutParams.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }

                getWindow().setAttributes(layoutParams);
            } else {
                mSetContentMarginFlag = true;
            }
        } else {
            mSetContentMarginFlag = false;
        }

        //screen orientation
        if (GmSettings.ORIENTATION == 0 || GmSettings.ORIENTATION == 4) {
            // Orientation codes 0 and 4 are decided from the measured screen, for example 2340 by
            // 1080 gives landscape; every other code is decided from the configured value by
            // isLandscape.
            orientationVar = mScreenWidth > mScreenHeight;
        } else {
            orientationVar = isLandscape();
        }

        // Landscape puts the navigation bar on the right with a right border; portrait puts both
        // at the top. Each border is shown only when CUTOUT_BLACK_BORDER is 1.
        if (orientationVar) {
            NgLog.d(TAG, "LANDSCAPE");
            if (GmSettings.CUTOUT_BLACK_BORDER == 1) {
                showRightBlackBorder();
            }
            showRightNavigationBar();
        } else {
            NgLog.d(TAG, "PORTRAIT");
            if (GmSettings.CUTOUT_BLACK_BORDER == 1) {
                showTopBlackBorder();
            }
            showTopNavigationBar();
        }

        // Register Broadcast receiver for BatteryInfo
        registerBatteryReceiver();
        //listening Keyboard Status
        GMActivityOnGlobalLayoutListener.assistActivity(this, new KeyboardListener() {

            // Keyboard shown: the right-bar close button is hidden, but only until the first
            // rotation change has been seen.
            @Override
            public void up() {
                if (!isSensorChanged) {
                    isSensorChanged = false;
                    NgLog.d(TAG, "up()...");
                    ImageView closeView = findViewById(R.id.r_close);
                    closeView.setVisibility(View.GONE);
                }
            }

            // Keyboard hidden: the close button is shown again and the system navigation keys are
            // re-hidden, under the same rotation condition as up().
            @Override
            public void down() {
                if (!isSensorChanged) {
                    isSensorChanged = false;
                    NgLog.d(TAG, "down()...");
                    ImageView closeView = findViewById(R.id.r_close);
                    closeView.setVisibility(View.VISIBLE);
                    hideVirtualNavigationBar();
                }
            }
        });
    }

    private void initBlackBorder(boolean hasCutout, int width, int height) {
        mBlackBorderRight = findViewById(ResIdReader.getId(GMWebviewActivity.this, "black_border_right"));
        mBlackBorderTop = findViewById(ResIdReader.getId(GMWebviewActivity.this, "black_border_top"));
        // Thickness is the smaller cutout dimension, so width 80 and height 1080 gives an 80-pixel
        // border whichever side it ends up on.
        int cutoutWidth = width <= height ? width : height;
        boolean isCorbeauTreatWidth = false;
        // A reported cutout with no size falls back to a fixed 90-pixel border; without a cutout a
        // size of 0 stays 0.
        if (cutoutWidth == 0) {
            isCorbeauTreatWidth = hasCutout;
        }
        //black color
        String colorStr = GmSettings.CUTOUT_BLACK_BORDER_COLOR;
        NgLog.d(TAG, "CUTOUT_BLACK_BORDER_COLOR: " + colorStr);
        NgLog.d(TAG, "GM_USE_FONTS: " + GmSettings.GM_USE_FONTS);
        // CUTOUT_BLACK_BORDER_COLOR must be in a form Color.parseColor accepts, such as #RRGGBB,
        // since an unparsable value throws from onCreate; an empty setting keeps the layout's
        // colour.
        if (!TextUtils.isEmpty(colorStr)) {
            mBlackBorderRight.setBackgroundColor(Color.parseColor(colorStr));
            mBlackBorderTop.setBackgroundColor(Color.parseColor(colorStr));
        }
        // Both borders are sized here but start hidden or shown only through showRightBlackBorder
        // and showTopBlackBorder.
        RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(isCorbeauTreatWidth ? 90 : cutoutWidth,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mBlackBorderRight.setLayoutParams(paramsRight);
        RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                isCorbeauTreatWidth ? 90 : cutoutWidth);
        mBlackBorderTop.setLayoutParams(paramsTop);
    }

    /**
     * Get screen size
     */
    private void getScreenSize() {
        // Pixel metrics reflect the current orientation, so width greater than height is read as
        // landscape throughout this class.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        NgLog.d(TAG, "Screen [%d,%d]", mScreenWidth, mScreenHeight);
    }

    // GmSettings.ORIENTATION uses its own codes, mapped here to the system orientations
    private void setScreenOrientation() {
        // GmSettings codes map as 1 portrait, 7 sensor portrait, 2 landscape, 4 sensor, 5 sensor
        // landscape, 3 reverse portrait, 6 reverse landscape; any other code, 0 included, leaves
        // the requested orientation untouched.
        if (1 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (7 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (2 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (4 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (5 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (3 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (6 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    /**
     * Returns true only for codes 2, 5 and 6; codes 0 and 4 and any unknown code give false, which
     * is why onCreate measures the screen for 0 and 4.
     */
    private boolean isLandscape() {
        NgLog.d(TAG, "isLandscape() orientation: " + GmSettings.ORIENTATION);
        if (2 == GmSettings.ORIENTATION
                || 5 == GmSettings.ORIENTATION
                || 6 == GmSettings.ORIENTATION) {
            return true;
        } else if (1 == GmSettings.ORIENTATION
                || 7 == GmSettings.ORIENTATION
                || 3 == GmSettings.ORIENTATION) {
            return false;
        }
        return false;
    }

    public static GMWebviewActivity getInstance() {
        // Null before onCreate and after onDestroy; callers must check.
        return sInstance;
    }

    /**
     * Init navigation bar click event
     */
    private void initNavigationView() {
        // The top and right bars get identical handlers, so whichever bar is visible behaves the
        // same; any missing view is skipped by the null checks.
        initNavigationItem((ImageView) findViewById(R.id.t_close), (ImageView) findViewById(R.id.t_back),
                (ImageView) findViewById(R.id.t_forward), (ImageView) findViewById(R.id.t_refresh));
        initNavigationItem((ImageView) findViewById(R.id.r_close), (ImageView) findViewById(R.id.r_back),
                (ImageView) findViewById(R.id.r_forward), (ImageView) findViewById(R.id.r_refresh));
    }

    /**
     * The specific implementation of navigation bar click event
     */
    private void initNavigationItem(ImageView close, ImageView back, ImageView forward, final ImageView refreshIv) {
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page is told gmbridge_close first, then finish runs 100 ms later from a
                    // Handler on the main thread.
                    jsCallback("", "gmbridge_close");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                }
            });
        }
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In right-to-left mode the buttons are mirrored: the back button moves
                    // forward and the forward button moves back, matching the icon swap in
                    // refreshNavigationBar.
                    if (GmSettings.IS_ENABLE_RTL) {
                        jsCallback("", "gmbridge_forward");
                        if (null != mWebView) {
                            // Navigation happens only when history allows it, but the page
                            // callback is sent regardless.
                            if (mWebView.canGoForward()) {
                                mWebView.goForward();
                                refreshNavigationBar();
                            }
                        }
                    } else {
                        jsCallback("", "gmbridge_back");
                        if (null != mWebView) {
                            if (mWebView.canGoBack()) {
                                mWebView.goBack();
                                refreshNavigationBar();
                            }
                        }
                    }
                }
            });
        }
        if (forward != null) {
            forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GmSettings.IS_ENABLE_RTL) {
                        jsCallback("", "gmbridge_back");
                        if (null != mWebView) {
                            if (mWebView.canGoBack()) {
                                mWebView.goBack();
                                refreshNavigationBar();
                            }
                        }
                    } else {
                        jsCallback("", "gmbridge_forward");
                        if (null != mWebView) {
                            if (mWebView.canGoForward()) {
                                mWebView.goForward();
                                refreshNavigationBar();
                            }
                        }
                    }
                }
            });
        }
        if (refreshIv != null) {
            refreshIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-null animation means a reload is still running, so a second tap is
                    // ignored until onPageFinished cancels the animation and sets it to null.
                    if (null != mRefreshRotateAnimation) {
                        return;
                    }
                    jsCallback("", "gmbridge_refresh");
                    // One full turn around the icon centre per second; onAnimationEnd restarts it,
                    // so the icon spins until the page finishes loading.
                    mRefreshRotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mRefreshRotateAnimation.setDuration(1000);
                    mRefreshRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The null check ends the loop once onPageFinished has cleared the
                            // field.
                            if (null != mRefreshRotateAnimation) {
                                refreshIv.startAnimation(mRefreshRotateAnimation);
                            }
                        }
                    });
                    refreshIv.setAnimation(mRefreshRotateAnimation);
                    refreshIv.startAnimation(mRefreshRotateAnimation);
                    if (null != mWebView) {
                        mWebView.reload();
                    }
                }
            });
        }
    }

    private void showTopNavigationBar() {
        // The two bars are exclusive: showing one hides the other, and hideNavigationBar hides
        // both.
        mTopNavigationBar.setVisibility(View.VISIBLE);
        mRightNavigationBar.setVisibility(View.GONE);
    }

    private void showRightNavigationBar() {
        mTopNavigationBar.setVisibility(View.GONE);
        mRightNavigationBar.setVisibility(View.VISIBLE);
    }

    private void hideNavigationBar() {
        mTopNavigationBar.setVisibility(View.GONE);
        mRightNavigationBar.setVisibility(View.GONE);
    }

    private void showRightBlackBorder() {
        // CUTOUT_BLACK_BORDER is checked again here because the sensor listener calls this without
        // checking; the top border is always hidden.
        if (GmSettings.CUTOUT_BLACK_BORDER == 1) {
            mBlackBorderRight.setVisibility(View.VISIBLE);
        } else {
            mBlackBorderRight.setVisibility(View.GONE);
        }
        mBlackBorderTop.setVisibility(View.GONE);
    }

    private void showTopBlackBorder() {
        // Same rule as showRightBlackBorder with the roles of the two borders swapped.
        if (GmSettings.CUTOUT_BLACK_BORDER == 1) {
            mBlackBorderTop.setVisibility(View.VISIBLE);
        } else {
            mBlackBorderTop.setVisibility(View.GONE);
        }
        mBlackBorderRight.setVisibility(View.GONE);
    }

    private void registerBatteryReceiver() {
        // Any earlier receiver is removed first so at most one is registered at a time.
        if (null != mBatteryReceiver) {
            unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
        }
        mBatteryReceiver = new BatteryReceiver(new IBatteryChangeListener() {
            @Override
            public void onBatteryChanged(BatteryInfo data) {
                // The receiver unregisters itself on the first delivery and keeps only that
                // snapshot; ACTION_BATTERY_CHANGED is a sticky broadcast, so this delivery usually
                // follows registration immediately.
                if (null != mBatteryReceiver) {
                    unregisterReceiver(mBatteryReceiver);
                    mBatteryReceiver = null;
                }
                NgLog.d(TAG, data.toString());
                mBatteryInfo = data;
            }
        });
        IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatteryReceiver, mIntentFilter);
    }

    private boolean isGmSupportScheme(String url) {
        String gmSchemePFEFIX = GmSettings.GM_SCHEME_PFEFIX;
        NgLog.d(TAG, "isGmSupportScheme() GM_SCHEME_PFEFIX: " + gmSchemePFEFIX);
        NgLog.d(TAG, "isGmSupportScheme() url: " + url);
        if (!TextUtils.isEmpty(gmSchemePFEFIX)) {
            String[] schemeSplit = gmSchemePFEFIX.split(";");
            if (schemeSplit == null || schemeSplit.length <= 0) {
                return false;
            }
            for (String scheme : schemeSplit) {
                NgLog.d(TAG, "isGmSupportScheme() scheme: " + scheme);
                if (url.startsWith(scheme)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Confirmation dialog for saving a long-pressed image; created in onCreate before the WebView
     * is set up.
     */
    SaveImageConfirmDialog saveImageConfirmDialog;
    /**
     * Static so that the permission callback in the static modulesCallbackImp can read the image
     * address chosen on long press after storage access is granted.
     */
    private static String imagePath = "";

    /**
     * Init webview page
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.web);
        // Without a WebView in the layout, setup stops here and mWebView stays null, so every
        // later call that checks it becomes a no-op.
        if (null == mWebView) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //judge main process or other process
            if (!getPackageName().equals(Application.getProcessName())) {
                WebView.setDataDirectorySuffix(Application.getProcessName());
            }
        }

        // WEBVIEW_BACKGROUND_COLOR follows the same Color.parseColor rule as the border colour;
        // without it the WebView background is black.
        if (!TextUtils.isEmpty(GmSettings.WEBVIEW_BACKGROUND_COLOR)) {
            mWebView.setBackgroundColor(Color.parseColor(GmSettings.WEBVIEW_BACKGROUND_COLOR));
        } else {
            mWebView.setBackgroundColor(Color.parseColor("#000000"));
        }
        progressBar = findViewById(R.id.progressBar);
        if (GmSettings.GM_SHOW_LOADING == 1) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Also measures the screen, which onCreate relies on later.
        fitContentView();
        // The user agent is the WebView default plus bridge tokens: OS level, package name, device
        // id, game id, login channel and fixed markers.
        String customUA = mWebView.getSettings().getUserAgentString() + " os/android" + Build.VERSION.SDK_INT + " gmbridge/6.0.2"
                + " package_name/" + getApplicationContext().getPackageName() + " udid/" + GmSettings.USERAGENT_UDID + " jf_game_id/" + GmSettings.USERAGENT_JF_GAME_ID
                + " getUserTicket/1" + " Unisdk/2.1" + " unisdkloginchannel/" + GmSettings.USERAGENT_CHANNEL;
        mWebView.getSettings().setUserAgentString(customUA);
        // USERAGENT_EXTEND is appended as given; a webview_orbit token is added unless the
        // extension already contains one, so the final string has exactly one when the extension
        // has none, for example default plus tokens plus extension plus webview_orbit/ and
        // WEBVIEW_ORBIT_VERSION.
        if (!TextUtils.isEmpty(GmSettings.USERAGENT_EXTEND)) {
            if (GmSettings.USERAGENT_EXTEND.contains("webview_orbit/")) {
                mWebView.getSettings().setUserAgentString(customUA + " " + GmSettings.USERAGENT_EXTEND);
            } else {
                mWebView.getSettings().setUserAgentString(customUA + " " + GmSettings.USERAGENT_EXTEND + " webview_orbit/" + GmSettings.WEBVIEW_ORBIT_VERSION);
            }
        } else {
            mWebView.getSettings().setUserAgentString(customUA + " webview_orbit/" + GmSettings.WEBVIEW_ORBIT_VERSION);
        }
        NgLog.d(TAG, "UserAgent : " + mWebView.getSettings().getUserAgentString());

        // Listening for files that need to be downloaded
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                NgLog.d(TAG, "onDownloadStart : " + url);
                NgLog.d(TAG, "userAgent : " + userAgent);
                NgLog.d(TAG, "contentDisposition : " + contentDisposition);
                NgLog.d(TAG, "mimetype : " + mimetype);
                NgLog.d(TAG, "contentLength : " + contentLength);
                // Downloads are not handled in the WebView; the URL is handed to whatever
                // browsable app handles ACTION_VIEW for it.
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
                downloadIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                downloadIntent.setData(Uri.parse(url));

                startActivity(downloadIntent);
            }
        });

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false for anything that is not an image so the WebView's default
                // long-press handling continues.
                final WebView.HitTestResult htr = mWebView.getHitTestResult();
                // only offer saving when an image is pressed
                if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || htr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    saveImageConfirmDialog.showOfConfirmAndCancelDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The hit-test extra is the image address; it is kept in the static
                            // field because the save may finish later in the permission callback.
                            imagePath = htr.getExtra();
                            // Runtime storage permission is requested only when both the device
                            // and the app target are at least Android M; the result arrives in
                            // modulesCallbackImp, which downloads and saves the image there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mTargetSdkVersion >= Build.VERSION_CODES.M) {
                                getPermissionText(REQUEST_PERMISSIONS_STORAGE_REQUEST_CODE);
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("methodId", "requestPermission");
                                    // From API 33, with a matching target, READ_MEDIA_IMAGES is
                                    // requested instead of WRITE_EXTERNAL_STORAGE.
                                    if (Build.VERSION.SDK_INT >= 33 && mTargetSdkVersion >= 33) {
                                        jsonObject.put("permissionName", "android.permission.READ_MEDIA_IMAGES");
                                    } else {
                                        jsonObject.put("permissionName", "android.permission.WRITE_EXTERNAL_STORAGE");
                                    }
                                    jsonObject.put("firstText", msg);
                                    jsonObject.put("retryText", msg);
                                    jsonObject.put("positiveText", sure);
                                    jsonObject.put("negativeText", cancel);
                                    jsonObject.put("refuseTip", refuseTip);
                                    jsonObject.put("firstTwoBtn", "true");
                                    jsonObject.put("shouldRetry", "true");
                                    jsonObject.put("showDialog", enablePermissionTip);
                                    jsonObject.put("gotoSetting", "true");
                                    jsonObject.put("gotoSettingReason", settingTip);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                modulesManagerInstance.extendFunc("gmbridgeGeneral", "permission", jsonObject.toString());
                            } else {
                                // Without runtime permissions the image is fetched and written on
                                // a new thread, keeping the fetch and the file write off the UI
                                // thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = BitmapUtil.getRemoteBitmap(imagePath);
                                        save2Album(bitmap);
                                    }
                                }).start();
                            }
                            // The dialog is dismissed in both cases without waiting for the save
                            // to finish.
                            saveImageConfirmDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveImageConfirmDialog.dismiss();
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the injected NTWKJSBridge.js and the jsCallback mechanism to
        // work.
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Media may start without a tap, which the fullscreen video path relies on.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setSupportZoom(true); // Support zoom, the premise is to set the setBuildinZoomControls to true
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setBuiltInZoomControls(false); //Set whether the zoom is displayed and the zoom button is displayed, the default is true
        settings.setLightTouchEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // Webpage adaptive screen
        settings.setLoadWithOverviewMode(true); // Adaptive mobile screen

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The interface implmentation is the js to call Java
        mWebView.addJavascriptInterface(this, "AndroidJSBridge");
        // The same object is exposed under two names, so a page can call postMsgToNative on
        // either; only methods marked @JavascriptInterface are reachable from script on API 17 and
        // later.
        mWebView.addJavascriptInterface(this, "$CallbackInterface");

        // WebViewClient is mainly to deal with web links
        mWebView.setWebViewClient(new WebViewClient() {
            // Injects the bridge script as soon as a page starts; up to API 19 it runs through a
            // javascript: URL and later through evaluateJavascript. A null or empty script, for
            // example when the asset cannot be read, is skipped.
            @TargetApi(23)
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                NgLog.d(TAG, "onPageStarted : " + url);
                super.onPageStarted(view, url, favicon);
                String jsText = getJS(sInstance, "NTWKJSBridge.js");
                if (mWebView == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT <= 19) {
                    if (!TextUtils.isEmpty(jsText)) {
                        mWebView.loadUrl("javascript:" + jsText);
                    }
                } else {
                    if (!TextUtils.isEmpty(jsText)) {
                        mWebView.evaluateJavascript(jsText, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                NgLog.d(TAG, "onReceiveValue: " + s);
                            }
                        });
                    }
                }
            }

            @TargetApi(23)
            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                // Calls made before progress reaches 100 are ignored, so the steps below run once
                // per fully loaded page.
                if (null == mWebView || mWebView.getProgress() < 100) {
                    return;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                NgLog.d(TAG, "onPageFinished : " + url);
                // Stops the refresh spinner started by the refresh button.
                if (null != mRefreshRotateAnimation) {
                    mRefreshRotateAnimation.cancel();
                    mRefreshRotateAnimation = null;
                }
                mCurPageUrl = url;
                //page default show position
                if (null != mPagescrollXMap && mPagescrollXMap.containsKey(url)) {
                    int scrollx = mPagescrollXMap.get(url);
                    if (scrollx > 0) {
                        NgLog.d(TAG, "scrollBy [%d,0]", scrollx);
                        mWebView.scrollBy(scrollx, 0);
                    }
                }
                if (null != mPagescrollYMap && mPagescrollYMap.containsKey(url)) {
                    int scrolly = mPagescrollYMap.get(url);
                    if (scrolly > 0) {
                        NgLog.d(TAG, "scrollBy [0,%d]", scrolly);
                        mWebView.scrollBy(0, scrolly);
                    }
                }
                // Back and forward icons are recomputed after every finished load because history
                // changes with each navigation.
                refreshNavigationBar();

                //Inject js
                final String jsText = getJS(sInstance, "NTWKJSBridge.js");
                if (mWebView == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT > 19) {
                    // After load the page is asked whether window.postMsgToNative is a function;
                    // whenever the answer is anything other than the text function, the bridge
                    // script is evaluated again.
                    mWebView.evaluateJavascript("typeof(window.postMsgToNative)", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            NgLog.d("onPageFinished onReceiveValue", value);
                            if (!"function".equals(value)) {
                                if (mWebView != null) {
                                    if (Build.VERSION.SDK_INT <= 19) {
                                        if (!TextUtils.isEmpty(jsText)) {
                                            mWebView.loadUrl("javascript:" + jsText);
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(jsText)) {
                                            mWebView.evaluateJavascript(jsText, new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    NgLog.d(TAG, "onReceiveValue: " + s);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // neither proceed nor cancel: the load stays blocked
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                NgLog.d(TAG, "shouldInterceptRequest: shouldInterceptRequest url >> %s", url);
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                if (GmSettings.GM_USE_FONTS == 1) {
                    if (url != null && (url.endsWith(".ttf") || url.endsWith(".TTF"))) {
                        int index = url.indexOf("gmbridgefonts/");
                        if (index >= 0) {
                            String fileUrl = url.substring(index);
                            try {
                                InputStream inputStream = getAssets().open(fileUrl);
                                response = new WebResourceResponse("application/javascript", "UTF8", inputStream);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return response;
                    }
                }
                return response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                NgLog.d(TAG, "shouldOverrideUrlLoading: shouldOverrideUrlLoading url >> %s", url);
                // ( http:// https:// to go over by default )
                if (url.contains("cc://")) {
                    if (isApplicationAvilible("com.netease.cc")) {
                        try {
                            if (url.contains("action=cc://")) {
                                url = UriUtil.getQueryParameter(url, "action");
                            }
                            NgLog.d(TAG, "cc action = " + url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } catch (Exception e) {
                            NgLog.w(TAG, "open cc Exception : " + e.getMessage());
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else if (url.startsWith("neteasegl://") || url.startsWith("mimarket://") || url.startsWith("appmarket://")
                        || url.startsWith("market://") || isGmSupportScheme(url)) {
                    NgLog.d(TAG, "filter scheme: tartActivity url : " + Uri.parse(url));
                    //start other app, the second launch app according to the scheme
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        NgLog.w(TAG, "filter scheme: open app Exception : " + e.getMessage());
                    }
                    return true;
                } else {
                    // interceptUrl runs its side effect for any matching keyword and returns false
                    // only for an empty URL; what the WebView then does with the URL is decided by
                    // the scheme checks below.
                    boolean intercepted = interceptUrl(url);
                    NgLog.e(TAG, "intercepted: " + intercepted);
                    if (!intercepted) {
                        // Leaving a page saves its scroll position under mCurPageUrl for
                        // onPageFinished to restore when that page is loaded again.
                        if (!url.equals(mCurPageUrl)) {
                            int currentScrollX = mWebView.getScrollX();
                            if (currentScrollX > 0) {
                                mPagescrollXMap.put(mCurPageUrl, currentScrollX);
                            }
                            int currentScrollY = mWebView.getScrollY();
                            if (currentScrollY > 0) {
                                mPagescrollYMap.put(mCurPageUrl, currentScrollY);
                            }
                        }
                        return !intercepted;
                    }
                    //intent handle
                    if (url.startsWith("intent://")) {
                        try {
                            // Clearing the component and selector leaves resolution to intent
                            // filters, and the BROWSABLE category limits it to activities that
                            // accept links from a browser, so the link cannot name an exact
                            // activity.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            if (null != intent) {
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                if (getApplicationContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                    startActivity(intent);
                                } else {
                                    // With no app to handle it, an http or https intent loads its
                                    // browser_fallback_url in this WebView when one is given;
                                    // other schemes return false to the WebView.
                                    if ("https".equals(intent.getScheme()) || "http".equals(intent.getScheme())) {
                                        String fallbackUrl = intent.getStringExtra("browser_fallback_url"); // Associated parameters (loaded url)
                                        if (!TextUtils.isEmpty(fallbackUrl)) {
                                            mWebView.loadUrl(fallbackUrl);
                                        }
                                    } else {
                                        return false;
                                    }
                                }
                                return true;
                            }
                            return false;
                        } catch (Exception e) {
                            return false;
                        }
                    } else if (!url.startsWith("http")) {
                        NgLog.d(TAG, "intercept http...");
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        try {
                            startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                            NgLog.d(TAG, "filter http: startActivity failed with url=" + url);
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Enter full screen, you need to customize the View
                NgLog.d(TAG, " onShowCustomView");

                // Fullscreen video: the page's custom view replaces the WebView inside
                // mFullscreenVideoView and both navigation bars are hidden until onHideCustomView.
                mWebView.setVisibility(View.GONE);
                mFullscreenVideoView.setVisibility(View.VISIBLE);
                mFullscreenVideoView.addView(view);

                mCustomViewCallback = callback;
                hideNavigationBar();
                mFullscreenVideoViewShowing = true;
                // Unless disabled by DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO or running
                // as the Ex subclass, the screen follows the sensor 500 ms later so the video can
                // rotate freely.
                if (GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO == 0) {
                    if (!(GMWebviewActivity.this instanceof GMWebviewActivityEx)) {
                        mWebView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Change the horizontal and vertical screen automatically with the sensor
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onHideCustomView() {
                // Quit full screen
                NgLog.d(TAG, " onHideCustomView");
                // Restores the WebView and the navigation bar, then after 500 ms returns to the
                // configured orientation, which may have been changed by
                // csa/set_screen_orientation.
                showWebView();
                if (GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO == 0) {
                    if (!(GMWebviewActivity.this instanceof GMWebviewActivityEx)) {
                        mWebView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NgLog.d(TAG, "setRequestedOrientation(GmSettings.ORIENTATION): " + GmSettings.ORIENTATION);
                                setScreenOrientation();
                            }
                        }, 500);
                    }
                }
                mFullscreenVideoViewShowing = false;
            }

            /** @see <input type='file'>
             **/
            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // These openFileChooser overloads are found by name on older WebView versions; all
                // of them, and onShowFileChooser, lead to the same image-pick dialog.
                NgLog.d(TAG, "openFileChooser");
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            /** @see <input type='file'>
             **/
            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                NgLog.d(TAG, "openFileChooser,acceptType : " + acceptType);
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            /** @see <input type='file'>
             **/
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                NgLog.d(TAG, "openFileChooser,capture: " + capture);
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            /** @see <input type='file'>
             **/
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true obliges this code to call filePathCallback later, which
                // uploadResultMessage does with a result or with null; the WebView accepts no new
                // chooser until then.
                NgLog.d(TAG, "onShowFileChooser");
                mUploadMessageAboveL = filePathCallback;
                openImageChooser();
                return true;
            }

            /**
             *  H5 request permission
             */
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {

                // Only the audio-capture resource is acted on. On Android M and later with a
                // matching target, the record permission is requested through the modules manager
                // and the grant or deny happens in modulesCallbackImp; otherwise every requested
                // resource is granted at once.
                NgLog.d(TAG, "onPermissionRequest ++");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Stored statically before the permission flow starts because the
                        // asynchronous module callback grants or denies through this field.
                        mRequest = request;
                        String[] resources = request.getResources();
                        if (resources != null) {
                            for (String source : resources) {
                                NgLog.d(TAG, "@" + source);
                                if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(source)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mTargetSdkVersion >= Build.VERSION_CODES.M) {
                                        getPermissionText(REQUEST_PERMISSIONS_RECORD_AUDIO);
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("methodId", "requestPermission");
                                            jsonObject.put("permissionName", "android.permission.RECORD_AUDIO");
                                            jsonObject.put("firstText", msg);
                                            jsonObject.put("retryText", msg);
                                            jsonObject.put("positiveText", sure);
                                            jsonObject.put("negativeText", cancel);
                                            jsonObject.put("refuseTip", refuseTip);
                                            jsonObject.put("firstTwoBtn", "true");
                                            jsonObject.put("shouldRetry", "true");
                                            jsonObject.put("showDialog", enablePermissionTip);
                                            jsonObject.put("gotoSetting", "true");
                                            jsonObject.put("gotoSettingReason", settingTip);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        modulesManagerInstance.extendFunc("gmbridgeGeneral", "permission", jsonObject.toString());
                                    } else {
                                        if (mRequest != null && Build.VERSION.SDK_INT >= 21) {
                                            mRequest.grant(mRequest.getResources());
                                            NgLog.d(TAG, "url origin: " + mRequest.getOrigin());
                                            NgLog.d(TAG, "less than or equal to android 6 no need to PermissionRequest");
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

            }
        });

        // The URL is loaded last, after every client and listener is installed, so even the first
        // page gets the bridge injection and URL routing.
        String mUrl = getIntent().getStringExtra(GM_WEBVIEW_URL);
        NgLog.d(TAG, "loadUrl : " + mUrl);
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    //Receiving messages sent by H5
    @JavascriptInterface
    public void postMsgToNative(String json) {
        // Called by page script on a WebView background thread, which is why every UI action below
        // is posted with runOnUiThread. The expected message is JSON with methodId, identifier and
        // an optional reqData object carrying its own methodId and channel.
        NgLog.d(TAG, "postMsgToNative, json=" + json);

        try {
            JSONObject jsonObjectLocal = new JSONObject(json);
            String strMethodId = jsonObjectLocal.optString("methodId");
            // reqData is only handled for calls of the extendFunc kind
            JSONObject reqDataObj = jsonObjectLocal.optJSONObject("reqData");
            String strMethodId_reqData = "";
            if (null != reqDataObj) {
                strMethodId_reqData = reqDataObj.optString("methodId");
            }
            SdkBase sdkBase = (SdkBase)SdkMgr.getInst();
            // execute_extend_func needs reqData with a non-empty methodId; reqData gains
            // callback_id, copied from identifier, and source gmbridge. For example identifier 7
            // with reqData methodId share sends reqData plus callback_id 7 to ntExtendFunc, with
            // the activity added when channel is ngshare; without an SdkBase the raw incoming
            // message goes to handleIPC.
            if ("execute_extend_func".equalsIgnoreCase(strMethodId)) {
                if (null == reqDataObj) {
                    return;
                }
                // the ngshare channel gets the activity passed along
                String reqDataChannel = reqDataObj.optString("channel");
                reqDataObj.put("callback_id", jsonObjectLocal.optString("identifier"));
                reqDataObj.put("source", "gmbridge");
                if (!TextUtils.isEmpty(strMethodId_reqData)) {
                    if (sdkBase != null) {
                        if ("ngshare".equals(reqDataChannel)) {
                            sdkBase.ntExtendFunc(reqDataObj.toString(), getInstance());
                        } else {
                            sdkBase.ntExtendFunc(reqDataObj.toString());
                        }
                    } else {
                        handleIPC(json);
                    }
                }
            } else if ("ngwebview_notify_native".equalsIgnoreCase(strMethodId)) {
                jsonObjectLocal.put("callback_id", jsonObjectLocal.optString("identifier"));
                if (!TextUtils.isEmpty(strMethodId_reqData)) {
                    if (sdkBase != null) {
                        NgLog.d(TAG, "sdkBase.ntExtendFunc: " + jsonObjectLocal.toString());
                        sdkBase.ntExtendFunc(jsonObjectLocal.toString());
                    } else {
                        NgLog.d(TAG, "sdkBase is null");
                        handleIPC(jsonObjectLocal.toString());
                    }
                } else {
                    if (sdkBase != null) {
                        NgLog.d(TAG, "sdkBase.extendFuncCall: " + jsonObjectLocal.toString());
                        sdkBase.extendFuncCall(jsonObjectLocal.toString());
                    } else {
                        NgLog.d(TAG, "sdkBase is null");
                        handleIPC(jsonObjectLocal.toString());
                    }
                }
            } else if ("navigation_bar_func".equalsIgnoreCase(strMethodId)) {
                if (null == reqDataObj) {
                    return;
                }
                String action = reqDataObj.optString("action");
                if ("goBack".equals(action)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback("", "gmbridge_back");
                            if (null != mWebView) {
                                if (mWebView.canGoBack()) {
                                    mWebView.goBack();
                                    refreshNavigationBar();
                                }
                            }
                        }
                    });
                } else if ("goForward".equals(action)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback("", "gmbridge_forward");
                            if (null != mWebView) {
                                if (mWebView.canGoForward()) {
                                    mWebView.goForward();
                                    refreshNavigationBar();
                                }
                            }
                        }
                    });
                } else if ("close".equals(action)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback("", "gmbridge_close");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 100);
                        }
                    });
                } else if ("show".equals(action)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isShowNavigationBar = true;
                            // The bar side is chosen from the last measured screen size, so it
                            // follows the most recent getScreenSize or showWebView call.
                            if (mScreenWidth > mScreenHeight) {
                                showRightNavigationBar();
                            } else {
                                showTopNavigationBar();
                            }
                            mContentView.invalidate();
                        }
                    });
                } else if ("hide".equals(action)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isShowNavigationBar = false;
                            hideNavigationBar();
                            mContentView.invalidate();
                        }
                    });
                } else if ("refresh".equals(action)) {
                    // Script refresh reloads without starting the spinner and is skipped while a
                    // spinner-driven reload is still running.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mRefreshRotateAnimation) {
                                return;
                            }
                            jsCallback("", "gmbridge_refresh");
                            if (null != mWebView) {
                                mWebView.reload();
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets both bars' icons from the WebView history: the _s drawables when a direction is
     * available, the _d ones when not. Left to right with back possible and forward not, the back
     * views get uni_gm_p_b_s and the forward views uni_gm_p_q_d; in right-to-left mode the forward
     * views show the back state, matching their mirrored click handlers.
     */
    private void refreshNavigationBar() {
        NgLog.d(TAG, "refreshNavigationBar...");
        ImageView backIv = findViewById(R.id.t_back);
        ImageView forwardIv = findViewById(R.id.t_forward);
        ImageView rbackIv = findViewById(R.id.r_back);
        ImageView rforwardIv = findViewById(R.id.r_forward);
        if (null == mWebView) {
            return;
        }
        NgLog.d(TAG, "isCanGoBack : " + mWebView.canGoBack());
        NgLog.d(TAG, "isCanGoForward : " + mWebView.canGoForward());
        if (mWebView.canGoBack()) {
            if (GmSettings.IS_ENABLE_RTL) {
                forwardIv.setImageResource(R.drawable.uni_gm_p_q_s);
                rforwardIv.setImageResource(R.drawable.uni_gm_p_q_s);
            } else {
                backIv.setImageResource(R.drawable.uni_gm_p_b_s);
                rbackIv.setImageResource(R.drawable.uni_gm_p_b_s);
            }
        } else {
            if (GmSettings.IS_ENABLE_RTL) {
                forwardIv.setImageResource(R.drawable.uni_gm_p_q_d);
                rforwardIv.setImageResource(R.drawable.uni_gm_p_q_d);
            } else {
                backIv.setImageResource(R.drawable.uni_gm_p_b_d);
                rbackIv.setImageResource(R.drawable.uni_gm_p_b_d);
            }
        }
        if (mWebView.canGoForward()) {
            if (GmSettings.IS_ENABLE_RTL) {
                backIv.setImageResource(R.drawable.uni_gm_p_b_s);
                rbackIv.setImageResource(R.drawable.uni_gm_p_b_s);
            } else {
                forwardIv.setImageResource(R.drawable.uni_gm_p_q_s);
                rforwardIv.setImageResource(R.drawable.uni_gm_p_q_s);
            }
        } else {
            if (GmSettings.IS_ENABLE_RTL) {
                backIv.setImageResource(R.drawable.uni_gm_p_b_d);
                rbackIv.setImageResource(R.drawable.uni_gm_p_b_d);
            } else {
                forwardIv.setImageResource(R.drawable.uni_gm_p_q_d);
                rforwardIv.setImageResource(R.drawable.uni_gm_p_q_d);
            }
        }
    }

    /**
     * Hide mobile phone system bottom virtual keys
     */
    private void hideVirtualNavigationBar() {
        // From API 19 the decor view is put in sticky immersive mode with the status bar and
        // navigation keys hidden; the system shows them again temporarily on a swipe.
        NgLog.d(TAG, "hideVirtualNavigationBar...");
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Save pictures to photo album
     *
     * @param bitmap
     */
    private void save2Album(Bitmap bitmap) {
        // Writes a JPEG at quality 100 to the public DCIM directory named gmbridge_ plus the
        // current time in milliseconds. Callers run it on a background thread, so the toast is
        // posted to the UI thread. A null bitmap, from a failed fetch, is treated like a write
        // error and shows the failure tip.
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "gmbridge_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos;
        try {
            if (bitmap == null) {
                throw new IOException("bitmap is null");
            }
            fos = new FileOutputStream(appDir);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            onSaveSuccess(appDir);
        } catch (IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showIsSaveImageSuccessTip(false);
                }
            });
            e.printStackTrace();
        }
    }

    private void onSaveSuccess(final File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The media-scanner broadcast makes the new file visible to gallery apps, then the
                // success tip is shown.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                sendBroadcast(intent);
                showIsSaveImageSuccessTip(true);
            }
        });
    }

    private void fitContentView() {
        // Refreshes the screen size first; the margin flag is only true when a cutout was reported
        // below Android P.
        getScreenSize();
        if (mSetContentMarginFlag) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.content_view)).getLayoutParams();
            // Landscape reserves 90 pixels on the left and right, portrait 90 on the top and
            // bottom; margins set in one orientation are not reset when switching to the other.
            if (mScreenWidth > mScreenHeight) {
                params.rightMargin = 90;
                params.leftMargin = 90;
            } else {
                params.topMargin = 90;
                params.bottomMargin = 90;
            }
        }
    }

    private void showWebView() {
        // Telling the WebView that the custom view is gone lets it end fullscreen playback before
        // the container is emptied.
        if (null != mCustomViewCallback) {
            mCustomViewCallback.onCustomViewHidden();
        }
        mWebView.setVisibility(View.VISIBLE);
        mFullscreenVideoView.removeAllViews();
        mFullscreenVideoView.setVisibility(View.GONE);
        // The bar side comes from freshly read metrics because the video may have rotated the
        // screen.
        if (isShowNavigationBar) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
            if (mScreenWidth > mScreenHeight) {
                showRightNavigationBar();
            } else {
                showTopNavigationBar();
            }
        }
    }

    /**
     * Response function
     *
     * @param url
     */
    private boolean interceptUrl(String url) {
        // Matches keywords by substring in a fixed order and the first match wins, so a URL
        // containing both csa/upload/image and csa/info runs only the upload branch. Every
        // non-empty URL returns true, including one that matches nothing; only an empty URL
        // returns false.
        NgLog.d(TAG, "interceptUrl...");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Keeps the upload URL and shows the picker; the choice ends in startUpload, or in
        // uploadResultMessage while mPickImgByHtml is set.
        if (url.contains("csa/upload/image")) {
            mRemoteUrl = url;
            showImgPickDialog();
            return true;
        } else if (url.contains("csa/info")) {
            String callBack = UriUtil.getQueryParameter(url, "callback");
            NgLog.d(TAG, "info callback = " + callBack);
            DeviceInfo deviceInfo = DeviceUtil.getDeviceInfo(this);
            if (null != mBatteryInfo) {
                deviceInfo.batteryLevel = mBatteryInfo.batteryLevel;
                deviceInfo.batteryStatus = mBatteryInfo.batteryStatus;
            }
            jsCallback(deviceInfo.toJson(), callBack);
            return true;
        } else if (url.contains("csa/start_record")) {
            // The record and playback keywords are consumed without any native action.
            return true;
        } else if (url.contains("csa/stop_record")) {
            return true;
        } else if (url.contains("csa/cancel_record")) {
            return true;
        } else if (url.contains("csa/play_record")) {
            return true;
        } else if (url.contains("csa/stop_play")) {
            return true;
        } else if (url.contains("csa/set_window_size")) {
            // w and h are fractions of the screen with a default of 1; a parse failure keeps
            // whichever value had not yet been parsed. On a 2000 by 1000 screen, w=0.5 and h=0.8
            // give a 1000 by 800 area.
            float w = 1;
            float h = 1;
            try {
                w = Float.valueOf(UriUtil.getQueryParameter(url, "w"));
                h = Float.valueOf(UriUtil.getQueryParameter(url, "h"));
            } catch (Exception e) {
                NgLog.e(TAG, "interceptUrl csa/set_window_size Exception: " + e.getMessage());
            }
            String align = UriUtil.getQueryParameter(url, "align");
            updateViewSizeAndPosition((int) (mScreenWidth * w), (int) (mScreenHeight * h), align);
            return true;
        } else if (url.contains("csa/play_video")) {
            // Hands the link parameter to an external player as video/mp4.
            String link = UriUtil.getQueryParameter(url, "link");
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
            return true;
        } else if (url.contains("//extend")) {
            NgLog.d(TAG, "extend func");
            //get extend func name
            int from = url.indexOf("//extend") + "//extend/".length();
            int after = url.indexOf("?");
            if (after < 0) {
                after = url.length();
            }
            String funcName = url.substring(from, after);
            NgLog.d(TAG, "func : " + funcName);

            Uri uri = Uri.parse(url);
            String params = uri.getQueryParameter("params");
            NgLog.d(TAG, "params : " + params);
            // Without a params parameter the URL is consumed and nothing is sent.
            if (null == params) {
                return true;
            }
            try {
                JSONObject jobjParams = new JSONObject(params);
                jobjParams.put("methodId", "gm" + funcName);
                String json = jobjParams.toString();
                NgLog.d(TAG, "json : " + json);
                SdkBase sdkBase = (SdkBase)SdkMgr.getInst();
                if (sdkBase != null) {
                    sdkBase.extendFuncCall(json);
                } else {
                    handleIPC(json);
                }
            } catch (Exception e1) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("methodId", "gm" + funcName);
                    Set<String> paramsSet = uri.getQueryParameterNames();
                    if (null != paramsSet && paramsSet.size() > 0) {
                        for (String key : paramsSet) {
                            jsonObject.put(key, uri.getQueryParameter(key));
                        }
                    }
                    String json = jsonObject.toString();
                    NgLog.d(TAG, "json : " + json);
                    SdkBase sdkBase = (SdkBase)SdkMgr.getInst();
                    if (sdkBase != null) {
                        sdkBase.extendFuncCall(json);
                    } else {
                        handleIPC(json);
                    }
                } catch (Exception e2) {
                    NgLog.e(TAG, "extend func Exception : " + e2.getMessage());
                }
            }
            return true;
        } else if (url.contains("csa/market")) {
            // Opens the url parameter in whichever browsable app handles it.
            String targetUrl = UriUtil.getQueryParameter(url, "url");
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
            downloadIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            downloadIntent.setData(Uri.parse(targetUrl));

            startActivity(downloadIntent);
            return true;
        } else if (url.contains("csa/set_screen_orientation")) {
            //Support polite change direction
            if (!(this instanceof GMWebviewActivityEx)) {
                // The page codes differ from GmSettings codes for some values: 1 gives landscape
                // stored as 2, 2 gives portrait stored as 1, 3 gives reverse landscape stored as
                // 6, 6 gives reverse portrait stored as 3; 4, 5 and 7 keep their number. Storing
                // it lets setScreenOrientation restore the choice after fullscreen video.
                String orientation = UriUtil.getQueryParameter(url, "orientation");
                if ("1".equals(orientation)) {
                    //Landscape
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    GmSettings.ORIENTATION = 2;
                } else if ("2".equals(orientation)) {
                    //portrait
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    GmSettings.ORIENTATION = 1;
                } else if ("5".equals(orientation)) {
                    //sensor landscape
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    GmSettings.ORIENTATION = 5;
                } else if ("7".equals(orientation)) {
                    //sensor portrait
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    GmSettings.ORIENTATION = 7;
                } else if ("4".equals(orientation)) {
                    //sensor
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    GmSettings.ORIENTATION = 4;
                } else if ("3".equals(orientation)) {
                    //reverse landscape
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    GmSettings.ORIENTATION = 6;
                } else if ("6".equals(orientation)) {
                    //reverse portrait
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    GmSettings.ORIENTATION = 3;
                }
            }
            return true;
        } else if (url.contains("getUserTicket")) {
            // Nothing is sent without a callback name; otherwise the name is stored in the static
            // field and the request carries only methodId getUserTicket and source gmbridge.
            String callback = UriUtil.getQueryParameter(url, "callback");
            NgLog.d(TAG, "getUserTicket callback = " + callback);
            if (!TextUtils.isEmpty(callback)) {
                getUserTicketCallbackFunc = callback;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("methodId", "getUserTicket");
                    jsonObject.put("source", "gmbridge");
                    String json = jsonObject.toString();
                    SdkBase sdkBase = (SdkBase)SdkMgr.getInst();
                    if (sdkBase != null) {
                        sdkBase.ntExtendFunc(json);
                    } else {
                        handleIPC(json);
                    }
                } catch (Exception e) {
                    NgLog.e(TAG, "getUserTicket Exception: " + e.getMessage());
                }
            }
            return true;
        } else if (url.contains("callNeteaseMethod")) {
            // Both method and callback must be non-empty; the pair is recorded for getJScallback
            // before the request, which carries the method as its methodId, is sent.
            String methodId = UriUtil.getQueryParameter(url, "method");
            NgLog.d(TAG, "callNeteaseMethod method = " + methodId);
            String callback = UriUtil.getQueryParameter(url, "callback");
            NgLog.d(TAG, "callNeteaseMethod callback = " + callback);
            if (!(TextUtils.isEmpty(methodId) || TextUtils.isEmpty(callback))) {
                neteaseMethodMaps.put(methodId, callback);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("methodId", methodId);
                    jsonObject.put("source", "gmbridge");
                    String json = jsonObject.toString();
                    SdkBase sdkBase = (SdkBase)SdkMgr.getInst();
                    if (sdkBase != null) {
                        sdkBase.ntExtendFunc(json);
                    } else {
                        handleIPC(json);
                    }
                } catch (Exception e) {
                    NgLog.e(TAG, "callNeteaseMethod Exception: " + e.getMessage());
                }
            }
            return true;
        } else if (url.contains("cbgAuthReq")) {
            // Only the openBrowser action does something: webUrl is opened in an external app.
            String action = UriUtil.getQueryParameter(url, "action");
            if ("openBrowser".equalsIgnoreCase(action)) {
                String webUrl = UriUtil.getQueryParameter(url, "webUrl");
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                startActivity(downloadIntent);
            }
            return true;
        } else {
            return true; //intercept
        }
    }

    private void showImgPickDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GMWebviewActivity.this);
        CharSequence[] items;
        String[] sItems = getResources().getStringArray(R.array.uni_gm_img_pick_dlg_items);
        // With CAMERA_PERMISSION 0 the dialog lists album and camera; otherwise album only. Item 0
        // is always the album and item 1 the camera.
        if (GmSettings.CAMERA_PERMISSION == 0) {
            items = new CharSequence[2];
            if (null != mI18n) {
                items[0] = mI18n.mASButtonTitleLibrary;
                items[1] = mI18n.mASButtonTitleCamera;
            } else {
                items[0] = sItems[0];
                items[1] = sItems[1];
            }
        } else {
            items = new CharSequence[1];
            if (null != mI18n) {
                items[0] = mI18n.mASButtonTitleLibrary;
            } else {
                items[0] = sItems[0];
            }
        }

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        //select image from album
                        mImgPickDialogOnClick = true;
                        pick();
                        break;
                    case 1:
                        mImgPickDialogOnClick = true;
                        // On Android M and later with a matching target, the camera permission is
                        // requested first and modulesCallbackImp calls capture once it is granted;
                        // older setups capture straight away.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mTargetSdkVersion >= Build.VERSION_CODES.M) {
                            getPermissionText(REQUEST_PERMISSIONS_CAMERA_REQUEST_CODE);
                            NgLog.d(TAG, "refuseTip: " + refuseTip);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("methodId", "requestPermission");
                                jsonObject.put("permissionName", "android.permission.CAMERA");
                                jsonObject.put("firstText", msg);
                                jsonObject.put("retryText", msg);
                                jsonObject.put("positiveText", sure);
                                jsonObject.put("negativeText", cancel);
                                jsonObject.put("refuseTip", refuseTip);
                                jsonObject.put("firstTwoBtn", "true");
                                jsonObject.put("shouldRetry", "true");
                                jsonObject.put("showDialog", enablePermissionTip);
                                jsonObject.put("gotoSetting", "true");
                                jsonObject.put("gotoSettingReason", settingTip);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            modulesManagerInstance.extendFunc("gmbridgeGeneral", "permission", jsonObject.toString());
                        } else {
                            //take photos with camera
                            capture();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The dismiss listener, available from API 17, also fires after an item is tapped, so
            // the click flag decides: only a page-started dialog closed without a choice answers
            // the chooser with null so the page can open it again.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mPickImgByHtml && !mImgPickDialogOnClick) {
                        /*
                         * dialog dismissed without a choice:
                         * answer the Html file chooser with null
                         */
                        uploadResultMessage(null);
                    }
                }
            });
        }

        AlertDialog dialog = builder.create();
        // Tapping outside closes the dialog, which leads to the null answer above for a page
        // chooser.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Read a js file from assets
     */
    private String  getJS(Context context, String file) {
        // Reads the whole asset in 2048-byte chunks and decodes it with the platform default
        // charset. Returns null when the asset cannot be opened or read; both streams are closed
        // in every case.
        NgLog.d(TAG, "getJS, fileName=" + file);
        InputStream js = null;
        ByteArrayOutputStream arrayOutputStream = null;
        try {
            js = context.getAssets().open(file);
            arrayOutputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int len = 0;
            while ((len = js.read(buf)) != -1) {
                arrayOutputStream.write(buf, 0, len);
            }
            return new String(arrayOutputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != arrayOutputStream) {
                try {
                    arrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != js) {
                try {
                    js.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //false failure, true success
    private void showIsSaveImageSuccessTip(boolean isSuccess) {
        // Must run on the UI thread because it shows a Toast; callers post it with runOnUiThread.
        // An empty text shows nothing.
        String text = "";
        if (isSuccess) {
            if (mI18n != null) {
                text = mI18n.mSaveImageSuccessTip;
            } else {
                text = getResources().getString(R.string.uni_gm_save_image_success_tip);
            }
        } else {
            if (mI18n != null) {
                text = mI18n.mSaveImageFailTip;
            } else {
                text = getResources().getString(R.string.uni_gm_save_image_fail_tip);
            }
        }
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(GMWebviewActivity.this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * init permission Prompt
     */
    private void getPermissionText(int requestCode) {
        // Texts are layered: string resources first, then the localized set when present, then
        // GmSettings overrides. For the camera with UNISDK_PERMISSION_TIPS set, msg becomes that
        // setting whatever the lower layers chose. refuseTip is written only by the localized set
        // or UNISDK_PERMISSION_TIPS2, so otherwise it keeps its previous value, initially empty.
        switch (requestCode) {
            case REQUEST_PERMISSIONS_CAMERA_REQUEST_CODE:
                msg = getResources().getString(R.string.uni_gm_need_camera_permission);
                settingTip = getResources().getString(R.string.uni_gm_camera_permission_tip);
                break;
            case REQUEST_PERMISSIONS_RECORD_AUDIO:
                msg = getResources().getString(R.string.uni_gm_need_record_permission);
                settingTip = getResources().getString(R.string.uni_gm_record_tip);
                break;
            case REQUEST_PERMISSIONS_STORAGE_REQUEST_CODE:
                msg = getResources().getString(R.string.uni_gm_need_storage_permission);
                settingTip = getResources().getString(R.string.uni_gm_storage_permission_tip);
                break;
            default:
                msg = "";
        }
        NgLog.d(TAG, "getPermissionReason--local msg: " + msg);
        NgLog.d(TAG, "getPermissionSettingTip--local msg: " + settingTip);
        sure = getResources().getString(R.string.uni_gm_permission_sure);
        cancel = getResources().getString(R.string.uni_gm_permission_cancel);

        if (mI18n != null) {
            switch (requestCode) {
                case REQUEST_PERMISSIONS_CAMERA_REQUEST_CODE:
                    msg = mI18n.mNeedCameraPermission;
                    settingTip = mI18n.mSetCameraPermissionInAppTip;
                    refuseTip = mI18n.mCameraPermissionInAppTip;
                    break;
                case REQUEST_PERMISSIONS_RECORD_AUDIO:
                    msg = mI18n.mNeedRecordPermission;
                    settingTip = mI18n.mSetRecordPermissionInAppTip;
                    refuseTip = mI18n.mRecordPermissionInAppTip;
                    break;
                case REQUEST_PERMISSIONS_STORAGE_REQUEST_CODE:
                    msg = mI18n.mNeedStoragePermission;
                    settingTip = mI18n.mSetStoragePermissionInAppTip;
                    refuseTip = mI18n.mStoragePermissionInAppTip;
                    break;
                default:
                    msg = "";
            }
            NgLog.d(TAG, "getPermissionReason--file msg: " + msg);
            NgLog.d(TAG, "getPermissionSettingTip--file msg: " + settingTip);
            NgLog.d(TAG, "getPermissionRefuseTip--file msg: " + refuseTip);
            sure = mI18n.mFloatAlertOk;
            cancel = mI18n.mFloatAlertCancel;
        }

        if (!TextUtils.isEmpty(GmSettings.UNISDK_PERMISSION_TIPS)) {
            if ((requestCode == REQUEST_PERMISSIONS_CAMERA_REQUEST_CODE) || (requestCode == REQUEST_PERMISSIONS_STORAGE_REQUEST_CODE)) {
                msg = GmSettings.UNISDK_PERMISSION_TIPS;
            }
        }
        if (!TextUtils.isEmpty(GmSettings.UNISDK_GM_PERMISSION_RECORD_TIPS)) {
            if (requestCode == REQUEST_PERMISSIONS_RECORD_AUDIO) {
                msg = GmSettings.UNISDK_GM_PERMISSION_RECORD_TIPS;
            }
        }
        if (!TextUtils.isEmpty(GmSettings.UNISDK_PERMISSION_TIPS2)) {
            refuseTip = GmSettings.UNISDK_PERMISSION_TIPS2;
        }
    }

    /**
     * take photos with camera
     */
    private void capture() {
        // Proceeds only if some app handles ACTION_IMAGE_CAPTURE; the photo goes to a path from
        // FileUtil through getFileUri, and nothing is started when no Uri can be built. The
        // request code depends on whether the page started the pick.
        Intent captureIntent = new Intent();
        captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            NgLog.d(TAG, "camera has installed");
            mCameraImgPath = FileUtil.getImgSavePath(this);
            NgLog.d(TAG, "mCameraImgPath = " + mCameraImgPath);
            Uri uri = getFileUri(mCameraImgPath);
            if (null != uri) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                if (mPickImgByHtml) {
                    startActivityForResult(captureIntent, REQUEST_CODE_PICK_FROM_CAMERA_HTML);
                } else {
                    startActivityForResult(captureIntent, REQUEST_CODE_PICK_FROM_CAMERA);
                }
            }
        } else {
            // Without a camera app a tip is shown instead.
            NgLog.d(TAG, "camera is not install");
            if (null != mI18n) {
                cameraTip = mI18n.mOpenCameraFailTip;
            } else {
                cameraTip = getResources().getString(R.string.uni_gm_open_camera_fail_tip);
            }
            Toast.makeText(this, cameraTip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * select image from album and video
     */
    private void pick() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        if (mPickImgByHtml) {
            startActivityForResult(i, REQUEST_CODE_PICK_FROM_ALBUM_HTML);
        } else {
            startActivityForResult(i, REQUEST_CODE_PICK_FROM_ALBUM);
        }
    }

    /*------------------------------< H5 call local select picture ------------------------------------*/
    private void openImageChooser() {
        // Marks the pick as page-initiated before showing the shared dialog, so later results go
        // to the chooser callbacks.
        mPickImgByHtml = true;
        showImgPickDialog();
    }

    private Uri getFileUri(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File imgFile = new File(filePath);
        Uri uri = null;
        // Below Android N a plain file Uri is used; from N a content Uri from GmFileProvider with
        // authority package name plus .gmbridge.fileprovider, which must match the provider
        // declared for the app, for example com.example.game.gmbridge.fileprovider. If that fails
        // the file Uri is used anyway.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                uri = Uri.fromFile(imgFile);
            } catch (Exception e) {
                NgLog.e(TAG, "fromFile Exception : " + e.getMessage());
            }
        } else {
            String authority = getPackageName() + ".gmbridge.fileprovider";
            NgLog.d(TAG, "authority = " + authority);
            try {
                uri = GmFileProvider.getUriForFile(this, authority, imgFile);
            } catch (Exception e) {
                NgLog.e(TAG, "getUriForFile Exception : " + e.getMessage());
            }
            if (null == uri) {
                try {
                    uri = Uri.fromFile(imgFile);
                } catch (Exception e) {
                    NgLog.e(TAG, "fromFile Exception : " + e.getMessage());
                }
            }
        }
        return uri;
    }

    /*
        Change view size and position
        param : w : percentage , h : percentage , align : left or right or middle
    */
    private void updateViewSizeAndPosition(int width, int height, String align) {
        // Replaces the content view's parameters with FrameLayout ones, centred vertically. On a
        // 2000 by 1000 screen with a 1000 by 800 area, top and bottom margins are 100; left gives
        // margins 0 and 1000, right 1000 and 0, and any other align value 500 on each side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = (mScreenHeight - height) / 2;
        params.bottomMargin = (mScreenHeight - height) / 2;
        if ("left".equals(align)) {
            params.leftMargin = 0;
            params.rightMargin = mScreenWidth - width;
        } else if ("right".equals(align)) {
            params.rightMargin = 0;
            params.leftMargin = mScreenWidth - width;
        } else {
            params.leftMargin = (mScreenWidth - width) / 2;
            params.rightMargin = (mScreenWidth - width) / 2;
        }
        mContentView.setLayoutParams(params);
    }

    SensorEventListener mSensorEventListener = new SensorEventListener() {

        // Each accelerometer event reads the display rotation and acts only when it differs from
        // the last one and no fullscreen video is showing.
        public void onSensorChanged(SensorEvent event) {
            int newRotation = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            if (rotation != newRotation) {
                if (mFullscreenVideoViewShowing) {
                    return;
                }
                NgLog.d(TAG, "onSensorChanged success ");
                NgLog.d(TAG, "current rotation: " + newRotation + " previously rotation: " + rotation);
                isSensorChanged = true;
                rotation = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                // For ALIGN_PARENT_* rules any non-zero subject means true, so passing a view id
                // enables the rule and 0 disables it. At 270 degrees the border moves to the right
                // edge and the bar to the left, with the WebView between them.
                if (rotation == Surface.ROTATION_270) {
                    RelativeLayout.LayoutParams paramsRight = (RelativeLayout.LayoutParams) mBlackBorderRight.getLayoutParams();
                    paramsRight.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.black_border_right);
                    mBlackBorderRight.setLayoutParams(paramsRight);
                    RelativeLayout.LayoutParams navParamsRight = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();
                    navParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    navParamsRight.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.right_navigation_bar);
                    mRightNavigationBar.setLayoutParams(navParamsRight);
                    RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                    webParams.addRule(RelativeLayout.LEFT_OF, R.id.black_border_right);
                    webParams.addRule(RelativeLayout.RIGHT_OF, R.id.right_navigation_bar);
                    mWebView.setLayoutParams(webParams);
                    showRightBlackBorder();
                } else if (rotation == Surface.ROTATION_90) {
                    RelativeLayout.LayoutParams paramsRight = (RelativeLayout.LayoutParams) mBlackBorderRight.getLayoutParams();
                    paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    paramsRight.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.black_border_right);
                    mBlackBorderRight.setLayoutParams(paramsRight);
                    RelativeLayout.LayoutParams navParamsRight = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();
                    navParamsRight.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    navParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.right_navigation_bar);
                    mRightNavigationBar.setLayoutParams(navParamsRight);
                    RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                    webParams.addRule(RelativeLayout.LEFT_OF, R.id.right_navigation_bar);
                    webParams.addRule(RelativeLayout.RIGHT_OF, R.id.black_border_right);
                    mWebView.setLayoutParams(webParams);
                    showRightBlackBorder();
                } else if (rotation == Surface.ROTATION_0) {
                    showTopBlackBorder();
                } else if (rotation == Surface.ROTATION_180) {
                    showTopBlackBorder();
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        {
            NgLog.d(TAG, "onRequestPermissionsResult, " + requestCode + " | " + Arrays.toString(permissions) + " | " + Arrays.toString(grantResults));
            // Permission requests in this class are made by the modules manager, so every result
            // is forwarded to it and answered later through modulesCallbackImp.
            modulesManagerInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NgLog.d(TAG, "ntOnActivityResult requestCode = %d,resultCode = %d", requestCode, resultCode);

        //UniSdk  distribution
        modulesManagerInstance.onActivityResult(requestCode, resultCode, data);

        //select picture
        if (REQUEST_CODE_PICK_FROM_ALBUM == requestCode) {
            if (data != null) {
                startUpload(data.getData());
            }
        } else if (REQUEST_CODE_PICK_FROM_CAMERA == requestCode) {
            startUpload(mCameraImgPath);
        } else if (REQUEST_CODE_PICK_FROM_ALBUM_HTML == requestCode) {
            uploadResultMessage(data);
        } else if (REQUEST_CODE_PICK_FROM_CAMERA_HTML == requestCode) {
            uploadResultMessage(null);
        }
    }

    private void startUpload(Object targetImg) {
        // Both album and camera uploads need the URL from csa/upload/image; without it the picked
        // image is ignored.
        if (TextUtils.isEmpty(mRemoteUrl)) {
            return;
        }
        UploadInfo info = UploadInfo.obtain(mRemoteUrl);
        NgLog.d(TAG, info.toString());
        // upload and get path calles javascript
        jsCallback("uploading", info.callback);
        ImgManager.uploadImg(this, info, targetImg, new IUploadFinishListener() {
            public void onFinish(String path, String callback) {
                mCameraImgPath = null;
                if (TextUtils.isEmpty(path)) {
                    jsCallback("cancel", callback);
                } else {
                    jsCallback(path, callback);
                }
            }
        });
    }

    /**
     * Returns 0 when the package info cannot be read, which makes every target-at-least-M check
     * false and takes the direct, no-prompt paths.
     */
    private static int getTargetSdkVersion(Context context) {
        int targetSdkVersion = 0;

        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        NgLog.d(TAG, "targetSdkVersion: " + targetSdkVersion);
        NgLog.d(TAG, "Build.VERSION: " + Build.VERSION.SDK_INT);
        return targetSdkVersion;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void uploadResultMessage(Intent data) {
        // With data, a video is passed on by its original Uri and an image is converted by
        // createSuitableImgFile, given 2 * 1024 * 1024, which is 2097152, and turned into a Uri by
        // getFileUri. Without data the camera file is converted the same way.
        NgLog.d(TAG, "uploadResultMessage >> ");
        String okPath = null;
        Uri okUri = null;
        if (data != null) {
            Uri result = data.getData();
            if (result != null) {
                String mimeType = getContentResolver().getType(result);
                if (mimeType != null && mimeType.startsWith("video")) {
                    okUri = result;
                } else if (mimeType != null && mimeType.startsWith("image") && result != null) {
                    okPath = ImgManager.createSuitableImgFile(this, result,
                            2 * 1024 * 1024);
                    NgLog.d(TAG, "okPath(image): " + okPath);
                }
            }
        } else {
            if (!TextUtils.isEmpty(mCameraImgPath)) {
                okPath = ImgManager.createSuitableImgFile(this, mCameraImgPath,
                        2 * 1024 * 1024);
                NgLog.d(TAG, "okPath(camera): " + okPath);
            }
        }
        Uri pathUri = null;
        if (!TextUtils.isEmpty(okPath)) {
            pathUri = getFileUri(okPath);
        }
        // The array callback gets the video Uri, else the image Uri, else null; the single-Uri
        // callback only ever gets the image Uri, so a video reaches it as null. Each callback is
        // cleared after one answer and the pick state is reset for the next chooser.
        if (mUploadMessageAboveL != null) {
            if (okUri != null) {
                mUploadMessageAboveL.onReceiveValue(new Uri[]{okUri});
            } else if (pathUri != null) {
                mUploadMessageAboveL.onReceiveValue(new Uri[]{pathUri});
            } else {
                mUploadMessageAboveL.onReceiveValue(null);
            }
            mUploadMessageAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(pathUri);
            mUploadMessage = null;
        }
        mCameraImgPath = null;
        mPickImgByHtml = false;
        mImgPickDialogOnClick = false;
    }

    /**
     * get video path
     * @param uri
     * @return
     */
    private String handleVideoUri(Uri uri) {
        // Queries the DATA column of the given Uri, reads the first row and returns its path, or
        // an empty string when no cursor is returned; loadInBackground runs synchronously on the
        // calling thread.
        String[] filePathColumn = {MediaStore.Video.VideoColumns.DATA};
        CursorLoader cursorLoader = new CursorLoader(this, uri, filePathColumn, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
            cursor.moveToFirst();
            String videoUrl = cursor.getString(column_index);
            cursor.close();
            return videoUrl;
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        NgLog.d(TAG, "onDestroy....");
        // The start-up flag is cleared first so that the ModuleBaseReInit message reports
        // isHasStartUp as false.
        GmSettings.IS_HAS_START_UP = false;
        //call sdk ModuleBaseReInit function
        JSONObject json = new JSONObject();
        try {
            json.put("methodId", "ModuleBaseReInit");
            json.put("source", "gmbridge");
            json.put("isHasStartUp", GmSettings.IS_HAS_START_UP);
            SdkBase sdkBase = (SdkBase)SdkMgr.getInst();
            if (sdkBase != null) {
                sdkBase.ntExtendFunc(json.toString());
            } else {
                handleIPC(json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The module callback is removed before the manager is destroyed, and the field is set to
        // null so nothing later calls into it.
        if (null != modulesManagerInstance) {
            modulesManagerInstance.removeModuleCallback(modulesCallbackID);
            modulesManagerInstance.onDestroy();
            modulesManagerInstance = null;
        }

        if (Build.VERSION.SDK_INT >= 14) {
            if (null != mSensorManager && !GmSettings.IS_TURN_OFF_SENSOR) {
                mSensorManager.unregisterListener(mSensorEventListener);
            }
        }

        if (null != mBatteryReceiver) {
            unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
        }

        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("methodId", "onWebClose");
            SdkBase sdkBase = (SdkBase)SdkMgr.getInst();
            // The web-close listener is called in-process only when both an SdkBase and a listener
            // exist; otherwise onWebClose goes to handleIPC.
            if (null != sdkBase && null != GmBridge.sWebCloseListener) {
                NgLog.d(TAG, "sWebCloseListener.onWebClose()...");
                GmBridge.sWebCloseListener.onWebClose();
            } else {
                handleIPC(reqObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mWebView != null) {
            // Detaching the WebView from its parent before destroy, and nulling the static field,
            // leaves no view referring to a destroyed WebView.
            mContentView.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
            NgLog.d(TAG, "mWebView.destroy2");
        }

        mPagescrollXMap.clear();
        mPagescrollYMap.clear();

        super.onDestroy();
        // Cleared after super.onDestroy so getInstance stays valid for the whole teardown.
        sInstance = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While fullscreen video is showing the layout is left alone; otherwise margins are
        // recomputed, the matching bar is shown if bars are enabled, and the page is told
        // gmbridge_screen_changed with 2 for portrait and 1 for landscape.
        if (!mFullscreenVideoViewShowing) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                fitContentView();
                if (isShowNavigationBar) {
                    showTopNavigationBar();
                }
                jsCallback("2", "gmbridge_screen_changed");
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fitContentView();
                if (isShowNavigationBar) {
                    showRightNavigationBar();
                }
                jsCallback("1", "gmbridge_screen_changed");
            }
        }
        NgLog.d(TAG, "onConfigurationChanged, orientation = " + newConfig.orientation);
        //Hide the virtual key
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            decorView.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 30) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NgLog.d(TAG, "onWindowFocusChanged, hasFocus = " + hasFocus);
        //Hide the virtual key
        View decorView = getWindow().getDecorView();
        // Flags are reapplied only when focus returns, since dialogs and other windows can bring
        // the system bars back.
        if (hasFocus && Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            decorView.setSystemUiVisibility(View.GONE);
        } else if (hasFocus && Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 30) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView timers and media pause with the activity, and the page is told
        // gmbridge_enterbackground.
        if (null != mWebView) {
            mWebView.onPause();
            NgLog.d(TAG, "mWebView.onPause()");
            jsCallback("", "gmbridge_enterbackground");
            mOnPause = true;
        }
    }

    @Override
    protected void onResume() {
        // System keys are hidden before super.onResume, on every resume including the first.
        hideVirtualNavigationBar();
        super.onResume();
        if (null != mWebView) {
            if (mOnPause) {
                mWebView.onResume();
                NgLog.d(TAG, "mWebView.onResume()");
                jsCallback("", "gmbridge_onresume");
                mOnPause = false;
            }
        }
    }

    private boolean isApplicationAvilible(String appPackageName) {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // leaves packageInfo null and gives false.
            packageInfo = pm.getPackageInfo(appPackageName, 0);
        } catch (Exception e) {
        }
        return packageInfo != null ? true : false;
    }

    //call js function callback
    public void jsCallback(String message, String callback) {
        // Runs callback(message) only when the page defines callback; for example callback onInfo
        // with message ok evaluates typeof onInfo !== 'undefined' && onInfo('ok'). The message
        // goes inside single quotes as-is, so it must not contain a single quote or line break.
        // WebView calls must come from the UI thread.
        if (null == mWebView) {
            return;
        }
        String bridge = String.format("javascript:typeof %s !== 'undefined' && %s('%s')",callback, callback, message);
        NgLog.d(TAG, "call js  :  %s", bridge);

        //java call javascript method
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(bridge, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            mWebView.loadUrl(bridge);
        }
    }

    public void onJsCallback(final String identifier,final String respJSONString){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both arguments are escaped with JSONObject.quote, so any identifier or response
                // text arrives as two JavaScript string literals, for example
                // UniSDKNativeCallback("7", "{...}").
                evaluateJavascript("window.UniSDKNativeCallback", JSONObject.quote(identifier) + ", " + JSONObject.quote(respJSONString));
            }
        });
    }

    public void evaluateJavascript(String method, String params) {
        //java call javascript method
        NgLog.d(TAG, "evaluateJavascript method:" + method + ",params:" + params);
        if (TextUtils.isEmpty(method) || null == mWebView) {
            NgLog.e(TAG, "evaluateJavascript method nullor mWebView is null");
            return;
        }
        // params is inserted as raw script text between the parentheses, so callers must quote
        // strings themselves, as onJsCallback does; empty params produce a call with no arguments.
        String jscode = "javascript:" + method + "()";
        if (!TextUtils.isEmpty(params)) {
            jscode = "javascript:" + method + "(" + params + ")";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(jscode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //return bridge callback
                    NgLog.d(TAG, "value:" + value);
                }
            });
        } else {
            mWebView.loadUrl(jscode);
        }
    }

    public String getJScallback(String netease_methodId) {
        // Returns null for a method id never registered through the method-call URL.
        return neteaseMethodMaps.get(netease_methodId);
    }

    private void handleIPC(String json) {
        NgLog.d(TAG, "handleIPC...");
        // Forwards only when the WebView runs in a separate process mode
        // (GM_WEBVIEW_SINGLE_PROCESS non-zero) and the remote service has a callback; otherwise
        // the message is dropped. A RemoteException is logged and ignored.
        if (GmSettings.GM_WEBVIEW_SINGLE_PROCESS != 0) {
            if (null != GMRemoteService.callback) {
                try {
                    GMRemoteService.callback.call(json);
                } catch (RemoteException e) {
                    NgLog.e(TAG, "RemoteException >> " + e.getMessage());
                }
            }
        }
    }

    //listening Keyboard Status
    public interface KeyboardListener {
        /**
         * Called by GMActivityOnGlobalLayoutListener as the soft keyboard appears and disappears.
         */
        void up();
        void down();
    }

    /**
     * Static with a weak reference so the modules manager, which outlives the activity, does not
     * keep it in memory; the activity is looked up again on each callback.
     */
    static class modulesCallbackImp implements ModulesCallback{

        private WeakReference<GMWebviewActivity> activityWeakReference;


        modulesCallbackImp(GMWebviewActivity instance) {
            activityWeakReference = new WeakReference<>(instance);
        }

        @Override
        public void extendFuncCallback(String report, String target, String data) {
            // The data JSON carries result as comma-separated codes, where 0 counts as granted,
            // and the permissionName that was requested.
            NgLog.d(TAG, "Source: " + report);
            NgLog.d(TAG, "Target: " + target);
            NgLog.d(TAG, "permission extendFuncCallback: " + data);
            final GMWebviewActivity innerActivity = activityWeakReference.get();
            try {
                JSONObject jsonObject = new JSONObject(data);
                String result = jsonObject.optString("result");
                String permissionName = jsonObject.optString("permissionName");
                String[] permissionResults = result.split(",");
                // Storage: a first code of 0 downloads the long-pressed image from the static
                // imagePath and saves it on a new thread; a refusal only logs.
                if (permissionName.contains("android.permission.WRITE_EXTERNAL_STORAGE") || (permissionName.contains("android.permission.READ_MEDIA_IMAGES"))){
                    if ("0".equals(permissionResults[0])) {
                        NgLog.d(TAG, "request storage Permission success...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = BitmapUtil.getRemoteBitmap(imagePath);
                                innerActivity.save2Album(bitmap);
                            }
                        }).start();
                    } else {
                        NgLog.d(TAG, "request storage Permission fail...");
                    }
                } else {
                    // Camera: granted only when there is exactly one code and it is 0; otherwise a
                    // page-started pick answers its chooser with null so the page is not left
                    // waiting.
                    if (permissionName.contains("android.permission.CAMERA")) {
                        if (permissionResults.length == 1 && "0".equals(permissionResults[0])) {
                            NgLog.d(TAG, "request camera Permission success...");
                            innerActivity.capture();
                        } else {
                            NgLog.d(TAG, "request camera Permission fail...");
                            if (mPickImgByHtml) {
                                innerActivity.uploadResultMessage(null);
                            }
                        }
                    } else if (permissionName.contains("android.permission.RECORD_AUDIO")) {
                        // Record audio: the stored WebView request is granted for all its
                        // resources on the same exactly-one-0 rule and denied otherwise.
                        if (permissionResults.length == 1 && "0".equals(permissionResults[0])) {
                            NgLog.d(TAG, "request record_audio Permission success...");
                            if (mRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mRequest.grant(mRequest.getResources());
                                NgLog.d(TAG, "url origin: " + mRequest.getOrigin());
                                NgLog.d(TAG, "onPermissionRequest grant");
                            }
                        } else {
                            NgLog.d(TAG, "request record_audio Permission fail...");
                            if (mRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mRequest.deny();
                                NgLog.d(TAG, "url origin: " + mRequest.getOrigin());
                                NgLog.d(TAG, "onPermissionRequest deny");
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                // Unparsable callback data is logged and the pending action is neither completed
                // nor cancelled.
                e.printStackTrace();
            }
        }
    }

}
