/*
 * Hosts a payment page in a web view inside the SDK's own activity. onCreate reads the page data
 * from the intent. initViews then sets the layout and loads the current login, and only after that
 * does loadWebPage register the web view and open the URL, so the two must run in that order. The
 * web view reports back through the listener methods: progress, title, errors, URL navigation, and
 * bridge calls for the SDK token and the clipboard. The exits it drives (back, close, error,
 * missing data) all go through finishPayment, which reports 2003 to the payment callback and
 * finishes the activity.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mpay.oversea.ui.BaseUiHandler;
import com.netease.mpay.oversea.ui.KeyboardResizer;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.web.Config;
import com.netease.mpay.oversea.web.WebViewEx;
import com.netease.mpay.oversea.web.WebViewExListener;
import com.netease.mpay.oversea.widget.DialogHelper;

public class PaymentWebActivity extends BaseUiHandler implements WebViewExListener {

    protected KeyboardResizer popup;

    protected WebViewEx webView;
    protected ProgressBar progressBar;
    protected LoginUser sdkInfo;
    private TextView titleView;
    protected TransmissionData.PaymentWebData paymentData;


    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public PaymentWebActivity(Activity activity) {
        super(activity);
    }

    @Override   
    public void onCreate(Bundle savedInstance) {

        Intent intent = activity.getIntent();
        try {
            // A missing bundle or parcel is logged and leaves paymentData null, which the check
            // below turns into finishPayment.
            Bundle bundle = intent.getBundleExtra("data");
            paymentData = bundle.getParcelable("data");
        } catch (Exception e) {
            Logger3.logException(e);
        }

        if (paymentData != null && !TextUtils.isEmpty(paymentData.url)) {
            initViews();
            loadWebPage();
        } else {
            finishPayment();
        }
    }

    private void finishPayment() {
        // Code 2003 is reported on every path that reaches here; with no payment data, only the
        // activity is finished.
        if (paymentData != null) {
            PaymentCallback callback = paymentData.getCallback();
            if (callback != null) {
                callback.onPaymentFinish(2003);
            }
        }
        activity.finish();
    }

    @Override
    public final void alert(String message) {
        String title = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);      

        DialogHelper.DialogBuilder.createSingleButtonDialog(activity, message, title, null).show();
    }

    @Override
    public void closeWindow() {
        finishPayment();
    }

    @Override
    public boolean isCancelable() {
        // Back first walks the web history and closes the payment only on the first page;
        // returning true marks the back press as handled in both cases.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishPayment();
        }
        return true;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popup != null) {
            popup.destroy();
        }
    }


    @Override
    public void onError(int errorCode, String description) {
        Logger3.logDebug("onError:\ncode:" + errorCode + "\nextraStr:" + description);

        // An empty description falls back to the generic login error string.
        String errorMsg = TextUtils.isEmpty(description) ?
                ResourceUtil.getString(activity, R.string.netease_mpay_oversea__user_center_login_error) : description;
        AlertInfo error = new AlertInfo(errorCode, errorMsg);
        try {
            // When raiseError throws ApiException2, the catch ends the payment through
            // finishPayment.
            raiseError(error);
        } catch (ApiException2 e) {
            finishPayment();
        }

    }

    @Override
    public void onProgress(int progress) {
        Logger3.logDebug("onProgress " + progress);
        if (progressBar == null) {
            return;
        }

        // At 80 or more the bar hides; below that it reappears if hidden and shows the value, so
        // 45 shows a bar at 45 and 85 hides it.
        if (progress >= 80) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    @Override
    public final void onReady() {
        Logger3.logDebug("enter");
    }

    public void loadWebPage() {
        // The web view comes from the layout set in initViews, so that method must run first.
        webView = (WebViewEx) activity.findViewById(R.id.netease_mpay_oversea__webview);
        boolean landscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);

        webView.registered(activity, ResourceUtil.getAssets(), new Config(landscape, "a3.9.0", SdkContext.getInstance().isDebugSet(), true), SdkContext.getPolicy().getNotices(), this);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(paymentData.url);

        // A keyboard watcher is created only in landscape layouts; it refocuses the web view when
        // the keyboard opens, and onDestroy releases it.
        if (activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape)) {
            popup = KeyboardResizer.create(activity, new KeyboardResizer.KeyboardListener() {
                @Override
                public void onKeyboardVisibilityChanged(boolean visible) {
                    if (visible && webView != null) {
                        webView.requestFocus();
                    }
                }
            });
        }
    }

    @Override
    public void screenShot() {

    }

    protected void onBack() {
        finishPayment();
    }




    protected void initViews() {
        // The current login is kept in sdkInfo for later getSDKToken calls.
        sdkInfo = new ServiceFactory(activity, SdkContext.getInstance().getGameId())
                .getLoginService().getCurrentLogin();
        activity.setContentView(R.layout.netease_mpay_oversea__web_content_view);
        progressBar = (ProgressBar) activity.findViewById(R.id.netease_mpay_oversea__loading);
        titleView = (TextView) activity.findViewById(R.id.netease_mpay_oversea__title_bar_title);

        ImageView back = (ImageView) activity.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        // The title bar's back button takes the same exit as closeWindow.
        back.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                onBack();
            }

        }.enableCustomClick());
        titleView.setText("");
    }

    @Override
    public void onReceivedTitle(WebView webView, String realTitle) {

        Logger3.logDebug("onReceivedTitle:" + realTitle);
        // The title starts empty in initViews and is replaced by each filtered page title.
        titleView.setText(UiUtils.filterUrl(realTitle));
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onPNLogin(String json) {

    }

    @Override
    public void onUserLogin(String json) {

    }

    @Override
    public void onVerify(String json) {

    }

    @Override
    public void saveMigrateCode(String json) {

    }

    @Override
    public final void toast(String message) {
        DialogHelper.DialogBuilder.createToast(activity, message).show();
    }

    @Override
    public void saveToClipboard(String str) {
        boolean success = ClipboardUtils.copyToClipboard(activity, str);
        // The copy result is reported back to the page as true or false through the JS bridge.
        webView.loadUrl("javascript:NMOJSBridgeCommon.prototype.setCopyStatus(" + success + ");");
    }

    @Override
    public void postMsgToNative(String json) {

    }

    @Override
    public void openLinkInNativeBrowser(String server_id) {
        UiUtils.openUrl(activity, server_id);
    }

    @Override
    public void getSDKToken() {
        // With no current login or an empty token, the page receives an empty string; a token abc
        // gives javascript:NMOJSBridge.Common.setSdkToken("abc");.
        String token = sdkInfo != null && !TextUtils.isEmpty(sdkInfo.token) ? sdkInfo.token : "";
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");

        sb.append("NMOJSBridge.Common.setSdkToken(\"");
        sb.append(token);

        sb.append("\");");
        Logger3.logDebug("getSDKToken");
        webView.loadUrl(sb.toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView wv, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The first allowed prefix that matches hands the URL to an external app and returns true,
        // so the web view does not load it. If starting that app fails, returning false lets the
        // web view load the URL itself. URLs that match no prefix load normally.
        for (String scheme : SdkContext.getPolicy().getAllowedPackages()) {
            if (url.startsWith(scheme)) {
                Logger3.logDebug("jump to " + scheme);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void onSetSpwd(String json) {

    }

    /**
     * Always throws an ErrorCodes built from the alert info; onError catches ApiException2 from
     * this call.
     */
    public void raiseError(AlertInfo info) throws ApiException2 {
        throw new ErrorCodes(info);
    }
}
