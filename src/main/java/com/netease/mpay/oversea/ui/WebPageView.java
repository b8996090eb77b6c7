/*
 * Runs an in-app web page and acts as the listener for its WebViewEx. createView inflates a layout
 * holding the WebViewEx and an optional title bar, registers this object as its listener and hides
 * the content. startLoad then clears cookies and loads the URL given to setUrl. Page events update
 * the progress bar, the title and the back and close buttons, whose visibility depends on whether
 * the current page is the first one that finished loading. Script-bridge requests become dialogs,
 * toasts, clipboard copies, image saves or LoginCallback calls, and replies go back to the page as
 * loaded javascript: URLs.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.AlerterType;
import com.netease.mpay.oversea.ClipboardUtils;
import com.netease.mpay.oversea.CommonUtils;
import com.netease.mpay.oversea.CustomClickListener;
import com.netease.mpay.oversea.ErrorCodes;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.ImageUploadTask;
import com.netease.mpay.oversea.LoginQuest;
import com.netease.mpay.oversea.LoginUser;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.MediaSaver;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.TransferImageRenderer;
import com.netease.mpay.oversea.UiUtils;
import com.netease.mpay.oversea.web.Config;
import com.netease.mpay.oversea.web.WebViewEx;
import com.netease.mpay.oversea.web.WebViewExListener;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;

public class WebPageView implements WebViewExListener {

    /**
     * Receiver for page outcomes; every call site first checks that a callback is set, so leaving
     * it unset silently drops events.
     */
    public interface LoginCallback {

        void onClose();

        void onError(int errCode, AlertInfo errInfo);

        void onVerify(String data);

        void onPNLogin(String data);

        void onSetSpwd(String data);

        void onUserLogin(String data, AccountInfo3 accountInfo);

        void postMsgToNative(String data);
    }

    public WebPageView(Activity activity) {
        this(activity, true, true);
    }

    public WebPageView(Activity activity, boolean allowJsBridge) {
        this(activity, true, allowJsBridge);
    }
    /**
     * showBackOnFirstPage keeps the back button visible even on the first page; allowJsBridge is
     * passed into the WebView Config during createView.
     */
    public WebPageView(Activity activity, boolean showBackOnFirstPage, boolean allowJsBridge) {
        mActivity = activity;

        mShowBackOnFirstPage = showBackOnFirstPage;
        this.allowJsBridge = allowJsBridge;
    }

    protected WebViewEx mWebView;

    protected ProgressBar mProgressBar;

    protected TextView mTitleView;

    /**
     * Last progress value handled; onPageStarted resets it to 0 so repeated values are skipped.
     */
    private int             progress = 0;

    public WebPageView setCallback(LoginCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * The layout must contain a WebViewEx with the webview id, because it is used without a null
     * check. The title, back, refresh and close views are optional. The current login is read here
     * and later supplies the token, account name and minor-limit flag.
     */
    public View createView(int resId,ViewGroup parent) {
        ServiceFactory accountRepository = new ServiceFactory(mActivity, SdkContext.getInstance().getGameId());
        mUser = accountRepository.getLoginService().getCurrentLogin();
        mContentView = mActivity.getLayoutInflater().inflate(resId, parent,false);
        // setLayoutDirection exists only from API 17, so right-to-left layout is applied only
        // there.
        if (SdkContext.getSettings().isRtlOrForced() && Build.VERSION.SDK_INT >= 17) {
            mContentView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.netease_mpay_oversea__loading);
        mTitleBar = mContentView.findViewById(R.id.netease_mpay_oversea__web_title_bar);

        mTitleView = (TextView) mContentView.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        if (mTitleView != null) {
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mTitleView.setText("");
        }
        
        mBackButton = (ImageView) mContentView.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        if(mBackButton!=null){
            mBackButton.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View view) {
                    // Navigating back within the page takes priority; only when that is refused is
                    // the first page forgotten and the close callback fired.
                    if (WebPageView.this.goBackIfPossible()) {
                        return;
                    }
                    view.setVisibility(mShowBackOnFirstPage ? View.VISIBLE : View.GONE);
                    mFirstPage = null;

                    notifyClose();
                }
            });
            mBackButton.setVisibility(mShowBackOnFirstPage ? View.VISIBLE : View.GONE);
        }

        final ImageView refresh = (ImageView) mContentView.findViewById(R.id.netease_mpay_oversea__title_bar_refresh);
        if (refresh != null) {
            refresh.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View view) {
                    reload();
                }
            });
        }

        mCloseButton = (ImageView) mContentView.findViewById(R.id.netease_mpay_oversea__title_bar_close);
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View view) {
                    notifyClose();
                }
            });
        }

        mWebView = (WebViewEx) mContentView.findViewById(R.id.netease_mpay_oversea__webview);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);

        boolean landScape = mActivity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        // The Config bundles the orientation flag, a fixed version string, the debug setting and
        // allowJsBridge; the policy notices are passed along and this object receives the WebView
        // events.
        mWebView.registered(mActivity, ResourceUtil.getAssets(), new Config(landScape, "a3.9.0", SdkContext.getInstance().isDebugSet(), allowJsBridge), SdkContext.getPolicy().getNotices(), this);
        mWebView.requestFocus();
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Content stays hidden until startLoad or showProgress changes it.
        mContentView.setVisibility(View.GONE);
        return mContentView;
    }

    /**
     * Hides the page but keeps its space, and shows the spinner; the login and error paths use it
     * to cover the page.
     */
    public void showProgress() {
        if (mContentView != null) {
            mContentView.setVisibility(View.INVISIBLE);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Returns true only when history allows going back and the current URL is known and differs
     * from mFirstPage. For example, on the first page it returns false even when history exists,
     * so the back button closes instead.
     */
    public boolean goBackIfPossible() {
        UiUtils.hideKeyboard(mActivity);
        if (mWebView == null || !mWebView.canGoBack()) {
            return false;
        }
        String url = mWebView.getUrl();
        Logger3.logDebug("url:"+url+", mFirstPage:"+mFirstPage);
        if (url != null && mFirstPage != null && !url.equals(mFirstPage)) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public void requestWebFocus() {
        if (mWebView == null) {
            return;
        }
        if (!mWebView.hasFocus() && mWebView.hasFocusable()) {
            mWebView.requestFocus();
        }
    }

    /**
     * setUrl must be called first. Cookies are cleared before every load, so each load starts
     * without cookies from earlier pages.
     */
    public void startLoad() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        clearCookies();
        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
        }
        if (mWebView != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    public boolean allowJsBridge;

    protected WebPageView.LoginCallback mCallback;

    private Activity mActivity;

    private boolean mShowBackOnFirstPage;

    protected View    mContentView;
    private View    mTitleBar;

    private ImageView mBackButton;
    private ImageView mCloseButton;

    private String             mUrl;
    /**
     * URL of the first page that finished loading; it decides the back and close button states and
     * is cleared when the back button closes the view.
     */
    private String             mFirstPage;

    public void setUrl(String url) {
        mUrl = url;
    }

    public void closeWindow() {
        if (mCallback != null) {
            mCallback.onClose();
        }
    }

    public void onError(int errCode, String errMsg) {
        Logger3.logDebug("onError:\ncode:" + errCode + "\nextraStr:" + errMsg);
        // An empty message is replaced with the generic login error string.
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = ResourceUtil.getString(mActivity, R.string.netease_mpay_oversea__user_center_login_error);
        }
        // Code 100 also logs the current user out before the error is reported.
        if (errCode == 100) {
            new ServiceFactory(mActivity, SdkContext.getInstance().getGameId()).getLoginService().logout();
        }
        AlertInfo errorInfo = new AlertInfo(ErrorCodes.toErrorCode(errCode), errMsg);
        if (mContentView != null) {
            mContentView.setVisibility(View.INVISIBLE);
        }
        if (mCallback != null) {
            mCallback.onError(errCode, errorInfo);
        }
    }

    public void onPNLogin(String data) {
        if (mCallback != null) {
            mCallback.onPNLogin(data);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Progress is reset so the first report of the new page is not skipped. On API 27+ the
        // WebView draws in software while loading and switches back to hardware when the page
        // finishes.
        progress = 0;
        useSoftwareLayer();
    }

    public void onPageFinished(WebView view, String url) {
        useHardwareLayer();
        // A page counts as the first page when none is recorded yet or when it reloads the
        // recorded URL. There the close button is hidden, and the back button too unless
        // mShowBackOnFirstPage is set; any other page shows both.
        if (TextUtils.isEmpty(mFirstPage) || mFirstPage.equals(url)) {
            mFirstPage = url;
            if (mCloseButton != null) {
                mCloseButton.setVisibility(View.GONE);
            }
            if (mBackButton != null && !mShowBackOnFirstPage) {
                mBackButton.setVisibility(View.GONE);
            }
        } else {
            if (!mShowBackOnFirstPage) {
                mBackButton.setVisibility(View.VISIBLE);
            }
            if (mCloseButton != null) {
                mCloseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void onReady() {
        Logger3.logDebug("onReady");
    }
    public final void alert(String content) {
        // Single-button dialog using the confirm label; no click handler is attached.
        DialogHelper.DialogBuilder.createSingleButtonDialog(mActivity, content,
                        ResourceUtil.getString(mActivity, R.string.netease_mpay_oversea__confirm_sure), null)
                .show();
    }

    public final void toast(String content) {
        DialogHelper.DialogBuilder.createToast(mActivity, content)
                .show();
    }

    @Override
    public void onProgress(int newProgress) {
        Logger3.logDebug("onProgress " + newProgress);
        // Unchanged values and a missing bar are ignored.
        if (mProgressBar == null || newProgress == progress) {
            return;
        }
        // From 80 onward the bar is hidden; a later lower value, such as 10 on the next page,
        // shows it again.
        if (newProgress >= 80) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            if (mProgressBar.getVisibility() == View.GONE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
        progress = newProgress;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // These two network descriptions are ignored; any other error reaches the callback as code
        // 10003 with the WebView's own error code.
        if (description.equals("net::ERR_QUIC_PROTOCOL_ERROR") || description.equalsIgnoreCase("net::ERR_CLEARTEXT_NOT_PERMITTED")) {
            return;
        }
        if (mCallback != null) {
            AlertInfo errorInfo = new AlertInfo(10003, description);
            mCallback.onError(errorCode, errorInfo);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Logger3.logDebug("onReceivedTitle:" + title);
        // Only titles of 1 to 32 characters are shown, after UiUtils.filterUrl; longer or empty
        // titles leave the previous title in place.
        if (!TextUtils.isEmpty(title) && title.length() <= 32) {
            mTitle = title;
            mTitleView.setText(UiUtils.filterUrl(mTitle));
            if (mTitleBar != null) {
                mTitleBar.postInvalidate();
            }
        }
    }

    @Override
    public void onVerify(String data) {
        if (mCallback != null) {
            mCallback.onVerify(data);
        }
    }

    @Override
    public void onSetSpwd(String data) {
        if (mCallback != null) {
            mCallback.onSetSpwd(data);
        }
    }

    @Override
    public void onUserLogin(String data) {
        Logger3.logDebug("onUserLogin:" +data);
        AccountInfo3 accountInfo = LoginQuest.parseLoginResult(data);
        // The page is covered whether parsing succeeds or not. A null parse result becomes error
        // 10001 shown as a dialog; otherwise the raw data and parsed account go to the callback.
        showProgress();
        if (accountInfo == null) {
            if (mCallback != null) {
                AlertInfo errorInfo = new AlertInfo(10001,
                        ResourceUtil.getString(mActivity, R.string.netease_mpay_oversea__user_center_login_error), AlerterType.DIALOG, null, null);
                mCallback.onError(10001, errorInfo);
            }
        } else {
            if (mCallback != null) {
                mCallback.onUserLogin(data, accountInfo);
            }
        }
    }

    @Override
    public void getSDKToken() {
        // Empty when there is no login or its token is empty. With token abc the page receives
        // javascript:NMOJSBridge.Common.setSdkToken("abc");.
        String token = "";
        if(mUser!=null && !TextUtils.isEmpty(mUser.token)){
            token = mUser.token;
        }
        StringBuilder sb = new StringBuilder("javascript:");
        sb.append("NMOJSBridge.Common.setSdkToken(\"");
        sb.append(token);
        sb.append("\");");
        Logger3.logDebug("getSDKToken:"+sb.toString());

        if (mWebView != null) {
            mWebView.loadUrl(sb.toString());
        } else {
            reportLoginError();
        }
    }

    @Override
    public void openLinkInNativeBrowser(String url) {
        UiUtils.openUrl(mActivity,url);
    }


    protected LoginUser mUser;

    @Override
    public void saveMigrateCode(final String url) {
        // File name is the user id, an underscore, the current timestamp and .png.
        String userId = SdkContext.getInstance().getHelper().getUuid();
        String fileName = userId + "_" + CommonUtils.getCurrentTimestamp() + ".png";

        // Saving needs storage permission and a user who is not minor-limited; having no user at
        // all also passes.
        if (CommonUtils.hasStoragePermission((Context) mActivity) && (mUser == null || !mUser.isMinorLimited())) {
            final String path = MediaSaver.getCameraDir();
            final File file = new File(path, fileName);
            String fileAbsolutePath = file.getAbsolutePath();
            String userName = "";
            String note2 = CommonUtils.getString2(mActivity, R.string.netease_mpay_oversea__login_inherit_suffix, userId);
            Logger3.logDebug("saveMigrateCode:"+note2);
            if (mUser != null) {
                userName = mUser.account;
            }
            // The render task gets the page URL, the account name and the localized suffix note.
            // The saved status is sent right after start returns, without checking the task's
            // outcome.
            new ImageUploadTask(fileName, path, new TransferImageRenderer(url, userName, note2)).start(new Void[0]);
            if (mWebView != null) {
                mWebView.loadUrl("javascript:NMOJSBridgeCommon.prototype.setSavedStatus(true, \"" + fileAbsolutePath + "\");");
            } else {
                reportLoginError();
            }
        } else {
            // On refusal the page gets false with the bare file name rather than a full path.
            mWebView.loadUrl("javascript:NMOJSBridgeCommon.prototype.setSavedStatus(false, \"" + fileName + "\");");
        }
    }

    @Override
    public void screenShot() {
        // takeScreenshot always returns a result object; on failure it carries false and a null
        // path.
        ScreenshotResult result = takeScreenshot(mWebView);
        Logger3.logDebug("screenshot:" + result.success + ",path = " + result.path);
        if (mWebView != null) {
            mWebView.loadUrl("javascript:NMOJSBridgeCommon.prototype.setSavedStatus(" + result.success + ", \"" + result.path + "\");");
        } else {
            reportLoginError();
        }
    }

    @Override
    public void saveToClipboard(String text) {
        boolean r = ClipboardUtils.copyToClipboard(mActivity, text);
        // Reports the clipboard result to the page as true or false.
        mWebView.loadUrl("javascript:NMOJSBridgeCommon.prototype.setCopyStatus(" + r + ");");
    }

    @Override
    public void postMsgToNative(String content) {
        if (mCallback != null) {
            mCallback.postMsgToNative(content);
        }
    }

    /**
     * Used when a reply cannot reach the page: it covers the page and reports error 10001 as a
     * toast.
     */
    private void reportLoginError() {
        showProgress();
        if (mCallback != null) {
            AlertInfo errorInfo = new AlertInfo(10001,
                    ResourceUtil.getString(mActivity, R.string.netease_mpay_oversea__user_center_login_error), AlerterType.TOAST, null, null);
            mCallback.onError(10001, errorInfo);
        }
    }

    private String           mTitle;

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false lets the WebView load the URL itself.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean intercept = false;
        // URLs with one of the configured prefixes are handed to the system
        for (String proto : SdkContext.getPolicy().getAllowedPackages()) {
            if (url.startsWith(proto)) {
                Logger3.logDebug("jump to " + proto);
                try {
                    // Only the first matching prefix is tried. If no activity can be started, the
                    // exception is swallowed and intercept stays false, so the WebView loads the
                    // URL.
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    intercept = true;
                } catch (Exception e) {

                }
                break;
            }
        }
        return intercept;
    }

    private void useHardwareLayer() {
        // Layer switching is applied only on API 27 and above.
        if(Build.VERSION.SDK_INT >= 27){
            if (mWebView != null) {
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
    }

    private void useSoftwareLayer() {
        if(Build.VERSION.SDK_INT >= 27){
            if (mWebView != null) {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    private ScreenshotResult takeScreenshot(WebView view) {
        ScreenshotResult result = new ScreenshotResult();
        // Returns the default failure result when the activity is gone or finishing, storage
        // permission is missing, or the DCIM/Camera folder cannot be created.
        if (mActivity == null || mActivity.isFinishing() || !CommonUtils.hasStoragePermission((Context) mActivity)) {
            return result;
        }
        String dcmi = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        File dir = new File(dcmi, "Camera");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return result;
            }
        }

        // Draws the WebView at its current size into an RGB_565 bitmap, which is then encoded as
        // JPEG at quality 70.
        Bitmap background = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(background);
        view.draw(canvas);

        try {
           String userId = SdkContext.getInstance().getHelper().getUuid();
            String fileName = userId + "_" + CommonUtils.getCurrentTimestamp() + ".png";
            fileName = sanitizeFileName(fileName);
            final File file = new File(dir, fileName);
            Logger3.logDebug("screenshot:"+file.getName());
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            background.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            fileOutputStream.close();
            String fileAbsolutePath = file.getAbsolutePath();
            // The media scanner broadcast makes the new file visible to gallery apps.
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileAbsolutePath)));
            result.success = true;
            result.path = fileAbsolutePath;

        } catch (Exception e) {
            result.success = false;
            result.path = null;
        }finally {
            // The bitmap is recycled on success and on failure.
            if (background != null) {
                background.recycle();
            } 
        }
        return result;
    }

    /**
     * A null name becomes the current time in milliseconds. Slashes and spaces become underscores,
     * so "a b/c.png" becomes "a_b_c.png".
     */
    private String sanitizeFileName(String fileName) {
        if (fileName == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        if (fileName.contains("/")) {
            fileName = fileName.replace("/", "_");
        }
        if (fileName.contains(" ")) {
            fileName = fileName.replace(" ", "_");
        }
        return fileName;
    }

    /**
     * Defaults of false and null mean failure.
     */
    private static class ScreenshotResult{
        boolean success;
        String path;
    }

    protected void clearCookies() {
        try {
            // From API 21 the removals run asynchronously with no callback and flush persists
            // them. Older releases need a CookieSyncManager instance before CookieManager is used
            // and a sync afterwards. Any exception is only logged.
            if (Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().removeSessionCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.createInstance(mActivity);
                CookieManager.getInstance().removeAllCookie();
                CookieManager.getInstance().removeSessionCookie();
                CookieSyncManager.createInstance(mActivity).sync();
            }
        }catch (Exception e) {
            Logger3.logException(e);
        }
    }

    /**
     * Called by the close and back buttons; it does the same as closeWindow.
     */
    public void notifyClose() {
        if (mCallback != null) {
            mCallback.onClose();
        }
    }
}
