/*
 * Hosts one web page in an activity. onCreate reads the WebViewConfig extra and hands it to a
 * NgWebviewProxy2 bound to this activity, and the proxy's close callback becomes the activity
 * result. Through the static instance, other code can reach the open activity and send page
 * commands (close, run JS, JS callbacks, new URL, resize), which go straight to the proxy.
 * Lifecycle, back, configuration and activity-result events reach the proxy the same way.
 * setCallbackData must be called before the page closes for its value to appear in the result.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.NgwebviewProxy2Callback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;

/**
 * The activity mode of the web view: a screen of its own that shows the page (extra "webviewParams") through
 * NgWebviewProxy2 and finishes with result 1099 once the page is closed: "closeWebviewSuccess" tells NgWebView
 * that its page is no longer open, and "callbackData" what the page left, if anything.
 */
public class NgWebviewActivity extends Activity {
    private static final String TAG = "UniSDK NgWebviewActivity";
    public static final int RESULT_CLOSED = 1099;
    /**
     * Last created activity; onDestroy clears it only if it still points to the activity being
     * destroyed, so a newer instance created before an older one is destroyed stays reachable.
     */
    private static NgWebviewActivity sInstance;

    protected NgWebviewProxy2 mProxy;
    private String mCallbackData;

    public static NgWebviewActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the config check, so getInstance also returns an activity that is about to
        // finish without a page.
        sInstance = this;
        WebViewConfig config = getIntent().getParcelableExtra("webviewParams");
        // Without a config there is nothing to show; finishing here leaves mProxy null, which is
        // why onResume and onStop check it.
        if (config == null) {
            NgWebviewLog.e(TAG, "webviewParams is null");
            finish();
            return;
        }
        mProxy = new NgWebviewProxy2(this, null);
        mProxy.openWebView(config, new NgwebviewProxy2Callback() {
            @Override
            public void close() {
                Intent data = new Intent();
                data.putExtra("closeWebviewSuccess", true);
                // Null when setCallbackData was never called; the extra is then present but holds
                // null.
                data.putExtra("callbackData", mCallbackData);
                setResult(RESULT_CLOSED, data);
                finish();
            }
        });
    }

    public void setCallbackData(String callbackData) {
        mCallbackData = callbackData;
    }

    public void closeWebview(String source) {
        mProxy.closeWebview(source);
    }

    public void onExecuteJsText(String js) {
        mProxy.onExecuteJsText(js);
    }

    public void onJsCallback(String identifier, String json) {
        mProxy.onJsCallback(identifier, json);
    }

    public void onLoadNewUrl(String url) {
        mProxy.onLoadNewUrl(url);
    }

    public void updateSizeAndLocation(String location, String size) {
        mProxy.updateSizeAndLocation(location, size);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mProxy != null) {
            mProxy.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mProxy != null) {
            mProxy.onStop();
        }
    }

    @Override
    public void onBackPressed() {
        mProxy.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mProxy.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
