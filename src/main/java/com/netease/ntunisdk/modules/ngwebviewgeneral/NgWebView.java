/*
 * Works as a shared front end that opens a web page either as a floating view driven by
 * NgWebviewProxy2 or as a full activity. It then sends later commands to whichever one was opened:
 * close, show or hide, run JS, resize, load a new URL and call back into the page. The shared
 * state is a WebViewConfig field. openWebView fills in its URL, full-screen flag, cutout data and
 * extended user agent, and every later command reads its float-view and single-process flags to
 * pick a route. Activity mode uses either an in-process activity, reached through its static
 * instance, or a separate-process activity, reached by JSON messages over an IPC manager bound
 * when the page opens. The host's lifecycle callbacks are passed on to the proxy and the modules
 * manager, and onActivityResult clears the guard that allows only one activity-mode page at a
 * time.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.aidl.IPCWebViewManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivityEx;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;
import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.ntunisdk.util.cutout.SingleScreenFoldingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance keeps its own config, context, IPC manager and open guard. Callers should go
 * through getInst so that the open call and later commands see the same state; an instance made
 * with the public constructor shares none of it.
 */
public class NgWebView {
    private static final String TAG = "UniSDK NgWebView";
    /**
     * Goes into the user agent as the value after "ngwebview/" when openWebView builds the SDK
     * prefix.
     */
    private final String SDK_VERSION = "6.5";
    /**
     * Holds the last non-null context passed to openWebView, controlWebView, updateWebView,
     * loadNewUrl or onCreate. executeJSText and callbackToWeb have no context parameter, so they
     * rely on one of those calls having stored an Activity.
     */
    private Context mContext;
    /**
     * Read by every command to choose between the float-view, IPC and in-process routes. It is
     * null until setWebViewConfig or openWebView receives a non-null config, and the commands read
     * it without a null check, so one of those calls must come first.
     */
    private WebViewConfig mWebViewConfig;
    private WebViewCallback mWebViewCallback;
    /**
     * Passed to startActivityForResult when the activity page is launched. Together with the
     * result code below, it lets onActivityResult recognise the page's close report among other
     * results.
     */
    private static final int REQUEST_HAS_OPEN_CODE = 2099;
    private static final int RESULT_HAS_OPEN_CODE = 1099;
    /**
     * Refuses a second activity-mode open while one is showing. It is set in openWebView and
     * cleared only in onActivityResult, so the host must forward that callback or later activity
     * opens stay blocked.
     */
    private boolean isActivityHasOpen = false;
    /**
     * Copied into NgWebviewLog.isDebug at the start of each openWebView, so a change only affects
     * logging from the next open onward.
     */
    private boolean isDebug = false;
    /**
     * volatile so that a thread that sees a non-null reference in the lock-free first check of
     * getInst also sees a fully built object.
     */
    private static volatile NgWebView ngwebview;
    /**
     * Created and bound only when the separate-process activity is launched. Later commands take
     * the IPC route only when this is non-null and the config's single-process flag is false.
     */
    private IPCWebViewManager mIPCManager;



    private final String source = "NgWebView";
    private final String moduleName = "ngWebViewGeneral";

    public NgWebView() {
    }

