package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.netease.glide.RequestManager;
import com.netease.glide.request.target.CustomTarget;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.NgwebviewProxy2Callback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import org.json.JSONObject;

public class NgWebviewProxy2 {
    private long lastExecutedTime = 0;

    private WebViewConfig wvParams;
    private Activity mGameContext;
    private UniWebView uniWv;
    private FrameLayout mUniWvRootView;
    private WebViewCallback mWebViewCallback;
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;

    private boolean isHasUnisdk = true;
    private SdkBase sdkBase;
    private boolean isFistOpen = true;
    // 是否展示头部的导航栏
    public boolean isShowNavigationBar = true;
    private NgwebviewProxy2Callback mNgwebviewProxy2Callback;

    // 进入多窗口时关闭了黑边则为true
    private boolean isCloseBlackBorderOfMultiWindow = false;

    // Top navigationBar 控件们
    private RelativeLayout mTopNavigationBar;
    private FrameLayout mUniWvContainer;
    private LinearLayout mBlackBorderTop;
    private LinearLayout mBlackBorderRight;

    // Right navigationBar 控件们
    private RelativeLayout mRightNavigationBar;

    private String callbackData;
    private int rotation;

    private ImageView tDrag; // 全竖屏-横竖屏切换按钮，若是处当前全竖屏状态，则显示横屏按钮，否则显示竖屏按钮
    private ImageView tMaxSize; // 直接放大成全竖屏按钮
    private ImageView rRestore; // 横屏-最小化功能按钮，点击转为竖屏小窗模式
    // 是否处于全竖屏状态
    private boolean isDraggableFullScreen = false;
    // 是否处于全屏状态
    private boolean isRealFullScreen = false;

    private int mScreenWidth;

    private CustomTarget<Drawable> mCustomTarget;
    private RequestManager mGameActivityRequestManager;

    private Handler mainHandler;
    private Runnable loadOutJumpDialogRunnable; // 外跳确认弹窗

    private ScaleAnimation shrinkAnimation = null;
    private ScaleAnimation growAnimation = null;

    public void closeWebview(final String closeSource) {
        long currentTimestamp = System.currentTimeMillis();
        if (currentTimestamp - lastExecutedTime < 1000) {
            return;
        }
        lastExecutedTime = currentTimestamp;

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview...——closeSource :" + closeSource);

        mGameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (wvParams == null) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview() wvParams is null");
                        return;
                    }

