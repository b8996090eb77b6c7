/*
 * Sets up a WebView for in-game pages. The WebViewClient sends each navigation through
 * interceptUrl, and the WebChromeClient turns file-chooser, media-permission and location requests
 * into requests to the permission module through ModulesManager. The pending chooser callback and
 * media request are kept in fields until the owner reports the outcome through capture,
 * handleOnCameraPermissionRequest(Fail), uploadResultMessage or onActivityResult. The delivering
 * methods clear those fields. A location prompt instead waits on a callback registered with the
 * shared NgWebviewProxy2. onDestroy answers whatever is still pending with a refusal.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.RequestPermissionCallBack;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.UniWeChatPayActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page view of the in-game web view. Links to a scheme other than http(s) go to the owner as an "interceptUrl"
 * message, WeChat H5 pay pages open in UniWeChatPayActivity; the page's file chooser, camera and location requests
 * ask the permission module first and finish when the owner hands back the answer.
 */
public class UniWebView extends WebView {
    private static final String TAG = "UniSDK UniWebView";
    /**
     * Request code shared by photo and video capture; onActivityResult ignores every other code.
     */
    private static final int REQUEST_FILE_CHOOSER = 2101;

    public interface UniWebViewCallback {
        void callback(String json, String jsMethod);
    }

    /**
     * Static, so it is shared by every instance; true from onShowFileChooser until
     * uploadResultMessage resets it.
     */
    public static boolean mPickImgByHtml = false;
    public View mPdfViewRoot;

    private final Activity mActivity;
    private UniWebViewCallback mCallback;
    private ValueCallback<Uri[]> mFilePathCallback;
    private PermissionRequest mPermissionRequest;
    /**
     * Media store entry created for the photo before the camera starts; it is deleted if the
     * capture does not succeed.
     */
    private Uri mCaptureUri;