    /**
     * 单例模式获取NgWebView对象
     *
     * @return NgWebView对象
     */
    public static NgWebView getInst() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from each creating an
        // instance.
        if (ngwebview == null) {
            synchronized (NgWebView.class) {
                if (ngwebview == null) {
                    ngwebview = new NgWebView();
                    return ngwebview;
                }
            }
        }
        return ngwebview;
    }

    /**
     * 是否开启debug日志模式
     *
     * @param isDebug true是打开debug模式，默认为false
     */
    public void setDebugMode(boolean isDebug) {
        // Only stored here. openWebView copies it into the logger, so setting it after an open has
        // no effect until the next open.
        this.isDebug = isDebug;
    }

    /**
     * ngwebview 配置项（json格式）
     * @param configJson json格式参数
     */
    public void setWebViewConfig(String configJson) {

        // A null string leaves any earlier config in place.
        if (configJson == null) {
            NgWebviewLog.e(TAG, "setWebViewConfig configJson is null ");
            return;
        }
        NgWebviewLog.d(TAG, "configJson: " + configJson);
        try {
            // The field is replaced with a fresh config before parsing, so keys missing from the
            // JSON take the optX defaults: empty string for strings, false for booleans and 0 for
            // ints. If the JSON text itself fails to parse, the field already holds this unfilled
            // config when the exception is thrown.
            mWebViewConfig = new WebViewConfig();
            JSONObject jsonObject = new JSONObject(configJson);
            mWebViewConfig.setAdditionalUserAgent(jsonObject.optString("additionalUserAgent"));
            mWebViewConfig.setCustomJS(jsonObject.optString("customJS"));
            mWebViewConfig.setInterceptSchemes(jsonObject.optString("interceptSchemes"));
            mWebViewConfig.setH5Padding(jsonObject.optString("h5Padding"));
            mWebViewConfig.setAnimationPath(jsonObject.optString("animationPath"));
            mWebViewConfig.setLoadingBackgroundPath(jsonObject.optString("loadingBackgroundPath"));
            mWebViewConfig.setFloating(jsonObject.optString("floating"));
            mWebViewConfig.setWebviewCtx(jsonObject.optString("webviewCtx"));
            mWebViewConfig.setScriptVersion(jsonObject.optString("scriptVersion"));
            mWebViewConfig.setShowGifLoading(jsonObject.optBoolean("isShowGifLoading"));
            // optDouble returns NaN for a missing or non-numeric key, so loadingScale becomes
            // Float.NaN when the key is absent.
            mWebViewConfig.setLoadingScale((float) jsonObject.optDouble("loadingScale"));
            mWebViewConfig.setX(jsonObject.optInt("x"));
            mWebViewConfig.setY(jsonObject.optInt("y"));
            mWebViewConfig.setWidth(jsonObject.optInt("width"));
            mWebViewConfig.setHeight(jsonObject.optInt("height"));
            mWebViewConfig.setFullScreen(jsonObject.optBoolean("isFullScreen"));
            mWebViewConfig.setNavigationBarVisible(jsonObject.optBoolean("navigationBarVisible"));
            mWebViewConfig.setEnableRtl(jsonObject.optBoolean("enableRTL"));
            mWebViewConfig.setCallBackWhenClickWebview(jsonObject.optBoolean("isCallBackWhenClickWebview"));
            mWebViewConfig.setOrientation(jsonObject.optInt("orientation"));
            mWebViewConfig.setAdaptiveNotch(jsonObject.optBoolean("isAdaptiveNotch"));
            mWebViewConfig.setAdsorbable(jsonObject.optBoolean("isAdsorbable"));
            mWebViewConfig.setShowFullScreenBtn(jsonObject.optBoolean("isShowFullScreenBtn"));
            mWebViewConfig.setDraggable(jsonObject.optBoolean("isDraggable"));
            mWebViewConfig.setCloseButtonVisible(jsonObject.optBoolean("closeButtonVisible"));
            mWebViewConfig.setCloseBtnOriginX(jsonObject.optInt("closeBtnOriginX"));
            mWebViewConfig.setCloseBtnOriginY(jsonObject.optInt("closeBtnOriginY"));
            mWebViewConfig.setCloseBtnOriginWidth(jsonObject.optInt("closeBtnOriginWidth"));
            mWebViewConfig.setCloseBtnOriginHeight(jsonObject.optInt("closeBtnOriginHeight"));
            mWebViewConfig.setBackgroundColor(jsonObject.optString("backgroundColor"));
            mWebViewConfig.setNavigationBarLayoutOption(jsonObject.optInt("navigationBarLayoutOption"));
            // Unlike the other booleans this defaults to true, so a page is a floating view unless
            // the JSON sets isFloatView to false.
            mWebViewConfig.setFloatView(jsonObject.optBoolean("isFloatView",true));
            mWebViewConfig.setCloseHorAndVerAdaptable(jsonObject.optBoolean("isCloseHorAndVerAdaptable"));
            mWebViewConfig.setShowCamera(jsonObject.optBoolean("isShowCamera"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * ngwebview 配置项（entity）
     *
     * @param webViewConfig NgWebview 层面的配置项
     */
    public void setWebViewConfig(WebViewConfig webViewConfig) {
        if (webViewConfig == null) {
            NgWebviewLog.e(TAG, "setWebViewConfig WebViewConfig is null ");
            return;
        }
        // Stores the caller's object itself. openWebView later writes the URL, full-screen flag,
        // cutout data and user agent into this same object, and the caller can see those changes.
        this.mWebViewConfig = webViewConfig;
    }

    /**
     * 获取webview 的回调对象
     *
     * @return WebViewCallback 回调
     */
    public WebViewCallback getWebViewCallback() {
        // Returns the stored callback, or null after logging an error when none has been set.
        WebViewCallback webViewCallback = this.mWebViewCallback;
        if (webViewCallback == null) { //如果webViewCallback是空
            NgWebviewLog.e(TAG, "getWebViewCallback webViewCallback is null ");
            webViewCallback = null;
        }
        return webViewCallback;
    }

    /**
     * 设置webview 的回调对象
     */
    public void setWebViewCallback(WebViewCallback webViewCallback) {
        if (webViewCallback == null) {
            NgWebviewLog.e(TAG, "setWebViewCallback webViewCallback is null ");
        }
        // Null is stored as well, which clears the callback. A floating proxy receives whatever
        // callback is held when openWebView runs, so set it before opening.
        this.mWebViewCallback = webViewCallback;

    }

    /**
     * @param context 上下文
     * @param paddingJson px值padding数据
     * @return 转换dip后的padding数据，            example:  input:  {0,100,0,0}
     */
    public static String paddingPx2dip(Context context, String paddingJson) {
        // density is the pixels-per-dip factor, for example 2.0 on a screen with 320 dpi.
        final float scale = context.getResources().getDisplayMetrics().density;
        //去掉多余的"{""}"
        String[] strings = paddingJson.substring(1, paddingJson.length() - 1).split(",");
        // Drops the first and last characters and splits the rest on commas, so the input must
        // look like "{a,b,c,d}" with numeric parts. Each value is divided by density, 0.5 is added
        // and the result is truncated, which rounds non-negative values half up. For example,
        // "{0,100,0,0}" at density 2.0 gives 100/2+0.5=50.5, truncated to 50, so the result is
        // "{0,50,0,0}". A non-numeric part, or the empty inside of "{}", makes Float.parseFloat
        // throw NumberFormatException.
        String str = "{";
        for (int i = 0; i < strings.length; i++) {
            // The last value closes the brace and every other value is followed by a comma, so the
            // output keeps the input's element count and order.
            if (i == strings.length - 1) {
                str = str + ((int) (Float.parseFloat(strings[i]) / scale + 0.5f)) + "}";
            } else {
                str = str + ((int) (Float.parseFloat(strings[i]) / scale + 0.5f)) + ",";
            }
        }
        NgWebviewLog.d(TAG, "paddingPx2dip res: " + str);
        return str;
    }


    /**
     * 是否是特殊机型（全面屏）
     *
     * @return boolean
     */
    private boolean handleSpecialModel() {
        // Returns true at once for one listed Build.MODEL value; otherwise it asks CutoutUtil
        // whether the screen has a cutout. It casts mContext to Activity, so it is only called
        // from openWebView after that check has passed.
        NgWebviewLog.d(TAG, "Build.MODEL: " + Build.MODEL);
        if ("MRR-W29".equals(Build.MODEL)) {
            return true;
        }
        return CutoutUtil.hasCutout((Activity) mContext);
    }


    /**
     * 获取网络类型
     *
     * @return String 网络类型
     */
    public static String getNetworkType() {
        // Builds the request {"methodId":"ntGetNetworktype"} and passes it through
        // ModulesManager.extendFunc. The returned string is placed after "NetType/" in the user
        // agent exactly as received.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", "ntGetNetworktype");
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "getNetworkType JSONException: " + e.getMessage());
        }
        return ModulesManager.getInst().extendFunc("ngWebViewGeneral", "deviceInfo", jsonObject.toString());
    }


    /**
     * 打开webview，并通过webviewConfig 进行初始化参数配置
     *
     * @param ctx        上下文，目前只支持activity
     * @param urlStr     页面地址，不能为空
     * @param configJSon 配置项（json格式）
     */
    public void openWebView(Context ctx, String urlStr, String configJSon) {
        // A new config is built on every call rather than reusing mWebViewConfig, so settings from
        // an earlier setWebViewConfig are not merged into this open.
        WebViewConfig tempConfig = new WebViewConfig();
        if (ctx != null) {
            mContext = ctx;
        }
        if (mContext instanceof Activity && mContext != null) {
            // An empty or null JSON string still opens the page, using a config with no fields
            // filled in.
            if (TextUtils.isEmpty(configJSon)) {
                NgWebviewLog.d(TAG, "openWebView() configJSon is null");
            } else {
                NgWebviewLog.d(TAG, "configJSon: " + configJSon);
                try {
                    JSONObject jsonObject = new JSONObject(configJSon);
                    tempConfig.setAdditionalUserAgent(jsonObject.optString("additionalUserAgent"));
                    tempConfig.setCustomJS(jsonObject.optString("customJS"));
                    tempConfig.setInterceptSchemes(jsonObject.optString("interceptSchemes"));
                    tempConfig.setH5Padding(jsonObject.optString("h5Padding"));
                    tempConfig.setAnimationPath(jsonObject.optString("animationPath"));
                    tempConfig.setLoadingBackgroundPath(jsonObject.optString("loadingBackgroundPath"));
                    tempConfig.setFloating(jsonObject.optString("floating"));
                    tempConfig.setWebviewCtx(jsonObject.optString("webviewCtx"));
                    tempConfig.setScriptVersion(jsonObject.optString("scriptVersion"));
                    tempConfig.setShowGifLoading(jsonObject.optBoolean("isShowGifLoading"));
                    tempConfig.setLoadingScale((float) jsonObject.optDouble("loadingScale"));
                    tempConfig.setX(jsonObject.optInt("x"));
                    tempConfig.setY(jsonObject.optInt("y"));
                    tempConfig.setWidth(jsonObject.optInt("width"));
                    tempConfig.setHeight(jsonObject.optInt("height"));
                    tempConfig.setFullScreen(jsonObject.optBoolean("isFullScreen"));
                    tempConfig.setNavigationBarVisible(jsonObject.optBoolean("navigationBarVisible"));
                    tempConfig.setEnableRtl(jsonObject.optBoolean("enableRTL"));
                    tempConfig.setCallBackWhenClickWebview(jsonObject.optBoolean("isCallBackWhenClickWebview"));
                    tempConfig.setOrientation(jsonObject.optInt("orientation"));
                    tempConfig.setAdaptiveNotch(jsonObject.optBoolean("isAdaptiveNotch"));
                    tempConfig.setAdsorbable(jsonObject.optBoolean("isAdsorbable"));
                    tempConfig.setShowFullScreenBtn(jsonObject.optBoolean("isShowFullScreenBtn"));
                    tempConfig.setDraggable(jsonObject.optBoolean("isDraggable"));
                    tempConfig.setCloseButtonVisible(jsonObject.optBoolean("closeButtonVisible"));
                    tempConfig.setCloseBtnOriginX(jsonObject.optInt("closeBtnOriginX"));
                    tempConfig.setCloseBtnOriginY(jsonObject.optInt("closeBtnOriginY"));
                    tempConfig.setCloseBtnOriginWidth(jsonObject.optInt("closeBtnOriginWidth"));
                    tempConfig.setCloseBtnOriginHeight(jsonObject.optInt("closeBtnOriginHeight"));
                    tempConfig.setBackgroundColor(jsonObject.optString("backgroundColor"));
                    tempConfig.setNavigationBarLayoutOption(jsonObject.optInt("navigationBarLayoutOption"));
                    tempConfig.setFloatView(jsonObject.optBoolean("isFloatView",true));
                    tempConfig.setCloseHorAndVerAdaptable(jsonObject.optBoolean("isCloseHorAndVerAdaptable"));
                    tempConfig.setShowCamera(jsonObject.optBoolean("isShowCamera"));
                } catch (JSONException e) {
                    // Only the JSONObject constructor can throw here, because the optX getters do
                    // not. Invalid JSON therefore leaves tempConfig unfilled, and the page still
                    // opens with it.
                    NgWebviewLog.e(TAG, "openWebView JSONException: " + e.getMessage());
                }
            }
            // Passes the stored Activity, not ctx, so a null ctx reuses the context from an
            // earlier call. The overload then makes tempConfig the shared config.
            openWebView(mContext, urlStr, tempConfig);
        } else {
            NgWebviewLog.e(TAG, "openWebView context no instanceof Activity or is null");
        }


    }

    /**
     * 打开webview，并通过webviewConfig 进行初始化参数配置
     *
     * @param ctx    上下文，目前只支持activity
     * @param urlStr 页面地址，不能为空
     * @param config WebViewConfig
     */
    public void openWebView(Context ctx, String urlStr, WebViewConfig config) {
        // Applies the debug flag before any logging in the open path.
        NgWebviewLog.isDebug = isDebug;
        // A null config keeps the previously stored config, which the rest of the method then
        // changes.
        if (config != null) {
            NgWebviewLog.d(TAG, "openWebView config: " + config.toString());
            mWebViewConfig = config;
            // Every open through this path marks the config as an independent webview and resets
            // the delete-camera flag to false, whatever the caller set.
            mWebViewConfig.setIndependentWebview(true);
            mWebViewConfig.setDeleteCamera(false);
        }

        if (ctx != null) {
            mContext = ctx;
        }

        if (mContext instanceof Activity && mContext != null) {
            // Built with the callback held now, before the route is known. It is only used if the
            // runnable below takes the float-view branch.
            NgWebviewProxy2 ngWebviewProxy2 = new NgWebviewProxy2(mContext, mWebViewCallback);

            //可拖动时强制使用悬浮窗口模式
            if (mWebViewConfig.isDraggable()) {
                // A draggable page is always shown as a floating view. This also means it skips
                // the single-activity guard further down.
                mWebViewConfig.setFloatView(true);
            }

            /*初始化刘海屏工具并记录刘海屏信息*/
            CutoutUtil.initUtil((Activity) mContext, new SingleScreenFoldingUtil.OnInitFinishLister() {
                // needRecreate is ignored, and the cutout values are read right after initUtil
                // returns.
                @Override
                public void onFinish(boolean needRecreate) {}
            });
            // getCutoutWidthHeight is read as a two-element array: index 0 goes to the cutout
            // width and index 1 to the cutout height.
            mWebViewConfig.setHasCutout(CutoutUtil.hasCutout((Activity) mContext));
            mWebViewConfig.setCutoutHeight(CutoutUtil.getCutoutWidthHeight((Activity) mContext)[1]);
            mWebViewConfig.setCutoutWidth(CutoutUtil.getCutoutWidthHeight((Activity) mContext)[0]);

            // This check comes after the cutout fields are written, so an empty URL still updates
            // the config but opens nothing.
            if (TextUtils.isEmpty(urlStr)) {
                NgWebviewLog.e(TAG, "URLString is empty");
                return;
            }

            // Only activity mode is limited to one page. Float-view opens pass through without
            // touching the guard.
            if (!mWebViewConfig.isFloatView()) {
                if (isActivityHasOpen) {
                    NgWebviewLog.i(TAG, "activity ngwebview is already open, please close it first and then open it");
                    return;
                }
                // Set before the launch is posted, so a second call made right away is refused
                // even before the activity starts.
                isActivityHasOpen = true;
            }

            mWebViewConfig.setUrl(urlStr);

            // A size is used only when both sides are positive. For example, width 800 and height
            // 600 give a windowed page, while width 800 and height 0, or JSON without these keys
            // (both 0), give full screen.
            if (mWebViewConfig.getWidth() > 0 && mWebViewConfig.getHeight() > 0) {
                mWebViewConfig.setFullScreen(false);
            } else {
                mWebViewConfig.setFullScreen(true);
            }

            //启用手机返回键处理
            mWebViewConfig.setSupportBackKey(true);

            //问卷页面标记
            if (urlStr.contains("survey.host-a.example") || urlStr.contains("survey.host-b.example") || urlStr.contains("survey.host-c.example")
                    || urlStr.contains("research.host-a.example") || urlStr.contains("research.host-c.example") || urlStr.contains("survey-game.host-a.example")
                    || urlStr.contains("research-game.host-a.example") || urlStr.contains("research-game.host-c.example")) {
                // The page is flagged as a survey when the URL contains any of the listed host
                // strings anywhere, including in a path or query, because this is a substring
                // check.
                mWebViewConfig.setSurvey(true);
            }

            // May be null for a config built in code; configs parsed from JSON hold at least an
            // empty string.
            String tempUserAgent = mWebViewConfig.getAdditionalUserAgent();

            //SDK标识
            if (tempUserAgent == null || !tempUserAgent.contains("Unisdk/2.1")) {
                // Adds the SDK prefix with network type, OS level, ngwebview version and package
                // name in front of the caller's own user agent text. For example, "myapp/1"
                // becomes the prefix tokens followed by " myapp/1". The marker check stops the
                // prefix being added again when the same config object is opened a second time,
                // since the result is written back below.
                tempUserAgent = " Unisdk/2.1 NetType/" + getNetworkType() + " os/android" + Build.VERSION.SDK_INT + " ngwebview/" + SDK_VERSION + " package_name/" + mContext.getPackageName() + " " + tempUserAgent;
            }

            // The padding token is added only for full-screen pages that have a padding string,
            // and only on the listed model or on a cutout device. Because of short-circuit
            // evaluation, the cutout query runs only when the first two conditions hold.
            if (!TextUtils.isEmpty(mWebViewConfig.getH5Padding()) && mWebViewConfig.isFullScreen() && handleSpecialModel()) {
                if (tempUserAgent.contains("uni_padding")) {
                    // Splits on spaces to find any existing uni_padding token and replaces it with
                    // a freshly converted value. This way a reopened config carries one current
                    // token instead of a growing list.
                    String[] ua = tempUserAgent.split(" ");
                    for (String str : ua) {
                        if (str.contains("uni_padding")) {
                            // String.replace swaps every occurrence of the old token text, not
                            // just the first.
                            tempUserAgent = tempUserAgent.replace(str, "uni_padding/" + paddingPx2dip(mContext, mWebViewConfig.getH5Padding()));
                        }
                    }
                } else {
                    //h5也需要进行适配，只会在有刘海屏生效
                    tempUserAgent = tempUserAgent + " uni_padding/" + paddingPx2dip(mContext, mWebViewConfig.getH5Padding());
                }
            }
            // Writing the result back means the config now carries the prefix and padding, which
            // is what the marker check above relies on when the config is reused.
            mWebViewConfig.setAdditionalUserAgent(tempUserAgent);
            NgWebviewLog.d(TAG, "Preparing to start ngwebview ———— webviewParams: " + mWebViewConfig.toString());
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The float or activity route is decided here on the UI thread from the shared
                    // config, after all the changes made above.
                    if (mWebViewConfig.isFloatView()) {
                        ngWebviewProxy2.openWebView(mWebViewConfig);
                    } else {
                        Intent intent;
                        // When the single-process flag is false, the Ex activity is launched and
                        // an IPC manager is bound. Later commands then find a non-null manager and
                        // send JSON messages instead of calling the in-process activity. When the
                        // flag is true, NgWebviewActivity is used and no manager is created.
                        if (!mWebViewConfig.isSingleProcess()) {
                            NgWebviewLog.d(TAG, "isSingleProcess mode");
                            intent = new Intent(mContext, NgWebviewActivityEx.class);
                            // Each launch of this kind creates and binds a new manager, replacing
                            // the earlier reference.
                            mIPCManager = new IPCWebViewManager();
							mIPCManager.bindService(mContext);
                        } else {
                            NgWebviewLog.d(TAG, "default mode");
                            intent = new Intent(mContext, NgWebviewActivity.class);
                        }
                        // The config travels as an intent extra, and the activity is started for a
                        // result with REQUEST_HAS_OPEN_CODE so that onActivityResult can clear the
                        // open guard.
                        intent.putExtra("webviewParams", mWebViewConfig);
                        ((Activity) mContext).startActivityForResult(intent, REQUEST_HAS_OPEN_CODE);
                    }
                }
            });
        } else {
            NgWebviewLog.e(TAG, "openWebView context no instanceof Activity or is null");
        }
    }

    /**
     * 打开管理后台页面，未设置导航栏时默认显示导航栏
     *
     * @param ctx    上下文，目前只支持activity
     * @param urlStr 页面地址，不能为空
     * @param config WebViewConfig
     */
    public void openGMPage(Context ctx, String urlStr, WebViewConfig config){
        // A null config aborts the call without opening anything or falling back to the stored
        // config.
        if (config == null){
            NgWebviewLog.e(TAG, "openGMPage() config is null...");
            return;
        }
        if (ctx != null && ctx instanceof Activity) {

            // Marks the page for the GM bridge. Unless the caller explicitly set navigation bar
            // visibility, this also makes the bar visible, so an explicit false is kept.
            config.setGmbridge(true);

            if (!config.isHasSetNavigationBarVisible()){
                config.setNavigationBarVisible(true);
            }

            // Goes through the full open path, which still applies the draggable, full-screen,
            // user agent and single-activity rules to this config.
            openWebView(ctx, urlStr, config);
        } else {
            NgWebviewLog.e(TAG, "openGMPage context no instanceof Activity or is null");
        }
    }


    /**
     * 关闭webView
     *
     * @param ctx 上下文，目前只支持activity
     */
    public void closeWebView(Context ctx) {
        // The route depends on the stored config. Float views are closed through the proxy
        // singleton, which does nothing when no proxy exists or it is not on screen;
        // "standaloneSDK" is passed as the close source.
        if (mWebViewConfig.isFloatView()) {
            NgWebviewLog.d(TAG, "NGWebViewClose sameProcess,but it is floatView");
            NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
            if (ngWebviewProxy2 == null) {
                NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                return;
            }
            if (ngWebviewProxy2.isNoDisplayedScreen()) {
                NgWebviewLog.e(TAG, "floatView no displayed on screen");
                return;
            }
            ngWebviewProxy2.closeWebview("standaloneSDK");
        } else {
            // A bound IPC manager with the single-process flag false means the page lives in the
            // other process, so only the message {"methodId":"NGWebViewClose"} is sent.
            if (null != mIPCManager && !mWebViewConfig.isSingleProcess()) {
                NgWebviewLog.d(TAG, "NGWebViewClose otherProcess,but it is activity");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("methodId", "NGWebViewClose");
                    mIPCManager.send(jsonObject.toString());
                } catch (JSONException e) {
                    NgWebviewLog.e(TAG, "closeWebView JSONException: " + e.getMessage());
                }
            } else {
                NgWebviewLog.d(TAG, "NGWebViewClose sameProcess,but it is activity");
                // In-process activity mode relies on the activity's static instance; when none is
                // showing, nothing happens.
                NgWebviewActivity activity = NgWebviewActivity.getInstance();
                if (activity == null) {
                    NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                    return;
                }
                activity.closeWebview("ntExtendFunc");
            }
        }

    }

    /**
     * 操控 webView 隐藏或者显示（仅针对悬浮窗）
     *
     * @param ctx    上下文，目前只支持activity
     * @param action "hidden" 或者 "show"
     */
    public void controlWebView(Context ctx, String action) {
        // Takes the proxy instance at call time, not when the runnable later runs on the UI
        // thread.
        NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
        if (ctx != null) {
            mContext = ctx;
        }
        if (mContext instanceof Activity && mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebViewConfig.isFloatView()) {
                        NgWebviewLog.d(TAG, "floatView NGWebViewControl");
                        if (ngWebviewProxy2 == null) {
                            NgWebviewLog.d(TAG, "ngWebviewProxy2 is null");
                            return;
                        }
                        // Any action other than exactly "hidden" or "show" does nothing.
                        // Activity-mode pages only log, because hiding is implemented only for
                        // floating views.
                        if ("hidden".equals(action)) {
                            ngWebviewProxy2.hideFloatView();
                        } else if ("show".equals(action)) {
                            ngWebviewProxy2.showFloatView();
                        }
                    } else {
                        NgWebviewLog.d(TAG, "only float view support hidden or show");
                    }
                }
            });
        } else {
            NgWebviewLog.e(TAG, "controlWebView context no instanceof Activity or is null");
        }
    }

    /**
     * 执行JS 语句
     *
     * @param jsText JS 语句
     */
    public void executeJSText(final String jsText) {
        // Uses the stored context because there is no context parameter, so an earlier call must
        // have stored an Activity.
        if (mContext == null || (!(mContext instanceof Activity))) {
            NgWebviewLog.e(TAG, "executeJSText context no instanceof Activity or is null");
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same three routes as closeWebView: the floating proxy if it is on
                // screen, an IPC message if a manager is bound and the single-process flag is
                // false, or else the in-process activity instance.
                if (mWebViewConfig.isFloatView()) {
                    NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
                    if (ngWebviewProxy2 == null) {
                        NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                        return;
                    }
                    if (ngWebviewProxy2.isNoDisplayedScreen()) {
                        NgWebviewLog.e(TAG, "floatView no displayed on screen");
                        return;
                    }
                    ngWebviewProxy2.onExecuteJsText(jsText);
                } else {
                    if (null != mIPCManager && !mWebViewConfig.isSingleProcess()) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The other process receives
                            // {"methodId":"NGWebViewExecuteJSText","JSText":jsText}, with the
                            // script passed unchanged.
                            jsonObject.put("methodId", "NGWebViewExecuteJSText");
                            jsonObject.put("JSText", jsText);
                            mIPCManager.send(jsonObject.toString());
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        NgWebviewActivity activity = NgWebviewActivity.getInstance();
                        if (activity == null) {
                            NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                            return;
                        }
                        activity.onExecuteJsText(jsText);
                    }
                }
            }
        });
    }


    /**
     * 更新webView的位置和大小
     *
     * @param location 位置
     * @param size     大小
     */
    public void updateWebView(Context ctx, String location, String size) {
        if (ctx != null) {
            mContext = ctx;
        }
        if (mContext instanceof Activity && mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // location and size are passed on as strings without being parsed here; the
                    // receiving view decides their format.
                    if (mWebViewConfig.isFloatView()) {
                        NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
                        if (ngWebviewProxy2 == null) {
                            NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                            return;
                        }
                        ngWebviewProxy2.updateSizeAndLocation(location, size);
                    } else {
                        if (null != mIPCManager && !mWebViewConfig.isSingleProcess()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The IPC message carries the keys "location" and "size" beside
                                // the method id.
                                jsonObject.put("methodId", "NGWebViewUpdateSizeAndLocation");
                                jsonObject.put("location", location);
                                jsonObject.put("size", size);
                                mIPCManager.send(jsonObject.toString());
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        } else {
                            NgWebviewActivity activity = NgWebviewActivity.getInstance();
                            if (activity == null) {
                                NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                                return;
                            }
                            activity.updateSizeAndLocation(location, size);
                        }
                    }
                }
            });
        } else {
            NgWebviewLog.e(TAG, "updateWebView context no instanceof Activity or is null");
        }
    }

    /**
     * 开启一个新的 Url（重新加载）
     *
     * @param ctx    上下文，目前只支持activity
     * @param newUrl 新的url界面
     */
    public void loadNewUrl(Context ctx, final String newUrl) {
        NgWebviewLog.d(TAG, "loadNewUrl...");
        // A null ctx reuses the stored context; a non-null ctx also becomes the context for later
        // commands.
        if (ctx != null) {
            mContext = ctx;
        }
        if (mContext instanceof Activity && mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebViewConfig.isFloatView()) {
                        NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
                        if (ngWebviewProxy2 == null) {
                            NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                            return;
                        }
                        if (ngWebviewProxy2.isNoDisplayedScreen()) {
                            NgWebviewLog.e(TAG, "floatView no displayed on screen");
                            return;
                        }
                        ngWebviewProxy2.onLoadNewUrl(newUrl);
                    } else {
                        if (null != mIPCManager && !mWebViewConfig.isSingleProcess()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The IPC message carries the new address under the key "url".
                                jsonObject.put("methodId", "NGWebViewLoadNewUrl");
                                jsonObject.put("url", newUrl);
                                mIPCManager.send(jsonObject.toString());
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        } else {
                            NgWebviewActivity activity = NgWebviewActivity.getInstance();
                            if (activity == null) {
                                NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                                return;
                            }
                            activity.onLoadNewUrl(newUrl);
                        }
                    }
                }
            });
        } else {
            NgWebviewLog.e(TAG, "openWebView context no instanceof Activity or is null");
        }
    }

    /**
     * 原生 webView 回调 JS 的方法
     *
     * @param cbId  callback ID
     * @param extra 自定义参数
     */
    public void callbackToWeb(final String cbId, final String extra) {
        // Both the callback id and extra must be non-empty. extra must be the text of a JSON
        // object, because it is parsed as one before methodId and callback_id are added.
        if (TextUtils.isEmpty(cbId) || TextUtils.isEmpty(extra)) {
            NgWebviewLog.e(TAG, "callbackToWeb cbId or extra is null");
            return;
        }
        if (mContext == null || (!(mContext instanceof Activity))) {
            NgWebviewLog.e(TAG, "callbackToWeb context no instanceof Activity or is null");
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // For example, extra {"code":0} with cbId "7" becomes an object holding code
                    // 0, methodId "NGWebViewCallbackToWeb" and callback_id "7". Keys of the same
                    // name in extra are overwritten.
                    JSONObject jsonObject = new JSONObject(extra);
                    jsonObject.put("methodId", "NGWebViewCallbackToWeb");
                    jsonObject.put("callback_id", cbId);
                    if (mWebViewConfig.isFloatView()) {
                        NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
                        if (ngWebviewProxy2 == null) {
                            NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                            return;
                        }
                        if (ngWebviewProxy2.isNoDisplayedScreen()) {
                            NgWebviewLog.e(TAG, "floatView no displayed on screen");
                            return;
                        }
                        // The float-view and in-process routes receive the id and the enriched
                        // JSON separately. The IPC route sends only the JSON, which already
                        // includes callback_id.
                        ngWebviewProxy2.onJsCallback(cbId, jsonObject.toString());
                    } else {
                        if (null != mIPCManager && !mWebViewConfig.isSingleProcess()) {
                            mIPCManager.send(jsonObject.toString());
                        } else {
                            NgWebviewActivity activity = NgWebviewActivity.getInstance();
                            if (activity == null) {
                                NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                                return;
                            }
                            activity.onJsCallback(cbId, jsonObject.toString());
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

    }

    /**
     * 代码透传
     * 
     * @see Activity#onConfigurationChanged(Configuration)
     */
    public void onConfigurationChanged(Configuration newConfig) {
        NgWebviewLog.d(TAG, "onConfigurationChanged...");
        // Passed on to the floating proxy when one exists, then to the modules manager.
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onConfigurationChanged(newConfig);
        }
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onConfigurationChanged(newConfig);
        }
    }

    /**
     * 代码透传
     * 
     * @see Activity#onCreate(Bundle savedInstanceState)
     */
    public void onCreate(Context ctx, Bundle savedInstanceState) {
        NgWebviewLog.d(TAG, "onCreate...");
        // This is the only place in this class that calls ModulesManager.init. It runs before the
        // saved state is passed on, and it uses ctx even when ctx is null and mContext keeps its
        // older value.
        if (ctx != null) {
            mContext = ctx;
        }
        ModulesManager.getInst().init(ctx);
        ModulesManager.getInst().onCreate(savedInstanceState);
    }

    /**
     * 代码透传
     * 
     * @see Activity#onResume()
     */
    public void onResume() {
        NgWebviewLog.d(TAG, "onResume...");
        // Resume and stop are passed to both the floating proxy and the modules manager.
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onResume();
        }
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onResume();
        }
    }

    /**
     * 代码透传
     * 
     * @see Activity#onStop()
     */
    public void onStop() {
        NgWebviewLog.d(TAG, "onStop...");
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onStop();
        }
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onStop();
        }
    }

    /**
     * 代码透传
     *
     * @see Activity#onActivityResult(int, int, Intent)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NgWebviewLog.d(TAG, "onActivityResult...");
        NgWebviewLog.d(TAG, "requestCode: " + requestCode);
        NgWebviewLog.d(TAG, "resultCode: " + resultCode);
        // The incoming values are only logged, then the result is passed to the proxy and the
        // modules manager whatever its request code.
        if (data != null)
            NgWebviewLog.d(TAG, "data: " + data);
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onActivityResult(requestCode, resultCode, data);
        }
        // Only the pair REQUEST_HAS_OPEN_CODE and RESULT_HAS_OPEN_CODE affects the open guard.
        if (requestCode == REQUEST_HAS_OPEN_CODE && resultCode == RESULT_HAS_OPEN_CODE) {
            if (data != null) {
                // closeWebviewSuccess true, or a missing extra, which defaults to true, clears the
                // guard. An explicit false keeps it set, so the next activity-mode open is still
                // refused. With no data intent the guard is left unchanged.
                isActivityHasOpen = !data.getBooleanExtra("closeWebviewSuccess", true);
            }
            NgWebviewLog.d(TAG, "isActivityHasOpen: " + isActivityHasOpen);
        }
    }

    /**
     * 代码透传
     * 
     * @see Activity#onBackPressed()
     */
    public void onBackPressed() {
        NgWebviewLog.d(TAG, "onBackPressed...");
        // Back presses go to the proxy first, then to the modules manager.
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onBackPressed();
        }
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onBackPressed();
        }
    }

    /**
     * 代码透传
     * 
     * @see Activity#onMultiWindowModeChanged(boolean isInMultiWindowMode)
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        NgWebviewLog.d(TAG, "onMultiWindowModeChanged...");
        // Instead of a direct lifecycle call, the change is wrapped as
        // {"methodId":"handleOnMultiWindowModeChanged","isInMultiWindowMode":<bool>} and sent
        // through extendFunc. The floating proxy is not told about it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", "handleOnMultiWindowModeChanged");
            jsonObject.put("isInMultiWindowMode", isInMultiWindowMode);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().extendFunc("NgWebView", "ngWebViewGeneral", jsonObject.toString());
        }
    }

    /**
     * 代码透传
     * 
     * @see Activity#onWindowFocusChanged(boolean hasFocus)
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        NgWebviewLog.d(TAG, "onWindowFocusChanged...");
        // Focus changes go only to the modules manager, not to the floating proxy.
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * 代码透传
     * 
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed on unchanged to the modules manager only; the entry is
        // logged at error level.
        NgWebviewLog.e(TAG, "onRequestPermissionsResult...");
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 代码透传
     * 
     * @see Activity#onStart()
     */
    public void onStart() {
        NgWebviewLog.d(TAG, "onStart...");
        // Start, pause and restart are passed only to the modules manager; the proxy is not
        // notified of them.
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onStart();
        }
    }

    /**
     * 代码透传
     * 
     * @see Activity#onPause()
     */
    public void onPause() {
        NgWebviewLog.d(TAG, "onPause...");
        // Pause is passed to the modules manager only, so the floating proxy receives no pause
        // here.
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onPause();
        }
    }

    /**
     * 代码透传
     * 
     * @see Activity#onRestart()
     */
    public void onRestart() {
        NgWebviewLog.d(TAG, "onRestart...");
        // Restart reaches the modules manager only.
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onRestart();
        }
    }


}
