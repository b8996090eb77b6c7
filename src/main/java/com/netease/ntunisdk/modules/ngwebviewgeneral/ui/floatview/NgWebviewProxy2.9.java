package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewUpdateState;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.SaveImageConfirmDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {

    private KeyboardUtil2 mKeyboardUtil2;

    private static NgWebviewProxy2 mProxy;
    private UniWebView uniWv;

    private SensorManager mSensorManager;
    private WebViewConfig wvParams;
    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;

    OutJumpDialog outJumpDialog;
    SaveImageConfirmDialog saveImageConfirmDialog;

    private Activity mGameContext;
    private String oldUrl = "";

    //记录屏幕宽高
    private int mScreenWidth;
    private int mScreenHeight;

    //记录恢复原来位置，宽高的参数
    private boolean isReadyToRestore;
    private int restoreWidth;
    private int restoreHeight;
    private int restoreX;
    private int restoreY;

    //记录背景色
    private String webviewBackgroundColor;
    //记录背景透明度
    private String webviewBackgroundAlpha;
    private RelativeLayout qstLoadingView;

    private int rotation;
    private Configuration gameOldConfig;

    private boolean isDraggableFullScreen;

    private boolean isFistOpen = true;
    private boolean isSetFirstLandscapeDragSize = true;

    private ScaleAnimation shrinkAnimation = null;
    private ScaleAnimation growAnimation = null;

    private WebViewCallback mWebViewCallback;

    public void onConfigurationChanged(Configuration newConfig) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onConfigurationChanged...");

        if (wvParams == null) {
            return;
        }
        updateScreenSize();
        updateDialogSize();

        if (ModelAdapterUtil.isProblemDeviceOrMulator()) {
            if(wvParams.isDraggable()){
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "set Drag mode default restore size...");
                if (wvParams.isDraggable()) {

                    if (wvParams.getWidth() == 0) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenWidth: " + mScreenWidth);
                        restoreWidth = (int) (mScreenWidth * .33);
                    } else {
                        restoreWidth = wvParams.getWidth();
                    }
                    if (wvParams.getHeight() == 0) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenHeight: " + mScreenHeight);
                        restoreHeight = mScreenHeight - 20;
                    } else {
                        restoreHeight = wvParams.getHeight();
                    }
                    if (wvParams.getOriginX() == 0) {
                        restoreX = 50;
                    } else {
                        restoreX = wvParams.getOriginX();
                    }
                    if (wvParams.getOriginY() == 0) {
                        restoreY = 20;
                    } else {
                        restoreY = wvParams.getOriginY();
                    }
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreX: " + restoreX);
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreY: " + restoreY);
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreWidth: " + restoreWidth);
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreHeight: " + restoreHeight);
                    isReadyToRestore = true;
                }
            }
            handleProblemDeviceOrMulator();
        }
    }



    public void onResume() {
        try {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "onResume...");
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mSensorManager: " + mSensorManager);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "rotation: " + rotation);
            if(!isFistOpen){
                setImmersiveLayout();
            }
            if (Build.VERSION.SDK_INT >= 14 && mSensorManager != null) {
                if (!wvParams.isTurnOffSensor()) {
                    mSensorManager = (SensorManager) mGameContext.getSystemService(Context.SENSOR_SERVICE);
                    // 判断是否需要恢复重力感应
                    if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) is null");
                        return;
                    } else {
                        mSensorManager.registerListener(mSensorEventListener,
                                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                SensorManager.SENSOR_DELAY_GAME);
                    }
                }
            }
            if (uniWv != null) {
                uniWv.onResume();
            }
        } catch (Exception e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "onResume error: ", e);
        }
    }

    public void onStop() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onStop...");
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mSensorManager: " + mSensorManager);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "rotation: " + rotation);
        if (Build.VERSION.SDK_INT >= 14 && mSensorManager != null) {
            if (!wvParams.isTurnOffSensor()) {
                mSensorManager.unregisterListener(mSensorEventListener); // 释放重力感应资源
            }
        }
        if (uniWv != null) {
            uniWv.onStop();
        }
    }

    public void onBackPressed() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onBackPressed...");
        if (uniWv == null) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "onBackPressed() uniWv is null...");
        }
        if (wvParams == null) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "onBackPressed() wvParams is null...");
        }

        if (uniWv != null) {
            if (wvParams != null) {
                if (!wvParams.isSurvey()) {
                    if (wvParams.isSupportBackKey()) {
                        if (!wvParams.isSecureVerify()) {
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "uniWv.canGoBack(): " + uniWv.canGoBack());
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.isSurvey(): " + wvParams.isSurvey());
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.isSupportBackKey(): " + wvParams.isSupportBackKey());
                            if (uniWv.canGoBack()) {
                                if (uniWv != null && uniWv.canGoBack()) {
                                    if (!wvParams.isHasPdfView()) {//no pdf view
                                        uniWv.goBack();
                                    } else {
                                        if (uniWv.mPdfViewRoot.getVisibility() != View.VISIBLE) {//pdf view is not showing
                                            uniWv.goBack();
                                        }
                                    }
                                }
                                // 将pdf根节点隐藏
                                if (wvParams.isHasPdfView()) {//there is pdf on the web
                                    if (uniWv != null) {
                                        uniWv.showWebview();
                                        uniWv.mPdfViewRoot.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                closeWebview("onBackPressed");
                            }
                        }
                    }
                }
            }
        }

        if (uniWv != null) {
            onClickDeviceBackKeyCallBack();
        }
    }

    public void onDestroy() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onDestroy...");
        if (Build.VERSION.SDK_INT >= 14 && mSensorManager != null) {
            if (!wvParams.isTurnOffSensor()) {
                mSensorManager.unregisterListener(mSensorEventListener); // 释放重力感应资源
                mSensorManager = null;
            }
        }
        if (mKeyboardUtil2 != null) {
            mKeyboardUtil2.release();
            mKeyboardUtil2 = null;
        }

        if (uniWv != null) {
            uniWv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            uniWv.clearHistory();
            ViewGroup parent = (ViewGroup) uniWv.getParent();
            parent.removeView(uniWv);
            uniWv.onDestroy();
            uniWv.destroy();
            uniWv = null;
        }
        mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;
        if (outJumpDialog != null) {
            outJumpDialog.destroy();
            outJumpDialog = null;
        }
        if (saveImageConfirmDialog != null) {
            saveImageConfirmDialog.destroy();
            saveImageConfirmDialog = null;
        }

        if (mGameContext != null && gameOldConfig != null) {
            mGameContext.getResources().updateConfiguration(gameOldConfig, mGameContext.getResources().getDisplayMetrics());
            gameOldConfig = null;
        }

        ModulesManager.getInst().onDestroy();

        mGameContext = null;
        webviewBackgroundColor = null;
        webviewBackgroundAlpha = null;
        isSetFirstLandscapeDragSize = true;
        isDraggableFullScreen = false;
        isReadyToRestore = false;
        wvParams = null;
        mProxy = null;
        oldUrl = "";

        shrinkAnimation = null;
        growAnimation = null;
    }


    @JavascriptInterface
    public void nativeCall(final String action, final String data) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "$NGRemoteService.callback.call2, action:" + action + ", data:" + data);

        if (action.equals("close")) {
            closeWebview("js");
        } else if (action.equals("loaded")) {
            mGameContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 隐藏loading 动画
                    if (qstLoadingView != null) {
                        qstLoadingView.setVisibility(View.GONE);
                    }
                }
            });
        } else if (action.equals("log")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                NgWebviewLog.i(jsonObject.getString("tag"), jsonObject.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (action.equals("toast")) {
            Context context = mGameContext != null ? mGameContext : null;
            if (context == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                String message = jsonObject.getString("message");
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(mGameContext, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //回调通知调用方
        mGameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NgWebviewLog.i("UniSDK NgWebviewProxy2", "WebViewProxy [CallbackInterface] OnWebViewListener.OnAction, current thread=" + Thread.currentThread().getId());
                if (mWebViewCallback != null) {
                    mWebViewCallback.surveyNotifyNative(action, data);
                }

            }
        });

        // 通知 OnWebViewNativeCall
        JSONObject json = new JSONObject();
        try {
            json.put("methodId", "OnWebViewNativeCall");
            json.put("action", action);
            json.put("data", data);
            handleExtendFunc(json.toString());
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "OnWebViewNativeCall JSONException: " + e.getMessage());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onActivityResult...");
        if (uniWv != null) {
            uniWv.onActivityResult(requestCode, resultCode, data);
        }
    }

}