    public UniWebView(Activity activity, FrameLayout root, WebViewConfig config) {
        super(activity);
        mActivity = activity;
        mPdfViewRoot = new FrameLayout(activity);
        mPdfViewRoot.setVisibility(View.GONE);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return interceptUrl(url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Only one chooser callback is kept, so an earlier one still unanswered is
                // resolved with null before it is replaced, and the page is not left waiting on
                // it.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = callback;
                mPickImgByHtml = true;
                requestPermission("android.permission.CAMERA", "");
                // True tells WebView the chooser is handled here; the answer comes later through
                // uploadResultMessage.
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                mPermissionRequest = request;
                // This extra tag sets the page's camera request apart from the file chooser's
                // request, whose tag is empty.
                requestPermission("android.permission.CAMERA", "webTrtcFaceVerifyCamera");
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The answer reaches the page through the shared proxy instead of a field here;
                // retain is false, so WebView asks again on the next prompt.
                NgWebviewProxy2.getInstance().setRPCallBack(new RequestPermissionCallBack() {
                    @Override
                    public void result(boolean granted) {
                        callback.invoke(origin, granted, false);
                    }
                });
                requestPermission("android.permission.ACCESS_COARSE_LOCATION,android.permission.ACCESS_FINE_LOCATION", "");
            }
        });
    }

    private boolean interceptUrl(String url) {
        // False lets WebView load the URL itself; true means the URL was handled here.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Checked before the scheme test, so even an https page on this host opens in its own
        // activity instead of this view.
        if (url.contains("wx.tenpay.com")) {
            Intent intent = new Intent(mActivity, UniWeChatPayActivity.class);
            intent.putExtra("url", url);
            mActivity.startActivity(intent);
            return true;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        // Any other scheme is consumed even when no callback is set; with one set, "tel:123"
        // reaches the owner as {"func":"interceptUrl","params":"tel:123"} with an empty jsMethod.
        if (mCallback != null) {
            try {
                mCallback.callback(new JSONObject().put("func", "interceptUrl").put("params", url).toString(), "");
            } catch (JSONException e) {
                NgWebviewLog.e(TAG, "interceptUrl: " + e.getMessage());
            }
        }
        return true;
    }

    private void requestPermission(String permissionName, String extra) {
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "requestPermission");
            json.put("permissionName", permissionName);
            json.put("extra", extra);
            // Nothing waits here; the outcome is delivered later by whoever calls the handler
            // methods below.
            ModulesManager.getInst().extendFunc("ngWebViewGeneral", "permission", json.toString());
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "requestPermission: " + e.getMessage());
        }
    }

    public void setUniWebViewCallback(UniWebViewCallback callback) {
        mCallback = callback;
    }

    /** the game's id, versions and channel ride on the user agent, after the system's own */
    public void setUserAgent(String gameId, String appVersion, String scriptVersion, String channelId, String additional) {
        WebSettings settings = getSettings();
        // Appends to the current agent string, so each call adds another suffix; gameId "g1" and
        // appVersion "1.0" add " NGWebView gameid/g1 gamever/1.0 scriptver/… channel/…".
        StringBuilder ua = new StringBuilder(settings.getUserAgentString() == null ? "" : settings.getUserAgentString());
        ua.append(" NGWebView gameid/").append(gameId).append(" gamever/").append(appVersion)
                .append(" scriptver/").append(scriptVersion).append(" channel/").append(channelId);
        if (!TextUtils.isEmpty(additional)) {
            ua.append(' ').append(additional);
        }
        settings.setUserAgentString(ua.toString());
    }

    /** calls the page's function func with args (already JS text) */
    public void evaluateJavascript(String func, String args) {
        // For func "f" and args "1,'a'" this runs f(1,'a'); with a null result callback, the value
        // the page returns is dropped.
        evaluateJavascript(func + "(" + args + ")", (ValueCallback<String>) null);
    }

    public void showWebview() {
        mPdfViewRoot.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    /** camera allowed: the file chooser takes a photo */
    public void capture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // If no entry can be created, the camera starts without an output target, and
            // onActivityResult then relies only on the Uri in the returned Intent.
            mCaptureUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } catch (Exception e) {
            mCaptureUri = null;
            NgWebviewLog.e(TAG, "capture: " + e.getMessage());
        }
        if (mCaptureUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
            // The camera app must be able to write to an entry it does not own.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        mActivity.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
    }

    /** the tencent face check's old mode records a video through the file chooser */
    public void tencentOldModeFaceVerify() {
        mActivity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_FILE_CHOOSER);
    }

    public void tencentOldModeFaceVerifyFail() {
        // Ends the pending chooser with null, so the page stops waiting.
        uploadResultMessage(null, false);
    }

    public void handleOnCameraPermissionRequest() {
        // PermissionRequest exists only from API 21; clearing the field stops one request from
        // being answered twice.
        if (mPermissionRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPermissionRequest.grant(mPermissionRequest.getResources());
            mPermissionRequest = null;
        }
    }

    public void handleOnCameraPermissionRequestFail() {
        if (mPermissionRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPermissionRequest.deny();
            mPermissionRequest = null;
        }
    }

    /** hands the chosen files (null: none) back to the page */
    public void uploadResultMessage(Uri[] result, boolean success) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(success ? result : null);
            mFilePathCallback = null;
        }
        mPickImgByHtml = false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER) {
            return;
        }
        // When the capture succeeded but returned no Uri, the entry created in capture holds the
        // photo.
        Uri uri = data == null ? null : data.getData();
        if (mCaptureUri != null) {
            if (uri == null && resultCode == Activity.RESULT_OK) {
                uri = mCaptureUri;
            } else if (resultCode != Activity.RESULT_OK) {
                try {
                    mActivity.getContentResolver().delete(mCaptureUri, null, null);
                } catch (Exception e) {
                    NgWebviewLog.e(TAG, "onActivityResult: " + e.getMessage());
                }
            }
            mCaptureUri = null;
        }
        // Success needs both RESULT_OK and a Uri; anything else reaches the page as null.
        uploadResultMessage(uri == null ? null : new Uri[]{uri}, resultCode == Activity.RESULT_OK && uri != null);
    }

    public void onStop() {
        // Stopping only pauses the WebView; nothing is released here.
        onPause();
    }

    public void onDestroy() {
        // Pending chooser and camera requests are answered with a refusal, so the page is not left
        // waiting.
        uploadResultMessage(null, false);
        handleOnCameraPermissionRequestFail();
    }
}
