/*
 * A WebView subclass set up for the alert-based bridge. Each constructor removes the
 * searchBoxJavaBridge_ object on API 11 to 16, and addJavascriptInterface does nothing below API
 * 17. registered applies the web settings and, when a listener is given, installs both the chrome
 * client and the page client. Every callback from those clients ends in that single
 * WebViewExListener. The bridge is injected only into pages loaded after registered has installed
 * the clients.
 */
package com.netease.mpay.oversea.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.ArrayList;

public class WebViewEx extends WebView {

    /**
     * Created in registered; stays null when the listener is null.
     */
    private BridgeWebChromeClient chromeClient;

    public WebViewEx(Context context) {
        super(context);
        WebViewEx.this.removeSearchBoxBridge();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebViewEx.this.removeSearchBoxBridge();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        WebViewEx.this.removeSearchBoxBridge();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        WebViewEx.this.removeSearchBoxBridge();
    }


    /**
     * The call runs only from HONEYCOMB (11) through JELLY_BEAN (16); removeJavascriptInterface
     * does not exist before API 11.
     */
    private void removeSearchBoxBridge() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        removeJavascriptInterface("searchBoxJavaBridge_");
    }

    // Ignored below API 17.
    @Override
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object object, String name) {
        // Below API 17 the object is dropped without notice, so page scripts cannot reach it and
        // must use the alert bridge instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.addJavascriptInterface(object, name);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void registered(Activity activity, final AssetManager assetManager, final Config config, final ArrayList<String> jsWhiteList, final WebViewExListener listener) {
        // The directory sits under the app cache and is named after this class's package. mkdir
        // creates only that last level, and its result is ignored. The directory is only logged
        // here and is not passed to any setting.
        File sdkCacheDir = new File(activity.getApplicationContext().getCacheDir(), WebViewEx.this.getClass().getPackage().getName());
        if (!sdkCacheDir.exists()) {
            sdkCacheDir.mkdir();
        }
        DebugLog.logSection("QA", "sdkCacheDir:" + sdkCacheDir.toString());

        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setJavaScriptEnabled(true);
        // JavaScript is always enabled because the injected bridge needs it, while DOM storage
        // follows the config.
        getSettings().setDomStorageEnabled(config.domStorageEnabled);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        // setAllowUniversalAccessFromFileURLs exists from API 16, so the guard calls it only
        // there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


        // With no listener, only the settings are applied: no bridge injection, no alert dispatch
        // and no page callbacks.
        if (listener == null) {
            return;
        }

        // The anonymous InjectedJsInterface passes each call straight to the listener. The
        // anonymous subclass adds title forwarding on top of the bridge behaviour.
        chromeClient = new BridgeWebChromeClient(activity, assetManager, config, jsWhiteList, new InjectedJsInterface() {
            @Override
            public void alert(String message) {
                listener.alert(message);
            }

            @Override
            public void toast(String message) {
                listener.toast(message);
            }

            @Override
            public void closeWindow() {
                listener.closeWindow();
            }

            @Override
            public void onReady() {
                listener.onReady();
            }

            @Override
            public void onUserLogin(String userData) {
                listener.onUserLogin(userData);
            }

            @Override
            public void onPNLogin(String userData) {
                listener.onPNLogin(userData);
            }

            @Override
            public void onSetSpwd(String result) {
                listener.onSetSpwd(result);
            }

            @Override
            public void onError(int requestId, String errCode) {
                listener.onError(requestId, errCode);
            }

            @Override
            public void saveMigrateCode(String migrateCode) {
                listener.saveMigrateCode(migrateCode);
            }

            @Override
            public void screenShot() {
                listener.screenShot();
            }

            @Override
            public void saveToClipboard(String content) {
                listener.saveToClipboard(content);
            }

            @Override
            public void onProgress(int progress) {
                listener.onProgress(progress);
            }

            @Override
            public void openLinkInNativeBrowser(String openLinkInNativeBrowser) {
                listener.openLinkInNativeBrowser(openLinkInNativeBrowser);
            }

            @Override
            public void onVerify(String data) {
                listener.onVerify(data);
            }

            @Override
            public void getSDKToken() {
                listener.getSDKToken();
            }

            @Override
            public void postMsgToNative(String msg) {
                listener.postMsgToNative(msg);
            }
        }) {
            // The title goes to the listener without calling the base method.
            @Override
            public void onReceivedTitle(WebView webview, String title) {
                listener.onReceivedTitle(webview, title);
            }


        };
        setWebChromeClient(chromeClient);

        setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webview, errorCode, description, failingUrl);
                listener.onReceivedError(webview, errorCode, description, failingUrl);
            }


            // Both shouldInterceptRequest overloads return the base result, so requests load as
            // the WebView normally would.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String url = null;
                int errorCode = -1;
                String errorDescription = "";
                try {
                    url = request.getUrl().toString();
                    errorCode = error.getErrorCode();
                    errorDescription = String.valueOf(error.getDescription());
                } catch (Exception e) {
                    DebugLog.logError(e);
                }
                listener.onReceivedError(view, errorCode, errorDescription, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);

            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Form resubmission always resends, without asking the user.
                resend.sendToTarget();
            }

            @Override
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);
                listener.onPageFinished(webview, url);
            }

            @Override
            public void onPageStarted(WebView webview, String url, Bitmap favicon) {
                super.onPageStarted(webview, url, favicon);
                listener.onPageStarted(webview, url, favicon);
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // The listener decides first, and returning true stops the WebView from loading
                // the URL. Otherwise the base behaviour applies.
                if (listener.shouldOverrideUrlLoading(webview, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(webview, url);
            }
        });

    }

}
