package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewUpdateState;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;

import java.lang.reflect.Field;

/**
 * Manages a floating web view: its layout, size and location, black borders,
 * dialog sizing and the JavaScript callbacks sent to the page.
 */
public class NgWebviewProxy2 {
    private UniWebView uniWv;
    private Activity mGameContext;
    private int mScreenWidth;
    private int mScreenHeight;
    private int rotation;
    OutJumpDialog outJumpDialog;
    private WebViewConfig wvParams;
    private KeyboardUtil2 mKeyboardUtil2;
    private FrameLayout mUniWvRootView;

    private int updateSizeWidth = 0;
    private int updateSizeHeight = 0;
    private boolean isSetFirstLandscapeDragSize = true;
    private boolean isSetFistPortraitDragSize = true;
    private void handleProblemDeviceOrMulator() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "handleProblemDeviceOrMulator...");

        // 横屏场景
        if(mScreenWidth > mScreenHeight) {
            // 设置了宽高、未关闭横竖屏适配且非拖拽模式时，按横屏重新处理非全屏布局
            if (wvParams.getWidth() != 0 || wvParams.getHeight() != 0) {
                if (!wvParams.isCloseHorAndVerAdaptable() && !wvParams.isDraggable()) {
                    handleNoFullScreenRotateOfLandscape();
                }
            }

            if (wvParams.isNavigationBarVisible()) {
                // 拖拽模式且非全屏时显示顶部导航条
                if (wvParams.isDraggable()&&!isDraggableFullScreen) {
                    showTopNavigationBar();
                }else {
                    showRightNavigationBar();
                }
            }

            // 横屏第一次调用时，拖拽模式下设置默认的location和size
            if (isSetFirstLandscapeDragSize) {
                if (wvParams.isDraggable()&&!isDraggableFullScreen) {
                    int x = 0;
                    int y = 0;
                    int width = 0;
                    int height = 0;

                    mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                    if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                        updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);
                        x = (int) (mScreenWidth * 0.33);
                        y = mScreenHeight - 20;
                        int originX = 50;
                        int originY = 10;
                        if ("Left".equals(wvParams.getFloating()) || TextUtils.isEmpty(wvParams.getFloating())) {
                            if (wvParams.getOriginX() == 0) {
                                originX = 50;
                            } else {
                                originX = wvParams.getOriginX();
                            }
                        } else if ("Right".equals(wvParams.getFloating())) {
                            if (wvParams.getOriginX() == 0) {
                                originX = mScreenWidth - x;
                                if (wvParams.isHasCutout()) {
                                    originX = originX - 100;
                                } else {
                                    originX = originX - 50;
                                }
                            } else {
                                originX = wvParams.getOriginX();
                            }
                        } else {
                            originX = wvParams.getOriginX();
                        }
                        if (wvParams.getOriginY() == 0) {
                            originY = 10;
                        } else {
                            originY = wvParams.getOriginY();
                        }
                        updateSizeAndLocation(originX + "," + originY, x + "," + y);
                    } else {
                        if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) {
                            updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                        }
                        updateSizeAndLocation(x + "," + y, width + "," + height);
                    }
                } else if(wvParams.isDraggable()&&"Full".equals(wvParams.getFloating())){
                    setDefaultDraggableRestoreSize();
                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                }
                isSetFirstLandscapeDragSize = false;
            }

        } else {
            if (isRealFullScreen && !wvParams.isSurvey() && !isCloseBlackBorderOfMultiWindow) {
                showTopBlackBorder();
            }
            // 设置了宽高、未关闭横竖屏适配且非拖拽模式时，按竖屏重新处理非全屏布局
            if (wvParams.getWidth() != 0 || wvParams.getHeight() != 0) {
                if (!wvParams.isCloseHorAndVerAdaptable() && !wvParams.isDraggable()) {
                    handleNoFullScreenRotateOfPortrait();
                }
            }

            if (wvParams.isNavigationBarVisible()) {
                showBottomNavigationBar();
            }

            // 横向拖拽模式下竖屏的时候需要改成全屏
            if (wvParams.isDraggable() && !isDraggableFullScreen) {
                isDraggableFullScreen = true;
                if (!isSetFistPortraitDragSize) {
                    // 直接设置为全屏
                    updateSizeAndLocation("0,0", "9999,9999");
                } else {
                    // 只更新导航条的尺寸
                    updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
                }
            }

        }
    }

    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;

    // 拖拽模式下还原用的位置和大小
    private boolean isReadyToRestore = false;
    private int restoreWidth = 0;
    private int restoreHeight = 0;
    private int restoreX = 0;
    private int restoreY = 0;

    private int updateLocationX = 0;
    private int updateLocationY = 0;

    private void setDefaultDraggableRestoreSize() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "set Drag mode default restore size...");

        if (wvParams.isDraggable()) {
            int x = 50;
            if (rotation == Surface.ROTATION_90 && wvParams.isHasCutout()) {
                x = 100;
            }

            if (rotation == Surface.ROTATION_270 && wvParams.isHasCutout()) {
                x = 100;
            }

            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                if (mScreenWidth < mScreenHeight) {
                    // 横屏时保证宽大于高
                    int tempHeight = mScreenWidth;
                    mScreenWidth = mScreenHeight;
                    mScreenHeight = tempHeight;
                }
            }

            if (wvParams.getWidth() == 0) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "mScreenWidth: " + mScreenWidth);
                restoreWidth = (int) (mScreenWidth * 0.33);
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
                restoreX = x;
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

    private boolean isCloseBlackBorderOfMultiWindow = false;

    public interface KeyboardListener {
        void up();
        void down();
    }


    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;
    private boolean isRealFullScreen = false;

    private boolean isDraggableFullScreen = false;

    /**
     * 更新WebView的大小和位置
     * @param: location Location字符串要求合法性，比如 "0,0" "368,84"/null
     * @param: size     Size字符串要求合法性，比如 "281,1024"/null
     */
    public void updateSizeAndLocation(String location, String size) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation, location: " + location);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation, size: " + size);

        if (!(!isNoDisplayedScreen() || (mUniWvRootView != null && uniWv != null))) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "floatView has been closed or no open...");
            return;
        }

        String[] resultLocationArray = null;
        String[] resultSizeArray = null;
        try {
            resultLocationArray = location.split(",");
            resultSizeArray = size.split(",");
        } catch (Exception e) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "location or size setting formatting exception: " + e.getMessage());
        }

        if (resultLocationArray != null && resultLocationArray.length == 2) {
            updateLocationX = Integer.parseInt(resultLocationArray[0]);
            updateLocationY = Integer.parseInt(resultLocationArray[1]);
        }

        if (resultSizeArray  != null && resultSizeArray.length == 2) {
            updateSizeWidth = Integer.parseInt(resultSizeArray[0]);
            updateSizeHeight = Integer.parseInt(resultSizeArray[1]);
        }

        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        mUniWvRootViewLayoutParams.x = updateLocationX;
        mUniWvRootViewLayoutParams.y = updateLocationY;
        // 以左上角为原点定位
        mUniWvRootViewLayoutParams.gravity = Gravity.START | Gravity.TOP;

        // 满足以下情况时设置全屏，否则需要传入size的宽高
        if ((updateLocationX == 0 && updateLocationY == 0 && mScreenWidth <= updateSizeWidth && mScreenHeight <= updateSizeHeight)) {
            // 全屏状态下更新导航条尺寸
            updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
            if (mKeyboardUtil2 != null) {
                mKeyboardUtil2.setFullScreenHeight(mScreenHeight);
                mKeyboardUtil2.setFullScreen(true);
            }

            // 全屏状态下显示导航条
            if (wvParams.isNavigationBarVisible()) {
                // 根据横竖屏显示底部/右侧导航条
                if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                    showRightNavigationBar();
                } else if (ModelAdapterUtil.isProblemDeviceOrMulator() && mScreenWidth > mScreenHeight) {
                    showRightNavigationBar();
                } else {
                    showBottomNavigationBar();
                }
            } else {
                showBottomNavigationBar();
            }

            mUniWvRootViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            mUniWvRootViewLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;

            // 全屏且有挖孔屏时处理黑边和挖孔区域的显示模式
            if (wvParams.isHasCutout()) {
                if (!wvParams.isFullScreenNoAdaptive()) {
                    // survey模式下不显示挖孔黑边
                    if (!wvParams.isSurvey()) {
                        // 横屏显示右侧黑边
                        if (!isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout() && (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90)) {
                            showRightBlackBorder();
                        }
                    }

                    if (!wvParams.isSurvey()) {
                        // 竖屏显示顶部黑边
                        if (!isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout() && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) {
                            showTopBlackBorder();
                        }
                    }

                    // 设置挖孔区域的显示模式
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if(Build.VERSION.SDK_INT >= 30){
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = 3;
                        } else {
                            mUniWvRootViewLayoutParams.layoutInDisplayCutoutMode = 1;
                        }
                    }
                } else {
                    try {
                        Field fe = WindowManager.LayoutParams.class.getField("layoutInDisplayCutoutMode");
                        fe.setInt(mUniWvRootViewLayoutParams, 1);
                    } catch (Exception e) {
                        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation Exception: " + e.getMessage());
                    }
                }
            }

            mWebviewUpdateState = WebviewUpdateState.UPDATE_OF_FULLSCREEN;
            isRealFullScreen = true;
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation isRealFullScreen: " + isRealFullScreen);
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
            setImmersiveLayout();

        } else {
            // 非全屏时按传入的宽高更新
            if (mKeyboardUtil2 != null) {
                mKeyboardUtil2.setFullScreenHeight(mScreenHeight);
                mKeyboardUtil2.setFullScreen(false);
            }

            // 更新导航条信息
            updateNavigationSizeAndLocation(updateSizeWidth, updateSizeHeight);

            mUniWvRootViewLayoutParams.width = updateSizeWidth;
            mUniWvRootViewLayoutParams.height = updateSizeHeight;

            if (isNoDisplayedScreen()) {
                // 未显示时先以0大小添加再移除，并保留实际尺寸
                mUniWvRootViewLayoutParams.width = 0;
                mUniWvRootViewLayoutParams.height = 0;
                mGameContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);
                mUniWvRootViewLayoutParams.width = updateSizeWidth;
                mUniWvRootViewLayoutParams.height = updateSizeHeight;
                mGameContext.getWindowManager().removeView(mUniWvRootView);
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

            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.x: " + mUniWvRootViewLayoutParams.x);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.y: " + mUniWvRootViewLayoutParams.y);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.width: " + mUniWvRootViewLayoutParams.width);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "mUniWvRootViewLayoutParams.height: " + mUniWvRootViewLayoutParams.height);

            mWebviewUpdateState = WebviewUpdateState.UPDATE_OF_NO_FULLSCREEN;
            isRealFullScreen = false;
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateSizeAndLocation isRealFullScreen: " + isRealFullScreen);

            // 非全屏时隐藏所有黑边
            hideAllBlackBorder();
        }
    }

    private void updateDialogSize() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateDialogSize...");

        if (outJumpDialog == null) {
            return;
        }

        if (!outJumpDialog.isShowing()) {
            return;
        }

        if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
            outJumpDialog.CurrentScreenStatus = 0;
            outJumpDialog.updateDialogCloseButton();
            outJumpDialog.updateDialogWindowAttributes();
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeWidth: " + outJumpDialog.dialogLandscapeWidth);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogLandscapeHeight: " + outJumpDialog.dialogLandscapeHeight);
        } else if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            outJumpDialog.CurrentScreenStatus = 1;
            outJumpDialog.updateDialogCloseButton();
            outJumpDialog.updateDialogWindowAttributes();
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitWidth: " + outJumpDialog.dialogPortraitWidth);
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "dialogPortraitHeight: " + outJumpDialog.dialogPortraitHeight);
        }
    }

    public void webviewKeyboardStateChangeCallBack(final boolean isKeyboardShow) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "webviewKeyboardStateChangeCallBack...");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (uniWv == null) {
                return;
            }
            uniWv.evaluateJavascript("typeof(window.webviewKeyboardStateChange)",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            NgWebviewLog.i("UniSDK NgWebviewProxy2", "typeof(window.webviewKeyboardStateChange) " + s);
                            if ("\"function\"".equals(s)) {
                                // 页面定义了该方法时直接调用
                                if (isKeyboardShow) {
                                    onExecuteJsText("window.webviewKeyboardStateChange('webviewKeyboardShow')");
                                }else {
                                    onExecuteJsText("window.webviewKeyboardStateChange('webviewKeyboardHide')");
                                }
                            }
                        }
                    });
        }
    }

    public void ngwebviewResizeEndCallBack() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "ngwebviewResizeEndCallBack...");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (uniWv == null) {
                return;
            }

            uniWv.evaluateJavascript("typeof(window.ngwebviewResizeEnd)",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            NgWebviewLog.i("UniSDK NgWebviewProxy2", "typeof(window.ngwebviewResizeEnd) " + s);
                            if ("\"function\"".equals(s)) {
                                // 页面定义了该方法时直接调用，传入WebView的宽高
                                onExecuteJsText(String.format("window.ngwebviewResizeEnd(%d, %d)", uniWv.getWidth(), uniWv.getHeight()));
                            }
                        }
                    });
        }
    }

    /**
     * 设备返回事件回调
     */
    public void onClickDeviceBackKeyCallBack() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "onClickDeviceBackKeyCallBack...");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (uniWv == null) {
                return;
            }
            uniWv.evaluateJavascript("typeof(window.onClickDeviceBackKey)",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            NgWebviewLog.i("UniSDK NgWebviewProxy2", "typeof(window.onClickDeviceBackKey) " + s);
                            if ("\"function\"".equals(s)) {
                                // 页面定义了该方法时直接调用
                                onExecuteJsText("window.onClickDeviceBackKey(" + uniWv.canGoBack() + ");");
                            }
                        }
                    });
        }
    }
}
