package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.netease.glide.Glide;
import com.netease.glide.RequestManager;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;

import java.io.File;
import java.lang.reflect.Field;
import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {
    private WebViewConfig wvParams;
    private FrameLayout gifLoadingLayout;

    private WebViewCallback mWebViewCallback;

    private ProgressBar nativeProgressBar;

    private RelativeLayout mContentView;//main act root viewgroup
    private FrameLayout mUniWvRootView;//root view
    private RelativeLayout mTopNavigationBar;
    private RelativeLayout mRightNavigationBar;
    private RelativeLayout qstLoadingView;
    private FrameLayout mUniWvContainer;
    private Activity mGameContext;
    private RequestManager mGameActivityRequestManager;
    private int rotation;
    private String webviewBackgroundAlpha;
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
    private final String brand = Build.BRAND;
    private int mScreenWidth;
    private int mScreenHeight;
    private boolean isHasUnisdk = true;
    private ScaleAnimation shrinkAnimation = null;
    private ScaleAnimation growAnimation = null;


    private SdkBase sdkBase;


    private  void handleViewDisplay() {
        try {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleViewDisplay...");
            mUniWvRootViewLayoutParams = new WindowManager.LayoutParams();
            mUniWvRootView.setPadding(0, 0, 0, 0);
            if (wvParams.getWidth() == 0 || wvParams.getHeight() == 0) {
                if (wvParams.isFullScreenNoAdaptive()) {
                    try {
                        Field field = mUniWvRootViewLayoutParams.getClass().getField("layoutInDisplayCutoutMode");
                        field.setInt(mUniWvRootViewLayoutParams, 1);
                    } catch (Exception e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "handleViewDisplay Exception: " + e.getMessage());
                    }
                } else if (wvParams.isFullScreen()) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "isHasCutout=" + wvParams.isHasCutout());
                    if (wvParams.isHasCutout() && Build.VERSION.SDK_INT >= 28) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "brand: " + brand);
                        if (Build.VERSION.SDK_INT >= 30) {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                        } else {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                    }
                }

            } else {
                if (Build.VERSION.SDK_INT >= 28) {
                    if (wvParams.isHasCutout()) {
                        if (Build.VERSION.SDK_INT >= 30) {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                        } else {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                    }
                }
                if ((wvParams.isSurvey() && !wvParams.isSetSurveyXY())
                        || (wvParams.getOriginY() == (mScreenHeight / 10) && wvParams.getOriginX() == (mScreenWidth / 10))
                ) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by default");
                    mUniWvRootViewLayoutParams.gravity = Gravity.CENTER;
                } else {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "Centered by game");
                    mUniWvRootViewLayoutParams.x = wvParams.getOriginX();
                    mUniWvRootViewLayoutParams.y = wvParams.getOriginY();
                    mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;
                }
                mUniWvRootViewLayoutParams.width = wvParams.getWidth();
                mUniWvRootViewLayoutParams.height = wvParams.getHeight();

            }

            NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getIsFloatView(): " + wvParams.isFloatView());
            if (wvParams.isFloatView()) {
                // 窗口外的触摸事件传给下层, 同时接收外部触摸通知
                mUniWvRootViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            }

            // 特殊功能, 背景透明
            if (!TextUtils.isEmpty(webviewBackgroundAlpha)) {
                // 设置透明背景
                mUniWvRootViewLayoutParams.format = PixelFormat.TRANSPARENT;
                try {
                    mUniWvRootView.getBackground().setAlpha((int) (Float.parseFloat(webviewBackgroundAlpha) * 255));
                    mContentView.getBackground().setAlpha((int) (Float.parseFloat(webviewBackgroundAlpha) * 255));
                    mUniWvContainer.getBackground().setAlpha((int) (Float.parseFloat(webviewBackgroundAlpha) * 255));
                } catch (RuntimeException e) {
                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "webviewBackgroundAlpha Format error: " + e.getMessage());
                }
            }

            // 软键盘弹出时调整布局大小
            mUniWvRootViewLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

            mGameContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);

            if (mWebViewCallback != null) {
                mWebViewCallback.open(wvParams.getUrl(), wvParams.getWebviewCtx());
            }
            JSONObject openObj = new JSONObject();
            try {
                openObj.put("methodId", "NGWebViewOpenURL");
                openObj.put("inputURL", wvParams.getUrl());
                openObj.put("webviewCtx", wvParams.getWebviewCtx());
                handleExtendFunc(openObj.toString());
                if(isHasUnisdk)
                {
                    if (sdkBase != null) {
                        sdkBase.setPropInt("NGWEBVIEW_STATUS", 1);
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } catch (Exception e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "handleViewDisplay Exception: " + e.getMessage());
        }
    }

    private void initDraggableAnimation() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "initDraggableAnimation....");
        if (!wvParams.isDraggable()) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "initDraggableAnimation failed");
            return;
        }
        shrinkAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setDuration(100);
        shrinkAnimation.setFillAfter(false);
        growAnimation = new ScaleAnimation(0.8f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnimation.setDuration(100);
        growAnimation.setFillAfter(false);
    }

    private void initLayout() {
        int targetSdkVersion = mGameContext.getApplicationInfo().targetSdkVersion;
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "sdk_init=" + Build.VERSION.SDK_INT + ", targetSdkVersion=" + targetSdkVersion);
        updateScreenSize();
        mUniWvRootView = (FrameLayout) LayoutInflater.from(mGameContext).inflate(R.layout.ng_wv_main_act, null);
        mContentView = mUniWvRootView.findViewById(R.id.content_view);
        mUniWvContainer = mUniWvRootView.findViewById(R.id.webview_Container);
        mTopNavigationBar = mUniWvRootView.findViewById(R.id.top_navigation_bar);
        mRightNavigationBar = mUniWvRootView.findViewById(R.id.right_navigation_bar);
        mUniWvRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NgWebviewLog.d("mUniWvRootView setOnTouchListener", "v: " + v);
                NgWebviewLog.d("mUniWvRootView setOnTouchListener", "event: " + event);
                // 获取触屏动作，这是一个常量值
                int action = event.getAction();

                switch (action) {
                    // 点击窗口外部
                    case 4:
                        changeFocus(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void updateScreenSize() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateScreenSize...");
        if (mGameContext == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mGameContext.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

            switch (rotation) {
                case 3:
                case 1:
                    mScreenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    mScreenHeight = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    break;
                case 2:
                case 0:
                    mScreenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    mScreenHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    break;
                case 999:
                    mScreenWidth = displayMetrics.widthPixels;
                    mScreenHeight = displayMetrics.heightPixels;
                    break;
                default:
                    break;
            }
        } else {
            Display display = mGameContext.getWindowManager().getDefaultDisplay();
            switch (rotation) {
                case 3:
                case 1:
                    mScreenWidth = Math.max(display.getWidth(), display.getHeight());
                    mScreenHeight = Math.min(display.getWidth(), display.getHeight());
                    break;
                case 2:
                case 0:
                    mScreenWidth = Math.min(display.getWidth(), display.getHeight());
                    mScreenHeight = Math.max(display.getWidth(), display.getHeight());
                    break;
                case 999:
                    mScreenWidth = display.getWidth();
                    mScreenHeight = display.getHeight();
                    break;
                default:
                    break;
            }
        }


        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenWidth=" + mScreenWidth + ", mScreenHeight=" + mScreenHeight);
    }

    private void initLoadingView() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "initLoadingView...");
        if (wvParams.isSurvey()) {
            qstLoadingView = mUniWvRootView.findViewById(R.id.qst_loading_view);
            if (qstLoadingView != null) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "qstLoadingView: VISIBLE");
                qstLoadingView.setVisibility(View.VISIBLE);

                ImageView qst_loading_close = mUniWvRootView.findViewById(R.id.qst_loading_close);
                qst_loading_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject openObj = new JSONObject();
                        try {
                            openObj.put("methodId", "OnWebViewNativeCall");
                            openObj.put("action", "close");
                            openObj.put("data", "manual close");
                            handleExtendFunc(openObj.toString());
                        } catch (JSONException e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "OnWebViewNativeCall JSONException: " + e.getMessage());
                        }
                        closeWebview("button");
                    }
                });
            }
        } else if (wvParams.isShowGifLoading()) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "gifLoadingLayout: VISIBLE");
            gifLoadingLayout = mUniWvRootView.findViewById(R.id.loading_content_view);
            gifLoadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 阻止点击事件向下分发
                }
            });

            final ImageView imageView = mUniWvRootView.findViewById(R.id.gif_loading);

            imageView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int frameLayoutWidth = gifLoadingLayout.getWidth();
                        int frameLayoutHeight = gifLoadingLayout.getHeight();

                        int imageViewWidth = (int) (frameLayoutWidth * 0.3);
                        int imageViewHeight = (int) (frameLayoutHeight * 0.3);

                        // 如果设置了缩放比例，则使用该比例
                        if (wvParams.getLoadingScale() != 0) {
                            imageViewWidth = (int) (frameLayoutWidth * wvParams.getLoadingScale());
                            imageViewHeight = (int) (frameLayoutHeight * wvParams.getLoadingScale());
                        }

                        // 打印日志以便调试
                        NgWebviewLog.d("GifLoadingDialog", "frameLayoutWidth: " + frameLayoutWidth);
                        NgWebviewLog.d("GifLoadingDialog", "frameLayoutHeight: " + frameLayoutHeight);
                        NgWebviewLog.d("GifLoadingDialog", "loadingScale(): " + wvParams.getLoadingScale());

                        // 设置 ImageView 的尺寸
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.width = imageViewWidth;
                        layoutParams.height = imageViewHeight;
                        imageView.setLayoutParams(layoutParams);
                    } catch (Exception e) {
                        NgWebviewLog.e("UniSDK NgWebviewProxy2", "GifLoadingDialog Exception: " + e.getMessage());
                    }
                }
            });

            if (wvParams.isIndependentWebview() && !TextUtils.isEmpty(wvParams.getAnimationPath())) {
                File file = new File(wvParams.getAnimationPath());
                if (file.exists()) {
                    mGameActivityRequestManager = Glide.with(mGameContext);
                    mGameActivityRequestManager.load(file).into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    NgWebviewLog.e("GifLoadingDialog", "animationPath error!!!!");
                }
            } else {
                NgWebviewLog.d("GifLoadingDialog", "mGIFResourceId: " + ResIdReader.getDrawableId(mGameContext, "ng_wv_gif_loading"));

            }

            int mBGResourceId = ResIdReader.getDrawableId(mGameContext, "ng_wv_loading_bg");

            if (wvParams.isIndependentWebview() && !TextUtils.isEmpty(wvParams.getLoadingBackgroundPath())) {
                Bitmap backgroundBitmap = BitmapFactory.decodeFile(wvParams.getLoadingBackgroundPath());
                gifLoadingLayout.setBackground(new BitmapDrawable(mGameContext.getResources(), backgroundBitmap));
            } else if (mBGResourceId > 0) {
                NgWebviewLog.d("GifLoadingDialog", "mBGResourceId: " + mBGResourceId);
                gifLoadingLayout.setBackgroundResource(mBGResourceId);
            } else {
                gifLoadingLayout.setBackgroundResource(android.R.color.background_dark);
            }
            gifLoadingLayout.setVisibility(View.VISIBLE);
        } else if (wvParams.isShowProgressbBar()) {
            nativeProgressBar = mContentView.findViewById(ResIdReader.getId(mGameContext, "native_progressBar"));
            if (nativeProgressBar != null) {
                nativeProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
