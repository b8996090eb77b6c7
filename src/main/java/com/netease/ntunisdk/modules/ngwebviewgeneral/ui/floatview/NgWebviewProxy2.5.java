package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.WebViewProxy;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.SaveImageConfirmDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.BitmapUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LauangeUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {
    private SdkBase sdkBase;
    private ModulesManager modulesManager;
    private RelativeLayout mContentView;
    private Activity mGameContext;
    private WebViewConfig wvParams;
    private UniWebView uniWv;
    private FrameLayout mUniWvRootView;
    private FrameLayout mUniWvContainer;
    private String webviewBackgroundColor;
    private boolean isHasUnisdk = true;
    private WebViewCallback mWebViewCallback;
    SaveImageConfirmDialog saveImageConfirmDialog;
    private String imagePath = "";
    private int mTargetSdkVersion = 0;
    private void initWebview() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // 非主进程时为WebView数据目录设置后缀
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            if (!mGameContext.getPackageName().equals(Application.getProcessName()))
            {
                NgWebviewLog.d("GifLoadingDialog", Application.getProcessName());
                UniWebView.setDataDirectorySuffix(Application.getProcessName());
            }
        }
        // 创建uniWv并加入容器
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mGameContext is activity :  " + (mGameContext == null ? null : true));
        uniWv = new UniWebView(mGameContext, mUniWvRootView, wvParams);
        uniWv.setInitialScale(10);
        mUniWvContainer.addView(uniWv, 0, params);
        mUniWvContainer.requestLayout();
        // 为uniWv设置按键事件监听器
        uniWv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                NgWebviewLog.d("uniWv OnKeyListener", "uniWv keyCode: " + keyCode);
                NgWebviewLog.d("uniWv OnKeyListener", "uniWv event: " + event);
                if(wvParams.isFloatView()){
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                        NgWebviewProxy2.getInstance().onBackPressed();
                        return true;
                    }
                }
                return false;
            }
        });
        // 为uniWv设置焦点事件监听器
        uniWv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                NgWebviewLog.d("uniWv OnFocusChangeListener", "View: " + v +" hasFocus: " +hasFocus );
            }
        });
            // 为WebView添加LongClickListener
        uniWv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 判断用户是否需要独立的webView，如果是，返回false，不进行任何处理，交给webView自己处理
                if(wvParams.isIndependentWebview()){
                    return false;
                }
                // 获取HitTestResult对象
                WebView.HitTestResult htr = uniWv.getHitTestResult();
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "uniWv long Click, HitTestResult: " + htr);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "uniWv isfocus " +uniWv.isFocusable());
                // 检查HitTestResult对象的类型
                if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE || htr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    if (saveImageConfirmDialog == null && mGameContext != null) {
                        saveImageConfirmDialog = new SaveImageConfirmDialog(mGameContext);
                    }
                    if (saveImageConfirmDialog != null) {
                        saveImageConfirmDialog.showOfConfirmAndCancelDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 用户点击了"保存图片"按钮
                                // 添加处理保存图片的逻辑
                                imagePath = htr.getExtra();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mTargetSdkVersion >= Build.VERSION_CODES.M){
                                    NgWebviewLog.d("UniSDK NgWebviewProxy2","Long press to save the picture and apply for permission");
                                    LauangeUtil.getPermissionText(mGameContext, 329, wvParams);
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("methodId","requestPermission");
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mTargetSdkVersion >= Build.VERSION_CODES.TIRAMISU){
                                            jsonObject.put("permissionName", "android.permission.READ_MEDIA_IMAGES");
                                        } else {
                                            jsonObject.put("permissionName", "android.permission.WRITE_EXTERNAL_STORAGE");
                                        }
                                        jsonObject.put("firstText", LauangeUtil.msg);
                                        jsonObject.put("retryText", LauangeUtil.msg);
                                        jsonObject.put("positiveText", LauangeUtil.sure);
                                        jsonObject.put("negativeText", LauangeUtil.cancel);
                                        jsonObject.put("refuseTip", LauangeUtil.refuseTip);
                                        jsonObject.put("firstTwoBtn", "true");
                                        jsonObject.put("shouldRetry", "false");
                                        jsonObject.put("showDialog", LauangeUtil.enablePermissionTip);
                                        jsonObject.put("gotoSetting", "true");
                                        jsonObject.put("gotoSettingReason", LauangeUtil.settingTip);
                                        jsonObject.put("extra", "longClick");
                                    } catch (JSONException e) {
                                        NgWebviewLog.e("UniSDK NgWebviewProxy2","request save Image Permission JSONException: " + e.getMessage());
                                    }
                                    ModulesManager.getInst().extendFunc("ngWebViewGeneral", "permission", jsonObject.toString());
                                }else {
                                    NgWebviewLog.d("UniSDK NgWebviewProxy2","Lower versions of Android do not require permissions");
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Bitmap bitmap = null;
                                                if(!TextUtils.isEmpty(imagePath) && !UriUtil.isHttpOrHttps(imagePath)){
                                                    bitmap = BitmapUtil.base64ToBitmap(imagePath);
                                                } else if(TextUtils.isEmpty(imagePath)){
                                                    NgWebviewLog.e("UniSDK NgWebviewProxy2","longClick url and data is null");
                                                    return;
                                                } else {
                                                    bitmap = BitmapUtil.getRemoteBitmap(imagePath);
                                                }
                                                if(bitmap != null){
                                                    save2Album(bitmap);
                                                }else {
                                                    NgWebviewLog.e("UniSDK NgWebviewProxy2","longClick bitmap is null");
                                                }
                                            } catch (Exception e) {
                                                NgWebviewLog.e("UniSDK NgWebviewProxy2","longClick save2Album Exception: " + e.getMessage());
                                            }
                                        }
                                    }).start();
                                }
                                saveImageConfirmDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveImageConfirmDialog.dismiss();
                            }
                        });
                    }
                    // 返回true，以禁止默认的长按行为，例如显示图片的上下文菜单等。
                    return true;
                }
                return false;
            }
        });

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.isCallBackWhenClickWebview(): " + wvParams.isCallBackWhenClickWebview());
        // 为WebView添加TouchListener
        uniWv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NgWebviewLog.d("uniWv onTouch", "v: " + v);
                NgWebviewLog.d("uniWv onTouch", "event: " + event);
                NgWebviewLog.d("uniWv onTouchEvent", "uniWv event: " + event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 用户触摸到WebView
                        changeFocus(true);
                        return false;
                    case MotionEvent.ACTION_UP:
                        // 用户从WebView上的触摸中抬起
                        if (wvParams.isCallBackWhenClickWebview()) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("methodId", "ngwebviewClickTips");
                            } catch (JSONException e) {
                                NgWebviewLog.e("UniSDK NgWebviewProxy2","ngwebviewClickTips JSONException: " + e.getMessage());
                            }
                            if(mWebViewCallback != null){
                                mWebViewCallback.clickTips();
                            }
                            handleExtendFunc(json.toString());
                        }
                        break;
                }
                return false;
            }
        });

        // 设置webView的背景透明且背景颜色
        if (!TextUtils.isEmpty(webviewBackgroundColor)){
            try {
                uniWv.setBackgroundColor(Color.TRANSPARENT);
                mUniWvRootView.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
                mContentView.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
                mUniWvContainer.setBackgroundColor(Color.parseColor(webviewBackgroundColor));
            }catch (RuntimeException e){
                NgWebviewLog.e("UniSDK NgWebviewProxy2","webviewBackgroundColor Format error: "+e.getMessage());
            }
        }
        // disable force dark mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uniWv.setForceDarkAllowed(false);
        }
        // set useragent
        String gameID = wvParams.getYYGameID();
        String appVersionName = wvParams.getAppVersionName();
        String scriptVersion = wvParams.getScriptVersion();
        if (TextUtils.isEmpty(scriptVersion)) {
            scriptVersion = appVersionName;
        }
        String channelID = wvParams.getChannelID();
        uniWv.setUserAgent(gameID, appVersionName, scriptVersion, channelID, wvParams.getAdditionalUserAgent());
        // default cache mode
        uniWv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // textzoom is full zoom setting
        uniWv.getSettings().setTextZoom(100);
        // disable local file access
        uniWv.getSettings().setAllowFileAccess(false);
        uniWv.getSettings().setAllowFileAccessFromFileURLs(false);
        uniWv.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // set webview can load with vertical
        uniWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // enable javascript
        uniWv.getSettings().setJavaScriptEnabled(true);
        // disable saving passwords
        uniWv.getSettings().setSavePassword(false);
        uniWv.getSettings().setDomStorageEnabled(true);
        uniWv.getSettings().setDatabaseEnabled(true);

        // 添加JS BRIDGE
        uniWv.addJavascriptInterface(this, "AndroidJSBridge");
        uniWv.setUniWebViewCallback((json, jsMethod) -> {
           NgWebviewLog.d("UniSDK NgWebviewProxy2","UniWebview callback, json=" + json + ", jsMethod=" + jsMethod);
            // 找到UniSDK配置
            if (wvParams == null) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2","UniWebview callback, wvParams is null");
                return;
            }
            String intercept_schemes = wvParams.getIntercept_schemes();
            try {
                // 需要传递给SDK的json
                JSONObject jsonToNative = new JSONObject();
                jsonToNative.put("methodId", "NGWebViewOpenURL");
                // 需要处理的json
                JSONObject jsonRaw = new JSONObject(json);
                // 获取方法体
                String func = jsonRaw.optString("func");
                if(func.contains("GameMusic")){
                    String params = jsonRaw.optString("params");
                    jsonToNative.put("func", func);
                    jsonToNative.put("params", params);
                    jsonToNative.put("callback", jsMethod);
                    handleExtendFunc(json);
                } else if(func.contains("interceptUrl") && !TextUtils.isEmpty(intercept_schemes)){
                    String[] schemes = intercept_schemes.split(",");
                    String params = jsonRaw.optString("params");
                    boolean isInterceptUrl = false;
                    for (String scheme : schemes){
                        if(params.startsWith(scheme)){
                            isInterceptUrl = true;
                            break;
                        }
                    }
                    // 跳转入参校验
                    if(isInterceptUrl){
                        if(params.startsWith("idvurl://")){
                            jsonToNative.put("gameHandleURL", params);
                            handleExtendFunc(jsonToNative.toString());
                        } else if(params.startsWith("unisdk-jsbridge://")){
                            String action = params.substring(params.indexOf("://msg/")+7, params.indexOf("?data="));
                            String data = params.substring(params.indexOf("?data=")+6, params.indexOf("&random="));
                            nativeCall(action, data);
                        }
                    }
                }
            } catch (JSONException e) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2","UniWebViewCallback JSONException: " + e.getMessage());
            }
        });

        // remove injected JS interfaces on older versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            uniWv.removeJavascriptInterface("searchBoxJavaBridge_");
            uniWv.removeJavascriptInterface("accessibility");
            uniWv.removeJavascriptInterface("accessibilityTraversal");
        }
        // support debug webview
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && ((mGameContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
            UniWebView.setWebContentsDebuggingEnabled(true);
        }
        // 加载页面
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "webview begin loadUrl...");
        uniWv.loadUrl(wvParams.getUrl());
    }

    /**
     * Save a Bitmap to the system album.
     * @param bitmap Bitmap to save.
     */
    private void save2Album(Bitmap bitmap) {
        // Get the public DCIM directory
        File pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Generate a unique file name for the picture based on the current time
        File file = new File(pictureDirectory, "ngwebview_" + System.currentTimeMillis() + ".jpg");
        try {
            // Create a FileOutputStream for the file
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Compress the bitmap and write it to the FileOutputStream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            // Flush and close the FileOutputStream
            fileOutputStream.flush();
            fileOutputStream.close();
            onSaveSuccess(file);
        } catch (IOException e) {
            // Show the failure tip if an IOException occurs
            showIsSaveImageSuccessTip(false);
            NgWebviewLog.e("UniSDK NgWebviewProxy2","save2Album IOException: " + e.getMessage());
        }
    }

    /**
     * Callback method to be called after the picture is saved successfully.
     * @param file The saved picture file.
     */
    private void onSaveSuccess(File file) {
        // Broadcast an intent to update the media store with the new picture file
        mGameContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        // Show a toast message to indicate that the picture was saved successfully
        showIsSaveImageSuccessTip(true);
    }

    /**
     * Displays a toast message to indicate whether saving the image was successful or not.
     *
     * @param isSuccess A boolean value indicating if the save was successful or not.
     */
    private void showIsSaveImageSuccessTip(final boolean isSuccess){
        // Make sure mGameContext is not null to avoid NullPointerException
        if(mGameContext != null){
            // Run on UI thread to display the toast message
            mGameContext.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Determine the message to display based on the success status
                        String tip = isSuccess ? LauangeUtil.saveImageSuccessTip : LauangeUtil.saveImageFailTip;
                        // Make sure the tip is not empty and mGameContext is not null before displaying the toast
                        if(!TextUtils.isEmpty(tip) && !(mGameContext == null)){
                            // Display the toast message
                            Toast.makeText(mGameContext, tip, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Log any exceptions that occur
                        NgWebviewLog.e("UniSDK NgWebviewProxy2","showIsSaveImageSuccessTip Exception: " + e.getMessage());
                    }
                }
            });
        }
    }

    private void handleExtendFunc(String json){
        NgWebviewLog.d("UniSDK NgWebviewProxy2","handleExtendFunc...");
        NgWebviewLog.d("UniSDK NgWebviewProxy2","json: " + json);
        try {
            modulesManager = ModulesManager.getInst();
            if (isHasUnisdk) {
                sdkBase = (SdkBase) SdkMgr.getInst();
            }
            if (modulesManager != null || sdkBase !=null) {
                // 转换成调用的json
                JSONObject jsonObject = new JSONObject(json);
                // 获取调用需要的参数
                String methodId = jsonObject.optString("methodId");
                String source = jsonObject.optString("source");
                int methodIdType = -1;
                switch (methodId) {
                    case "ngwebview_notify_native":
                        methodIdType = 0;
                        break;
                    case "execute_extend_func":
                        methodIdType = 1;
                        break;
                    case "gmbridge_show_notice":
                        methodIdType = 2;
                        break;
                    case "ngwebviewCallbackToChannel":
                        methodIdType = 3;
                        break;
                    case "OnWebViewNativeCall":
                        methodIdType = 4;
                        break;
                    default:
                }
                switch (methodIdType){
                    case 0:
                        // 回调调用接口
                        JSONObject reqData = jsonObject.optJSONObject("reqData");
                        String methodId2 = null;
                        if(reqData != null){
                            methodId2 = reqData.optString("methodId");
                        }
                        jsonObject.put("callback_id",jsonObject.optString("identifier"));
                        if(!TextUtils.isEmpty(methodId2)){
                            if (TextUtils.isEmpty(source)) {
                                if(sdkBase !=null){
                                    sdkBase.ntExtendFunc(jsonObject.toString());
                                }else {
                                    modulesManager.extendFunc(source, "ngWebViewGeneral", jsonObject.toString());
                                }
                            } else {
                                modulesManager.extendFunc(source, "ngWebViewGeneral", jsonObject.toString());
                            }
                        } else {
                            if (TextUtils.isEmpty(source)) {
                                if(sdkBase !=null) {
                                    sdkBase.extendFuncCall(jsonObject.toString());
                                } else {
                                    modulesManager.callback(source, "ngWebViewGeneral", jsonObject.toString());
                                }
                            } else {
                                modulesManager.callback(source, "ngWebViewGeneral", jsonObject.toString());
                            }
                        }
                        if(mWebViewCallback != null){
                            mWebViewCallback.notifyNative(jsonObject.optString("identifier"), reqData!=null? reqData.toString():null);
                        }
                        break;
                    case 1:
                        reqData = jsonObject.optJSONObject("reqData");
                        if(reqData == null){
                            NgWebviewLog.e("UniSDK NgWebviewProxy2","execute_extend_func reqData is null");
                            return;
                        }
                        if(wvParams == null){
                            NgWebviewLog.e("UniSDK NgWebviewProxy2","execute_extend_func wvParams is null");
                            return;
                        }
                        methodId2 = reqData.optString("methodId");
                        String channel = reqData.optString("channel");
                        reqData.put("callback_id", jsonObject.optString("identifier"));
                        if(!TextUtils.isEmpty(methodId2)){
                            if(!TextUtils.isEmpty(source) || sdkBase ==null){
                                modulesManager.extendFunc(source, "ngWebViewGeneral", reqData.toString());
                            }else if("ngshare".equals(channel)){
                                sdkBase.ntExtendFunc(reqData.toString(), new Object[]{mGameContext});
                            } else{
                                sdkBase.ntExtendFunc(reqData.toString());
                            }
                        }
                        break;
                    case 2:
                        JSONObject reqDataJsonObject = jsonObject.optJSONObject("reqData");
                        if(reqDataJsonObject == null){
                            NgWebviewLog.e("UniSDK NgWebviewProxy2","gmbridge_show_notice reqData is null");
                            return;
                        }
                        JSONObject reqShareData = reqDataJsonObject.optJSONObject("req_share_data");
                        if(reqShareData == null){
                            NgWebviewLog.e("UniSDK NgWebviewProxy2","gmbridge_show_notice req_share_data is null");
                            return;
                        }
                        reqShareData.put("callback_id",jsonObject.optString("identifier"));
                        if (TextUtils.isEmpty(source)) {
                            if(sdkBase !=null) {
                                sdkBase.ntExtendFunc(reqShareData.toString());
                            }
                        }
                        break;
                    case 3:
                        if(isHasUnisdk){
                            sdkBase.ntExtendFunc(json);
                        }
                        break;
                    case 4:
                        String action = jsonObject.optString("action");
                        String data = jsonObject.optString("data");
                        if(isHasUnisdk){
                            WebViewProxy.getInstance().getCallbackInterface().nativeCall(action, data);
                        }
                        break;
                    default:
                        // 其他方法直接回调
                        if (TextUtils.isEmpty(source) && sdkBase != null) {
                            sdkBase.extendFuncCall(json);
                            return;
                        }
                        modulesManager.callback(source, "ngWebViewGeneral", json);
                        break;
                }
            }
        } catch (JSONException e){
            NgWebviewLog.e("UniSDK NgWebviewProxy2","handleExtendFunc JSONException: " + e.getMessage());
        }
    }

}
