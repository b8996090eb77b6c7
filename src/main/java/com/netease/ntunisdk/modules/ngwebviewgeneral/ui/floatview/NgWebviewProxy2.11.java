package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.BitmapUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {
    private final static String TAG = "UniSDK NgWebviewProxy2";
    private final static Pattern JS_FUNCTION_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    private FrameLayout mUniWvRootView;
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
    private UniWebView uniWv;
    private ImageView rForward;
    private ImageView rBack;
    private ImageView tForward;
    private ImageView tBack;

    private Activity mGameContext;
    private WebViewConfig wvParams;
    private WebViewCallback mWebViewCallback;
    private String mImageURL;
    private boolean isRealFullScreen = false;
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Refresh the navigation bar button
     */
    public void refreshNavigationBar() {
        NgWebviewLog.d(TAG, "refresh navigationBar status...");
        if (mGameContext == null) {
            NgWebviewLog.d(TAG, "refreshNavigationBar——mGameContext is null");
            return;
        }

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
        if (uniWv == null || !wvParams.isGmbridge()) {
            return;
        }
        if (processId == null || !JS_FUNCTION_NAME.matcher(processId).matches()) {
            NgWebviewLog.e(TAG, "jsCallbackOfGmbridge invalid processId");
            return;
        }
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

        Thread saveImgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = "failed";
                    if (isSavePhotos) {
                        Bitmap bitmap = null;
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
        NgWebviewLog.d(TAG, "handleNoFullScreenRotateOfLandscape...");
        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        mUniWvRootView.setPadding(0, 0, 0, 0);
        if (isRealFullScreen) { //Parameterized full screen
            return;
        }

        if (((wvParams.isSurvey() && !wvParams.isSetSurveyXY()) || (wvParams.getOriginY() == mScreenHeight / 10 && wvParams.getOriginX() == mScreenWidth / 10)) && !wvParams.isIndependentWebview()) {
            NgWebviewLog.d(TAG, "Centered by default");
            mUniWvRootViewLayoutParams.gravity = Gravity.CENTER; //Centered by default
        } else {
            NgWebviewLog.d(TAG, "Centered by game");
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
     * Adjust the non-full-screen web view layout after rotating to portrait
     */
    private void handleNoFullScreenRotateOfPortrait() {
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

}
