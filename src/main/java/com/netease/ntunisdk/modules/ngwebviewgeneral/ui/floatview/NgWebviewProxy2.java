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
import com.netease.glide.RequestManager;
import com.netease.glide.request.target.CustomTarget;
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

public class NgWebviewProxy2 {
    private static final String TAG = "UniSDK NgWebviewProxy2";
    private static final long INTERVAL = 1000;
    private static NgWebviewProxy2 mProxy;
    private long lastExecutedTime = 0;
    public static final String ACTION_COPE2PASTEBOARD = "copyToPasteboard";
    public static final String ACTION_SAVEWEBIMAGE = "saveWebImage";
    public static final String ACTION_OPENBROWSER = "openBrowser";
    public static final String ACTION_CLOSEWEBVIEW = "closeWebView";
    public static final String ACTION_SURVEYSTATE = "surveyState";
    public static final String ACTION_SURVEYUSERACTION = "surveyUserAction";
    public static final String ACTION_NOTIFY_NATIVE = "ngwebview_notify_native";
    public static final String ACTION_DEBUG_JS_LOG = "debug_js_log";
    public static final String ACTION_EXECUTE_EXTEND_FUNC = "execute_extend_func";

    private Handler mainHandler;
    private Runnable loadOutJumpDialogRunnable;
    private UniWebView uniWv;
    private FrameLayout mUniWvRootView;
    private RelativeLayout mContentView;
    private FrameLayout gifLoadingLayout;

    private String callbackData;

    private FrameLayout mUniWvContainer;
    private LinearLayout mBlackBorderTop;
    private LinearLayout mBlackBorderRight;

    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;

    private RequestManager mGameActivityRequestManager;

    private Configuration gameOldConfig;
    private RelativeLayout qstLoadingView;
    private ProgressBar nativeProgressBar;

    private int mScreenWidth;
    private int mScreenHeight;

    private int mTargetSdkVersion = 0;

    private boolean isCloseBlackBorderOfMultiWindow = false;

    private CustomTarget<Drawable> mCustomTarget;

    private KeyboardUtil2 mKeyboardUtil2;

    private SdkBase sdkBase;
    private ModulesManager modulesManager;
    private String outJumpDialogRedirectUrl;
    OutJumpDialog outJumpDialog;
    SaveImageConfirmDialog saveImageConfirmDialog;

    public RequestPermissionCallBack RPCallBack;

    public interface KeyboardListener {
        void down();

        void up();
    }

    private NgwebviewProxy2Callback mNgwebviewProxy2Callback;

    private int rotation;

    private String outJumpDialogJsonStr;
    private JSONObject outJumpDialogReqShareData;

    private String mIdentifier;
    private String mImageURL;
    private RotateAnimation mRefreshRotateAnimation;
    private SensorManager mSensorManager;
    private WebViewConfig wvParams;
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

    private boolean isLandscapeDefaultSize = true;
    private boolean isPortraitDefaultSize = true;
    private final String brand = Build.BRAND;
    private boolean isHasUnisdk = true;
    private boolean isFistOpen = true;
    private String oldUrl = "";
    private boolean isReadyToRestore = false;
    public boolean isShowNavigationBar = true;
    private String imagePath = "";
    private int restoreWidth = 0;
    private int restoreHeight = 0;
    private int restoreX = 0;
    private int restoreY = 0;
    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;
    private boolean isRealFullScreen = false;
    private int updateLocationX = 0;
    private int updateLocationY = 0;
    private int updateSizeWidth = 0;
    private int updateSizeHeight = 0;
    private boolean isDraggableFullScreen = false;
    private boolean isSetFirstLandscapeDragSize = true;
    private boolean isSetFistPortraitDragSize = true;
    double navigationWidthRatio = 1.0;
    double navigationHeightRatio = 1.0;
    private ScaleAnimation shrinkAnimation = null;
    private ScaleAnimation growAnimation = null;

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
                setImmersiveLayout();
                webviewKeyboardStateChangeCallBack(false);
            } catch (Exception e) {
                NgWebviewLog.e( "UniSDK NgWebviewProxy2", "mKeyboardListener down() Exception: " + e.getMessage());
            }
        }
    };

}
