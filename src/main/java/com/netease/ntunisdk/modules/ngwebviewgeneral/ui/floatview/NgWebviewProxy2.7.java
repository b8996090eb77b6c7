package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.NetWorkUtil;

public class NgWebviewProxy2 {
    private Activity mGameContext;
    private UniWebView uniWv;
    private FrameLayout mUniWvRootView;
    private ImageView rRestore;     // 缩小/恢复
    private ImageView tDrag;        // 拖动窗口
    private ImageView tMaxSize;     // 临时窗口超大

    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
    private WebViewConfig wvParams;
    private RotateAnimation mRefreshRotateAnimation;
    private boolean isReadyToRestore = false;   // 当前窗口状态是否可以随时恢复
    private int restoreWidth = 0;
    private int restoreHeight = 0;
    private int restoreX = 0;
    private int restoreY = 0;
    private boolean isDraggableFullScreen = false;

    private ScaleAnimation shrinkAnimation = null;      // 缩小动画
    private ScaleAnimation growAnimation = null;        // 放大动画

    private int mScreenWidth;
    private int mScreenHeight;

    private int rotation;

    private void initNavigationItem(final ImageView closeIv, final ImageView backIv,
                                    final ImageView forwardIv, final ImageView refreshIv) {
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jsCallbackOfGmbridge("", "gmbridge_close");
                closeWebview("button");
            }
        });

        if(rRestore != null) {
            rRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isReadyToRestore) {
                        isDraggableFullScreen = false;
                        updateSizeAndLocation(new StringBuffer().append(restoreX).append(",").append(restoreY).toString(),
                                new StringBuffer().append(restoreWidth).append(",").append(restoreHeight).toString());

                        updateNavigationSizeAndLocation(restoreWidth, restoreHeight);
                        // 显示顶部导航栏
                        showTopNavigationBar();

                        // 隐藏全部黑边
                        hideAllBlackBorder();

                        isReadyToRestore = false;

                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreX: " + restoreX);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreY: " + restoreY);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreWidth: " + restoreWidth);
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "restoreHeight: " + restoreHeight);
                    }
                }
            });
        }

        if(tMaxSize != null) {
            tMaxSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WindowManager.LayoutParams rootViewParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                    restoreWidth = rootViewParams.width;
                    restoreHeight = rootViewParams.height;
                    restoreX = rootViewParams.x;
                    restoreY = rootViewParams.y;

                    isDraggableFullScreen = true;
                    isReadyToRestore = true;
                    updateSizeAndLocation("0,0", "9999,9999");
                }
            });
        }

        if(tDrag != null) {
            tDrag.setOnTouchListener(new View.OnTouchListener() {
                private float tempX;
                private float tempY;
                private float startX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    NgWebviewLog.d("mTopNavigationBar onTouchEvent", "mTopNavigationBar event: " + event);

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getRawX();
                            tempX = event.getRawX();
                            tempY = event.getRawY();

                            tDrag.startAnimation(shrinkAnimation);

                            // 修改wm属性使其可以超出边界
                            mUniWvRootViewLayoutParams.flags = (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();

                            float moveX = x - tempX;
                            float moveY = y - tempY;

                            tempX = x;
                            tempY = y;

                            float tempX = mUniWvRootViewLayoutParams.x + moveX;
                            float tempY = mUniWvRootViewLayoutParams.y + moveY;
                            mUniWvRootViewLayoutParams.x = (int) tempX;
                            mUniWvRootViewLayoutParams.y = (int) tempY;

                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "move X: " + tempX);
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "move Y: " + tempY);

                            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                            break;
                        case MotionEvent.ACTION_UP:
                            // 恢复属性，使其不可超出边界
                            mUniWvRootViewLayoutParams.flags =
                                (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                            tDrag.startAnimation(growAnimation);

                            // 补充刘海屏间距
                            int paddingLeft = 50, paddingRight = 50;
                            if(rotation == Surface.ROTATION_90 && wvParams.isHasCutout()) {
                                // 横屏, w-h模式，左侧区域
                                paddingLeft = 100;
                            }
                            if(rotation == Surface.ROTATION_270 && wvParams.isHasCutout()) {
                                // 横屏, h-w模式，右侧区域
                                paddingRight = 100;
                            }

                            if(wvParams.isAdsorbable()) {
                                float deltaX = event.getRawX() - startX;
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "deltaX: " + deltaX);

                                if(deltaX > 0) {
                                    // 右滑
                                    if((mUniWvRootViewLayoutParams.x + mUniWvRootViewLayoutParams.width) >= (mScreenWidth / 2)) {
                                        // 过半，移动到右边
                                        ValueAnimator valueAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x,
                                                mScreenWidth - mUniWvRootViewLayoutParams.width - paddingRight);
                                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                mUniWvRootViewLayoutParams.x = (int) animation.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        valueAnimator.setDuration(300);
                                        valueAnimator.start();
                                    } else {
                                        // 没过半，移动到左边
                                        ValueAnimator valueAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, paddingLeft);
                                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                mUniWvRootViewLayoutParams.x = (int) animation.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        valueAnimator.setDuration(300);
                                        valueAnimator.start();
                                    }
                                } else {
                                    // 左滑
                                    if(mUniWvRootViewLayoutParams.x < (mScreenWidth / 2)) {
                                        // 过半，移动到左边
                                        ValueAnimator valueAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, paddingLeft);
                                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                mUniWvRootViewLayoutParams.x = (int) animation.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        valueAnimator.setDuration(300);
                                        valueAnimator.start();
                                    } else {
                                        // 没过半，移动到右边
                                        ValueAnimator valueAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x,
                                                mScreenWidth - mUniWvRootViewLayoutParams.width - paddingRight);
                                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                mUniWvRootViewLayoutParams.x = (int) animation.getAnimatedValue();
                                                mUniWvRootViewLayoutParams.y = 10;
                                                mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                            }
                                        });
                                        valueAnimator.setDuration(300);
                                        valueAnimator.start();
                                    }
                                }
                            } else {
                                // 不可拖出屏幕
                                if (mUniWvRootViewLayoutParams.x < 0
                                        || mUniWvRootViewLayoutParams.y < 0
                                        || mUniWvRootViewLayoutParams.x > (mScreenWidth - mUniWvRootView.getWidth())
                                        || mUniWvRootViewLayoutParams.y > (mScreenHeight - mUniWvRootView.getHeight())) {

                                    // 缓慢移动回屏幕内
                                    ValueAnimator xValAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, Math.max(paddingLeft, Math.min(mUniWvRootViewLayoutParams.x, mScreenWidth - mUniWvRootView.getWidth() - paddingRight)));
                                    xValAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            mUniWvRootViewLayoutParams.x = (int) animation.getAnimatedValue();
                                            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                        }
                                    });
                                    xValAnimator.setDuration(300);
                                    xValAnimator.start();
                                    ValueAnimator yValAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.y, Math.max(10, Math.min(mUniWvRootViewLayoutParams.y, mScreenHeight - mUniWvRootView.getHeight() - 10)));
                                    yValAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            mUniWvRootViewLayoutParams.y = (int) animation.getAnimatedValue();
                                            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
                                        }
                                    });
                                    yValAnimator.setDuration(300);
                                    yValAnimator.start();
                                }
                            }

                            mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);

                            break;
                        default:
                    }
                    return true;
                }
            });
        }

        // 后退
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(wvParams == null) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "backIv onClick() wvParams is null...");
                    return;
                }

                if(wvParams.isEnableRtl()) {
                    // RTL 模式，后退变前进
                    if(uniWv != null
                            && uniWv.canGoForward()
                            && (! wvParams.isHasPdfView() || (wvParams.isHasPdfView() && uniWv.mPdfViewRoot.getVisibility() != View.VISIBLE))) {
                        uniWv.goForward();
                        jsCallbackOfGmbridge("", "gmbridge_forward");
                        refreshNavigationBar();
                    }
                } else {
                    if(uniWv != null
                            && uniWv.canGoBack()
                            && (! wvParams.isHasPdfView() || (wvParams.isHasPdfView() && uniWv.mPdfViewRoot.getVisibility() != View.VISIBLE))) {
                        uniWv.goBack();
                        jsCallbackOfGmbridge("", "gmbridge_back");
                        refreshNavigationBar();
                    }
                }

                if(wvParams.isHasPdfView() && uniWv != null) {
                    // 恢复网页，隐藏pdf界面
                    uniWv.showWebview();
                    uniWv.mPdfViewRoot.setVisibility(View.GONE);
                }
            }
        });

        // 前进
        forwardIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(wvParams == null) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "forwardIv onClick() wvParams is null...");
                    return;
                }

                if(wvParams.isEnableRtl()) {
                    // RTL 模式，前进变后退
                    if(uniWv != null
                            && uniWv.canGoBack()
                            && (! wvParams.isHasPdfView() || (wvParams.isHasPdfView() && uniWv.mPdfViewRoot.getVisibility() != View.VISIBLE))) {
                        // 如果Pdf展示，禁止后退
                        uniWv.goBack();
                        jsCallbackOfGmbridge("", "gmbridge_back");
                        refreshNavigationBar();
                    }
                } else {
                    if(uniWv != null
                            && uniWv.canGoForward()
                            && (! wvParams.isHasPdfView() || (wvParams.isHasPdfView() && uniWv.mPdfViewRoot.getVisibility() != View.VISIBLE))) {
                        // 如果Pdf展示，禁止前进
                        uniWv.goForward();
                        jsCallbackOfGmbridge("", "gmbridge_forward");
                        refreshNavigationBar();
                    }
                }

                if(wvParams.isHasPdfView() && uniWv != null) {
                    // 恢复网页，隐藏pdf界面
                    uniWv.showWebview();
                    uniWv.mPdfViewRoot.setVisibility(View.GONE);
                }
            }
        });

        // 刷新
        refreshIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "networkType: " + NetWorkUtil.getNetworkType());

                if(wvParams == null) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "refreshIv onClick() wvParams is null...");
                    return;
                }

                if(uniWv != null
                        && (! wvParams.isHasPdfView() || (wvParams.isHasPdfView() && uniWv.mPdfViewRoot.getVisibility() != View.VISIBLE))) {
                    if(mRefreshRotateAnimation != null) {
                        // 刷新动画进行中，防止用户多次点击
                        return;
                    }

                    jsCallbackOfGmbridge("", "gmbridge_refresh");

                    mRefreshRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mRefreshRotateAnimation.setDuration(1000);
                    mRefreshRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if(mRefreshRotateAnimation != null) {
                                refreshIv.startAnimation(mRefreshRotateAnimation);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    refreshIv.setAnimation(mRefreshRotateAnimation);
                    refreshIv.startAnimation(mRefreshRotateAnimation);

                    // 进行重载
                    uniWv.reload();
                }

                if(wvParams.isHasPdfView() && uniWv != null) {
                    // 恢复网页，隐藏pdf界面
                    uniWv.showWebview();
                    uniWv.mPdfViewRoot.setVisibility(View.GONE);
                }
            }
        });
    }
}
