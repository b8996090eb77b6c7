/*
 * Opens a given URL in a zero-sized WebView so a payment page can hand off to an external app,
 * then closes itself. onCreate reads the url extra, builds the WebView, exposes this activity to
 * page scripts as AndroidJSBridge and loads a bridge script from NTWKJSBridge.js, which the page
 * callbacks inject so the page can reach postMsgToNative. Navigations go through interceptUrl,
 * which starts pay-scheme and other non-http URLs as external intents. The activity finishes when
 * the page asks to close, when the pay app is missing, or when window focus comes back after the
 * first gain.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UniWeChatPayActivity extends Activity {

    private static final String TAG = UniWeChatPayActivity.class.getSimpleName();
    private static final String NTWKJSBridgeJS = "NTWKJSBridge.js";
    /**
     * Lets onWindowFocusChanged ignore the first focus gain after the activity opens.
     */
    private boolean isFirst = true;
    /**
     * Bridge script text; it stays null if loading failed, and the page callbacks retry the load.
     */
    private String localJS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = null;
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
        if (TextUtils.isEmpty(url)) {
            finish();
        }
        setContentView(R.layout.activity_uni_we_chat_pay);
        Window window = getWindow();
        if (window != null) {
            // Asks for immersive mode with the navigation bar hidden while the page runs.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        FrameLayout main = findViewById(R.id.main);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Width and height are set to zero after MATCH_PARENT, so the WebView is laid out with no
        // visible area.
        lp.width = 0;
        lp.height = 0;
        WebView webView = new WebView(this);
        webView.setLayoutParams(lp);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Registers this activity object under the name AndroidJSBridge, so page scripts can call
        // its @JavascriptInterface methods; only postMsgToNative is annotated.
        webView.addJavascriptInterface(this, "AndroidJSBridge");
        localJS = getJS(this, NTWKJSBridgeJS);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading url:" + url);
                return interceptUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (localJS == null) {
                    localJS = getJS(UniWeChatPayActivity.this, NTWKJSBridgeJS);
                }
                if (!TextUtils.isEmpty(localJS)) {
                    Log.i(TAG, "onPageStarted getJS success");
                }
                // On API 19 and lower the script runs as a javascript: URL; on newer levels
                // evaluateJavascript runs it and logs the result.
                if (Build.VERSION.SDK_INT <= 19) {
                    webView.loadUrl("javascript:" + localJS);
                } else {
                    webView.evaluateJavascript(localJS, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Log.i(TAG, "onPageStarted onReceiveValue finish: " + s);
                        }
                    });
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (localJS == null) {
                    localJS = getJS(UniWeChatPayActivity.this, NTWKJSBridgeJS);
                }
                // Checks again after loading, because the page may not have kept the function
                // injected at start. The result comes back JSON-encoded, so a function reads as
                // "\"function\"" with quotes; any other value, such as "\"undefined\"", triggers a
                // second injection. On API 19 and lower this check is skipped.
                if (Build.VERSION.SDK_INT > 19) {
                    webView.evaluateJavascript("typeof(window.postMsgToNative)", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.i(TAG, "typeof(window.postMsgToNative) " + value);
                            if (!"\"function\"".equals(value)) {
                                if (!TextUtils.isEmpty(localJS)) {
                                    Log.i(TAG, "onPageFinished getJS success");
                                }
                                webView.evaluateJavascript(localJS, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        Log.i(TAG, "onPageFinished onReceiveValue second: " + s);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        main.addView(webView);
        // Loads only a non-empty URL, so an empty extra leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Returns true when the URL was taken over and the WebView must not load it. The pay prefix is
     * joined from the char array: if the package checked by isWxInstall is present, the URL goes
     * to an ACTION_VIEW intent. If it is missing, a toast is shown, the activity finishes and
     * false is returned. Any other URL not starting with "http" (so https also stays) is opened in
     * a new task, and failures are only logged. http(s) URLs return false and load in place.
     */
    private boolean interceptUrl(String url) {
        char[] weixinSchemes = new char[]{'w', 'e', 'i', 'x', 'i', 'n', ':', '/', '/', 'w', 'a', 'p', '/', 'p', 'a', 'y', '?'};
        if (TextUtils.isEmpty(url)) {
            return false;
        } else if (url.startsWith(String.valueOf(weixinSchemes))) {
            if (isWxInstall()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else {
                String notInstallToastMsg = getResources().getString(R.string.ng_wv_wechat_not_installed);
                if (!TextUtils.isEmpty(notInstallToastMsg)) {
                    Toast.makeText(this, notInstallToastMsg, Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        } else if (!url.startsWith("http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.d(TAG, "startActivity failed with url=" + url);
            }
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void postMsgToNative(String json) {
        Log.d(TAG, "postMsgToNative, json=" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String methodId = jsonObject.optString("methodId");
            JSONObject reqData = jsonObject.optJSONObject("reqData");
            if ("closeWebView".equalsIgnoreCase(methodId)){
                // When a NgWebviewActivity instance exists and reqData is present, reqData is
                // passed to it as a string and it is closed with the source "js".
                NgWebviewActivity ngWebviewActivity = NgWebviewActivity.getInstance();
                if (ngWebviewActivity != null){
                    if (reqData != null){
                        ngWebviewActivity.setCallbackData(reqData.toString());
                        ngWebviewActivity.closeWebview("js");
                    } else {
                        NgWebviewLog.e(TAG, "postMsgToNative closeWebView reqData is null");
                    }
                }
                // Finishes this activity for any closeWebView message, even if no
                // NgWebviewActivity instance exists or reqData is missing.
                finish();
            }
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "postMsgToNative closeWebView JSONException: " + e.getMessage());
        }
    }

    /**
     * Reads the named script fully, in 2048-byte chunks, as a file path when UriUtil.isLocalFile
     * accepts the name and otherwise from the app's assets. The bytes become text in the platform
     * default charset. Any IOException gives null, and both streams are closed in finally either
     * way.
     */
    private String getJS(Context context, String name) {
        NgWebviewLog.d(TAG, "getJS, fileName=" + name);
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            if (UriUtil.isLocalFile(name)) {
                inputStream = new FileInputStream(name);
            } else {
                inputStream = context.getAssets().open(name);
            }
            baos = new ByteArrayOutputStream();
            int b;
            byte[] buf = new byte[2048];
            while ((b = inputStream.read(buf)) != -1) {
                baos.write(buf, 0, b);
            }
            return baos.toString();
        } catch (IOException e) {
            NgWebviewLog.d(TAG, "getJS catch IOException: " + e.getMessage());
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    NgWebviewLog.d(TAG, "getJS outputStream.close() finally IOException: " + e.getMessage());
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    NgWebviewLog.d(TAG, "getJS inputStream.close() finally IOException: " + e.getMessage());
                }
            }
        }
        return null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NgWebviewLog.d(TAG, "看这里 " + hasFocus);
        // The first focus gain is the activity's own start; any later gain, such as when focus
        // returns after the external pay app, finishes the activity.
        if (hasFocus) {
            if (isFirst) {
                isFirst = false;
            } else {
                finish();
            }
        }
    }

    /**
     * 判断微信是否安装
     */
    private boolean isWxInstall() {
        return hasPackageInstalled(this, "com.tencent.mm");
    }

    /**
     * 获取指定包名的应用是否安装
     *
     * @param context
     * @param packageName
     * @return true安装 false未安装
     */
    private boolean hasPackageInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed; that
        // exception, like any other, is caught here and gives false.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            Log.i(TAG, "hasPackageInstalled, info=" + info);
            //上面这种方式如果获取不到会抛出异常null
            if (info == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "hasPackageInstalled Exception: " + e.getMessage());
            return false;
        }
    }
}