                    if (mUniWvRootView == null) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview() mUniWvRootView is null");
                        return;
                    }

                    isFistOpen = true;
                    mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "closeWebview...——mUniWvRootViewLayoutParams.width :" + mUniWvRootViewLayoutParams.width);


                    // 处理WebView关闭
                    JSONObject reqObj1 = new JSONObject();
                    try {
                        reqObj1.put("methodId", "NGWebViewClose");
                        reqObj1.put("func", "webview_close");
                        if (uniWv != null) {
                            reqObj1.put("URL", uniWv.getUrl());
                        }
                        reqObj1.put("closeSource", closeSource);
                        reqObj1.put("webviewCtx", wvParams.getWebviewCtx());

                        String floating = "";
                        // 可拖拽时根据浮窗位置判断 Full / Left / Right
                        if (wvParams.isDraggable()) {
                            if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0
                                    || mUniWvRootViewLayoutParams.width >= mScreenWidth
                                    || mUniWvRootViewLayoutParams.width == WindowManager.LayoutParams.MATCH_PARENT) {
                                floating = "Full";
                            } else {
                                if ((mUniWvRootViewLayoutParams.x + mUniWvRootViewLayoutParams.width) < mScreenWidth/2) {
                                    floating = "Left"; // 左浮窗
                                } else {
                                    floating = "Right"; // 右浮窗
                                }
                            }

                            reqObj1.put("floating", floating);
                        }

                        handleExtendFunc(reqObj1.toString());

                        if (mWebViewCallback != null) {
                            String cSource;
                            switch (closeSource) {
                                case "button":
                                    cSource = "1";
                                    break;
                                case "js":
                                    cSource = "2";
                                    break;
                                case "standaloneSDK":
                                    cSource = "3";
                                    break;
                                default:
                                    cSource = "1";
                            }
                            mWebViewCallback.close(uniWv != null ? uniWv.getUrl() : null, cSource, wvParams.getWebviewCtx(), floating);
                        }

                        if (isHasUnisdk && sdkBase != null) {
                            sdkBase.setPropInt("NGWEBVIEW_STATUS", -1);
                        }
                    } catch (Exception e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewClose JSONException: " + e.getMessage());
                    }

                    if (wvParams.isGmbridge()) {
                        JSONObject reqObj2 = new JSONObject();
                        try {
                            reqObj2.put("methodId", "onWebClose");

                            handleExtendFunc(reqObj2.toString());
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "onWebClose JSONException: " + e.getMessage());
                        }
                    }

                    try {
                        JSONObject reqObj4 = new JSONObject();
                        reqObj4.put("methodId", "NtCloseWebView");
                        reqObj4.put("result", "0");

                        handleExtendFunc(reqObj4.toString());
                    } catch (Exception e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "NtCloseWebView JSONException: " + e.getMessage());
                    }

                    // 回调到渠道方渠道标识
                    if (!TextUtils.isEmpty(wvParams.getCallbackChannel())) {
                        JSONObject reqObj5 = new JSONObject();
                        try {
                            reqObj5.put("methodId", "ngwebviewCallbackToChannel");
                            reqObj5.put("channel", wvParams.getCallbackChannel());
                            reqObj5.put("closeSource", closeSource);
                            reqObj5.put("extraData", wvParams.getExtraData());
                            if (!TextUtils.isEmpty(callbackData)) {
                                reqObj5.put("callbackData", callbackData);
                            }

                            handleExtendFunc(reqObj5.toString());
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "ngwebviewCallbackToChannel JSONException: " + e.getMessage());
                        }
                    }

                    // 通过 ngwebview_notify_native 通知原生 webview 已关闭
                    try {
                        JSONObject reqObj7 = new JSONObject();
                        reqObj7.put("methodId", "ngwebview_notify_native");
                        JSONObject payData = new JSONObject();
                        payData.put("methodId", "closeWebView");
                        payData.put("closeSource", closeSource);
                        payData.put("webviewCtx", wvParams.getWebviewCtx());

                        reqObj7.put("reqData", payData);

                        handleExtendFunc(reqObj7.toString());
                    } catch (Exception e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "ngwebview_notify_native JSONException: " + e.getMessage());
                    }

                    if (mGameContext != null && mUniWvRootView != null && mUniWvRootView.isAttachedToWindow()) {
                        if (!isNoDisplayedScreen()) {
                            NgWebviewLog.i("UniSDK NgWebviewProxy2", "floatView remove()");
                            mGameContext.getWindowManager().removeView(mUniWvRootView);
                        }
                    }

                    // 处理Glide资源释放
                    if (mGameActivityRequestManager != null && mCustomTarget != null) {
                        mGameActivityRequestManager.clear(mCustomTarget);
                        mGameActivityRequestManager = null;
                        mCustomTarget = null;
                    }

                    // 处理延时操作runnable
                    if (mainHandler != null && loadOutJumpDialogRunnable != null) {
                        mainHandler.removeCallbacks(loadOutJumpDialogRunnable);

                        mainHandler = null;
                        loadOutJumpDialogRunnable = null;
                    }

                    // 触发NgwebviewProxy2Callback接口回调
                    if (mNgwebviewProxy2Callback != null) {
                        mNgwebviewProxy2Callback.close();
                        mNgwebviewProxy2Callback = null;
                    }

                    // 一些数据清掉
                    onDestroy();
                } catch (Exception e) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "NGWebViewClose Exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 显示top Navigation Bar，隐藏右侧 Navigation Bar
     */
    private void showTopNavigationBar() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showTopNavigationBar...");

        // top Navigation Bar 按钮展示
        if (tMaxSize != null && wvParams.isShowFullScreenBtn()) {
            tMaxSize.setVisibility(View.VISIBLE);
        }

        if (tDrag != null && tDrag.getVisibility() == View.GONE) {
            if (shrinkAnimation != null) shrinkAnimation.cancel();
            if (growAnimation != null) growAnimation.cancel();
            tDrag.setVisibility(View.VISIBLE);
        }

        // 设置 top_navigation_bar 属性 位于顶部
        RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams)mTopNavigationBar.getLayoutParams();
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0); // 清除底部对齐规则
        mTopNavigationBar.setLayoutParams(topLayoutParams);

        // 设置 ua_wv_container 属性 位于 top_navigation_bar 下方
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams)mUniWvContainer.getLayoutParams();
        contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.top_navigation_bar);
        contentLayoutParams.addRule(RelativeLayout.ABOVE, 0); // 清除 ABOVE 规则

        int InMultiWindowModeValue = 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mGameContext.isInMultiWindowMode()) {
            InMultiWindowModeValue = 1;
        }

        if (InMultiWindowModeValue == 1) {
            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // 多窗口保持体验一致，webview都再顶上
        }
        mUniWvContainer.setLayoutParams(contentLayoutParams);

        // 控制 top_navigation_bar 是否显示
        if (wvParams.isNavigationBarVisible() && isShowNavigationBar) {
            mTopNavigationBar.setVisibility(View.VISIBLE);
        } else {
            mTopNavigationBar.setVisibility(View.GONE);
        }
        mRightNavigationBar.setVisibility(View.GONE);
    }

    /**
     * 显示bottom Navigation Bar，隐藏右侧 Navigation Bar
     */
    private void showBottomNavigationBar() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showBottomNavigationBar...");
        if (wvParams == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "showBottomNavigationBar wvParams is null");
            return;
        }

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "tDrag.getVisibility(): "+tDrag.getVisibility());
        if (wvParams.isDraggable() && tDrag != null && tDrag.getVisibility() == View.VISIBLE) {
            if (shrinkAnimation != null) shrinkAnimation.cancel();
            if (growAnimation != null) growAnimation.cancel();
        }

        if (this.wvParams.isDraggable() && isDraggableFullScreen) {
            // 设置 top_navigation_bar 属性 位于底部
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams)mTopNavigationBar.getLayoutParams();
            topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0); // 清除顶部对齐规则
            topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            mTopNavigationBar.setLayoutParams(topLayoutParams);
            // 设置 ua_wv_container 属性 位于 black_border_top 下方、top_navigation_bar 上方
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams)mUniWvContainer.getLayoutParams();
            contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.black_border_top);
            contentLayoutParams.addRule(RelativeLayout.ABOVE, R.id.top_navigation_bar);
            int InMultiWindowModeValue = 2;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mGameContext.isInMultiWindowMode()) {
                InMultiWindowModeValue = 1;
            }
            if (InMultiWindowModeValue == 1) {
                contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // 多窗口保持体验一致，webview都再顶上
            }
            mUniWvContainer.setLayoutParams(contentLayoutParams);
        }

        if (tMaxSize != null) {
            tMaxSize.setVisibility(View.GONE);
        }

        if (tDrag != null && tDrag.getVisibility() == View.VISIBLE) {
            if (shrinkAnimation != null) shrinkAnimation.cancel();
            if (growAnimation != null) growAnimation.cancel();
            tDrag.setVisibility(View.GONE);
        }

        if (wvParams.isNavigationBarVisible() && isShowNavigationBar) {
            mTopNavigationBar.setVisibility(View.VISIBLE);
        } else {
            mTopNavigationBar.setVisibility(View.GONE);
        }
        mRightNavigationBar.setVisibility(View.GONE);
    }

    /**
     * 显示右侧 Navigation Bar，隐藏top Navigation Bar
     */
    private void showRightNavigationBar() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showRightNavigationBar...");
        if (this.wvParams == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "showRightNavigationBar wvParams is null");
            return;
        }

        if (this.wvParams.isDraggable() && tDrag != null && tDrag.getVisibility() == View.VISIBLE) {
            if (shrinkAnimation != null) shrinkAnimation.cancel();
            if (growAnimation != null) growAnimation.cancel();
            tDrag.setVisibility(View.GONE);
        }

        if (this.wvParams.isDraggable() && rRestore != null && this.wvParams.isShowFullScreenBtn()) {
            rRestore.setVisibility(View.VISIBLE);
        }
        // 是否展示导航栏
        if (this.wvParams.isNavigationBarVisible() && isShowNavigationBar) {
            mRightNavigationBar.setVisibility(View.VISIBLE);
        } else {
            mRightNavigationBar.setVisibility(View.GONE);
        }

        mTopNavigationBar.setVisibility(View.GONE);
    }

    /**
     * 隐藏 NavigationBar
     */
    private void hideNavigationBar() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "hideNavigationBar...");
        if(mTopNavigationBar != null){
            mTopNavigationBar.setVisibility(View.GONE);
        }
        if(mRightNavigationBar != null){
            mRightNavigationBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示右侧黑块及关闭top黑块
     */
    private void showRightBlackBorder() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showRightBlackBorder...");
        if (mBlackBorderRight != null) {
            mBlackBorderRight.setVisibility(View.VISIBLE);
        }
        if (mBlackBorderTop != null) {
            mBlackBorderTop.setVisibility(View.GONE);
        }
    }

    /**
     * 显示顶部黑块及关闭right黑块
     */
    private void showTopBlackBorder() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showTopBlackBorder...");
        if (mBlackBorderTop != null) {
            mBlackBorderTop.setVisibility(View.VISIBLE);
        }
        if (mBlackBorderRight != null) {
            mBlackBorderRight.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏所有黑块
     */
    private void hideAllBlackBorder() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "hideAllBlackBorder...");
        if (mBlackBorderTop != null) {
            mBlackBorderTop.setVisibility(View.GONE);
        }
        if (mBlackBorderRight != null) {
            mBlackBorderRight.setVisibility(View.GONE);
        }
    }

    /**
     * 切换多窗口隐藏/显示黑块逻辑处理
     * @param isInMultiWindowMode 是否是多窗口
     */
    public void handleOnBlackBorderOfMultiWindow(boolean isInMultiWindowMode) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleOnBlackBorderOfMultiWindow...");
        if (wvParams == null) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "ngwebview has closed...");
            return;
        }

        if (!isInMultiWindowMode) { // 普通模式
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "out MultiWindow...");
            if (wvParams.isHasCutout()) {
                // 真实全屏时根据屏幕方向恢复黑边
                if (isRealFullScreen && wvParams.isHasCutout() && !wvParams.isSurvey()) {
                    if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                        showRightBlackBorder();
                    }
                }

                if (isRealFullScreen && wvParams.isHasCutout() && !wvParams.isSurvey()) {
                    if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
                        showTopBlackBorder();
                    }
                }
            }
            isCloseBlackBorderOfMultiWindow = false;
        } else { // 多窗口模式
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "enter MultiWindow...");
            // 隐藏刘海屏黑边
            if (wvParams.isHasCutout()) {
                hideAllBlackBorder();
            }
            isCloseBlackBorderOfMultiWindow = true;
        }
    }

    // 设置沉浸式全屏，隐藏系统状态栏和导航栏
    public void setImmersiveLayout() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "setImmersiveLayout...");
        if (mUniWvRootView == null) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2","setImmersiveLayout mUniWvRootView is null");
            return;
        }

        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            mUniWvRootView.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            mUniWvRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

}
