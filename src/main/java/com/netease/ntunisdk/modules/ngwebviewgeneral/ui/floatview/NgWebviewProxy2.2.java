package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewUpdateState;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.MultiWindowModeAdapterUtil;

public class NgWebviewProxy2 {
    private UniWebView uniWv;
    private FrameLayout mUniWvContainer;
    private FrameLayout mUniWvRootView;
    private LinearLayout mBlackBorderTop;
    private LinearLayout mBlackBorderRight;

    private RelativeLayout mRightNavigationBar;
    private int mScreenWidth;
    private int mScreenHeight;
    private KeyboardUtil2 mKeyboardUtil2;

    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;
    private int rotation;
    private WebViewConfig wvParams;
    private boolean isCloseBlackBorderOfMultiWindow = false;
    private WebviewUpdateState mWebviewUpdateState = WebviewUpdateState.NO_UPDATE;
    private boolean isRealFullScreen = false;
    private boolean isDraggableFullScreen = false;
    private Activity mGameContext;

    private boolean isSetFirstLandscapeDragSize = true;
    private boolean isSetFistPortraitDragSize = true;

    SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (rotation == ((WindowManager) mGameContext.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation()) {
                return;
            }
            if (!ModelAdapterUtil.isProblemDeviceOrMulator()) {
                int curRotation = ((WindowManager) mGameContext.getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                if (rotation == 999) {
                    if (curRotation == 2 || curRotation == 3) {
                        isCloseBlackBorderOfMultiWindow = MultiWindowModeAdapterUtil.isCloseBlackBorderOfMultiWindow(mGameContext, true);
                    } else {
                        isCloseBlackBorderOfMultiWindow = MultiWindowModeAdapterUtil.isCloseBlackBorderOfMultiWindow(mGameContext, false);
                    }
                    if (isCloseBlackBorderOfMultiWindow) {
                        RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(90, ViewGroup.LayoutParams.MATCH_PARENT);
                        mBlackBorderRight.setLayoutParams(paramsTop);
                        RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 90);
                        mBlackBorderTop.setLayoutParams(paramsRight);
                    }
                    rotation = ((WindowManager) mGameContext.getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                } else {
                    rotation = ((WindowManager) mGameContext.getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                    if (uniWv != null) {
                        uniWv.post(new Runnable() {
                            public void run() {
                                if (uniWv == null) {
                                    return;
                                }
                                ngwebviewResizeEndCallBack();
                            }
                        });
                    }
                    if (wvParams.isDraggable()) {
                        setDefaultDraggableRestoreSize();
                    }
                }
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, rotation: " + rotation);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, isCloseBlackBorderOfMultiWindow: " + isCloseBlackBorderOfMultiWindow);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, WebviewUpdateState: " + mWebviewUpdateState);
                isRealFullScreen = WebviewUpdateState.NO_UPDATE.equals(mWebviewUpdateState)? wvParams.isFullScreen() : ((wvParams.isFullScreen() || wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && WebviewUpdateState.UPDATE_OF_FULLSCREEN.equals(mWebviewUpdateState) && !wvParams.isFullScreenNoAdaptive());
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "onSensorChanged success, isRealFullScreen: " + isRealFullScreen);
                updateScreenSize();
                if (rotation == 3) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBlackBorderRight.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.black_border_right);
                    mBlackBorderRight.setLayoutParams(params);
                    RelativeLayout.LayoutParams navigationParams = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();
                    navigationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    navigationParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.right_navigation_bar);
                    mRightNavigationBar.setLayoutParams(navigationParams);
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
                    params2.addRule(RelativeLayout.LEFT_OF, R.id.black_border_right);
                    params2.addRule(RelativeLayout.RIGHT_OF, R.id.right_navigation_bar);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        if (mGameContext.isInMultiWindowMode()) {
                            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                    }
                    mUniWvContainer.setLayoutParams(params2);
                    if (mKeyboardUtil2 != null) {
                        mKeyboardUtil2.setPortrait(false);
                    }
                    if (isRealFullScreen && !wvParams.isSurvey() && (!wvParams.isDraggable() || isDraggableFullScreen) && !isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout()) {
                        showRightBlackBorder();
                    }
                    if ((wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && (!wvParams.isCloseHorAndVerAdaptable()) && !wvParams.isDraggable()) {
                        handleNoFullScreenRotateOfLandscape();
                    }
                    if (wvParams.isNavigationBarVisible()) {
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            showTopNavigationBar();
                        } else {
                            showRightNavigationBar();
                        }
                    }
                    if (isSetFirstLandscapeDragSize) {
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            // wvParams.getWidth() 和 wvParams.getHeight() 均为0表示没有设置大小
                            int txtSizeX = 0, txtSizeY = 0;
                            int txtLocationX = 0, txtLocationY = 0;
                            if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                                updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);
                                txtSizeX = (int) (mScreenWidth * 0.33);
                                txtSizeY = mScreenHeight - 20;

                                //getFloating() 表示悬浮方向，如：Left、Right、Full
                                if ("Left".equals(wvParams.getFloating()) || TextUtils.isEmpty(wvParams.getFloating())) {
                                    if (wvParams.getOriginX() == 0) {
                                        txtLocationX = 50;
                                    } else {
                                        txtLocationX = wvParams.getOriginX();
                                    }
                                } else if ("Right".equals(wvParams.getFloating())) {
                                    if (wvParams.getOriginX() == 0) {
                                        int leftRightBorder = wvParams.isHasCutout() ? 100 : 50;
                                        txtLocationX = mScreenWidth - txtSizeX - leftRightBorder;
                                    } else {
                                        txtLocationX = wvParams.getOriginX();
                                    }
                                } else {
                                    txtLocationX = wvParams.getOriginX();
                                }
                                if (wvParams.getOriginY() == 0) {
                                    txtLocationY = 10;
                                } else {
                                    txtLocationY = wvParams.getOriginY();
                                }

                            } else {
                                if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) {
                                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                                }
                            }

                            updateSizeAndLocation(new StringBuffer().append(txtLocationX).append(",").append(txtLocationY).toString(), new StringBuffer().append(txtSizeX).append(",").append(txtSizeY).toString());
                        } else {
                            if (wvParams.isDraggable() && "Full".equals(wvParams.getFloating())) {
                                setDefaultDraggableRestoreSize();
                                updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                            }
                        }
                        isSetFirstLandscapeDragSize = false;
                    }
                } else if (rotation == 1) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBlackBorderRight.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.black_border_right);
                    mBlackBorderRight.setLayoutParams(params);
                    RelativeLayout.LayoutParams navigationParams = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();
                    navigationParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    navigationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.right_navigation_bar);
                    mRightNavigationBar.setLayoutParams(navigationParams);
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mUniWvContainer.getLayoutParams();
                    params2.addRule(RelativeLayout.LEFT_OF, R.id.right_navigation_bar);
                    params2.addRule(RelativeLayout.RIGHT_OF, R.id.black_border_right);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        if (mGameContext.isInMultiWindowMode()) {
                            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                    }
                    mUniWvContainer.setLayoutParams(params2);
                    if (mKeyboardUtil2 != null) {
                        mKeyboardUtil2.setPortrait(false);
                    }
                    if (isRealFullScreen && !wvParams.isSurvey() && (!wvParams.isDraggable() || isDraggableFullScreen) && !isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout()) {
                        showRightBlackBorder();
                    }
                    if ((wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && (!wvParams.isCloseHorAndVerAdaptable()) && !wvParams.isDraggable()) {
                        handleNoFullScreenRotateOfLandscape();
                    }
                    if (wvParams.isNavigationBarVisible()) {
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            showTopNavigationBar();
                        } else {
                            showRightNavigationBar();
                        }
                    }
                    if (isSetFirstLandscapeDragSize) {
                        if (wvParams.isDraggable() && !isDraggableFullScreen) {
                            mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
                            // wvParams.getWidth() 和 wvParams.getHeight() 均为0表示没有设置大小
                            int txtSizeX = 0, txtSizeY = 0;
                            int txtLocationX = 0, txtLocationY = 0;
                            if (wvParams.getWidth() == 0 && wvParams.getHeight() == 0) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Drag mode default size");
                                updateNavigationSizeAndLocation((int) (mScreenWidth * 0.33), mScreenHeight - 20);
                                txtSizeX = (int) (mScreenWidth * 0.33);
                                txtSizeY = mScreenHeight - 20;
                                //getFloating() 表示悬浮方向，如：Left、Right、Full
                                if ("Left".equals(wvParams.getFloating()) || TextUtils.isEmpty(wvParams.getFloating())) {
                                    if (wvParams.getOriginX() == 0) {
                                        txtLocationX = wvParams.isHasCutout() ? 100 : 50;
                                    } else {
                                        txtLocationX = wvParams.getOriginX();
                                    }
                                } else if ("Right".equals(wvParams.getFloating())) {
                                    if (wvParams.getOriginX() == 0) {
                                        txtLocationX = mScreenWidth - txtSizeX - 50;
                                    } else {
                                        txtLocationX = wvParams.getOriginX();
                                    }
                                } else {
                                    txtLocationX = wvParams.getOriginX();
                                }
                                if (wvParams.getOriginY() == 0) {
                                    txtLocationY = 10;
                                } else {
                                    txtLocationY = wvParams.getOriginY();
                                }

                            } else {
                                if (wvParams.getWidth() != 0 && wvParams.getHeight() != 0) {
                                    updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                                }
                            }

                            updateSizeAndLocation(new StringBuffer().append(txtLocationX).append(",").append(txtLocationY).toString(), new StringBuffer().append(txtSizeX).append(",").append(txtSizeY).toString());
                        } else {
                            if (wvParams.isDraggable() && "Full".equals(wvParams.getFloating())) {
                                setDefaultDraggableRestoreSize();
                                updateNavigationSizeAndLocation(wvParams.getWidth(), wvParams.getHeight());
                            }
                        }
                        isSetFirstLandscapeDragSize = false;
                    }
                } else if (rotation == 0) {
                    if (mKeyboardUtil2 != null) {
                        mKeyboardUtil2.setPortrait(true);
                    }
                    if (isRealFullScreen && !wvParams.isSurvey() && !isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout()) {
                        showTopBlackBorder();
                    }
                    if ((wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && (!wvParams.isCloseHorAndVerAdaptable()) && !wvParams.isDraggable()) {
                        handleNoFullScreenRotateOfPortrait();
                    }
                    if (wvParams.isNavigationBarVisible()) {
                        showBottomNavigationBar();
                    }
                    if (wvParams.isDraggable() && !isDraggableFullScreen) {
                        isDraggableFullScreen = true;
                        if (!isSetFistPortraitDragSize) {
                            updateSizeAndLocation("0,0", "9999,9999");
                        }else{
                            updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
                        }
                    }
                } else if (rotation == 2) {
                    if (mKeyboardUtil2 != null) {
                        mKeyboardUtil2.setPortrait(true);
                    }
                    if (isRealFullScreen && !wvParams.isSurvey() && !isCloseBlackBorderOfMultiWindow && wvParams.isHasCutout()) {
                        showTopBlackBorder();
                    }
                    if ((wvParams.getWidth() != 0 || wvParams.getHeight() != 0) && (!wvParams.isCloseHorAndVerAdaptable()) && !wvParams.isDraggable()) {
                        handleNoFullScreenRotateOfPortrait();
                    }
                    if (wvParams.isNavigationBarVisible()) {
                        showBottomNavigationBar();
                    }
                    if (wvParams.isDraggable() && !isDraggableFullScreen) {
                        isDraggableFullScreen = true;
                        if (!isSetFistPortraitDragSize) {
                            updateSizeAndLocation("0,0", "9999,9999");
                        }else{
                            updateNavigationSizeAndLocation(mScreenWidth, mScreenHeight);
                        }
                    }
                }
                isSetFistPortraitDragSize = false;
            }
        }
    };


}
