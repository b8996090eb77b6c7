package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SizeUtil;

//此类主要处理web界面视图和逻辑
public class NgWebviewProxy2 {
    private LinearLayout mBlackBorderRight;
    private LinearLayout mBlackBorderTop;

    private RelativeLayout mTopNavigationBar;
    private RelativeLayout mRightNavigationBar;

    private FrameLayout mUniWvRootView;
    private WebViewConfig wvParams;

    private ImageView rClose,rBack,rForward,rRefresh,rRestore,tClose,tBack,tForward,tRefresh, tMaxSize, tDrag;
    RelativeLayout.LayoutParams rBackLayoutParams=null;
    RelativeLayout.LayoutParams rForwardLayoutParams=null;
    RelativeLayout.LayoutParams rRefreshLayoutParams=null;
    RelativeLayout.LayoutParams rCloseLayoutParams=null;
    RelativeLayout.LayoutParams rRestoreLayoutParams=null;
    RelativeLayout.LayoutParams tBackLayoutParams=null;
    RelativeLayout.LayoutParams tForwardLayoutParams=null;
    RelativeLayout.LayoutParams tRefreshLayoutParams=null;
    RelativeLayout.LayoutParams tCloseLayoutParams=null;
    RelativeLayout.LayoutParams tMaxSizeLayoutParams=null;
    RelativeLayout.LayoutParams tDragLayoutParams=null;


    RelativeLayout.LayoutParams mTopNavigationBarParams=null;
    RelativeLayout.LayoutParams mRightNavigationBarParams=null;

    private KeyboardUtil2 mKeyboardUtil2;
    private int mScreenHeight;
    private int mScreenWidth;
    private int rotation;
    private boolean isDraggableFullScreen = false;

    double navigationWidthRatio = 1.0d;
    double navigationHeightRatio = 1.0d;
    private Activity mGameContext;

    private void initNavigationView() {
        rClose = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_close"));
        rBack = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_back"));
        rForward = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_forward"));
        rRefresh = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_refresh"));
        rRestore = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "r_restore"));
        initNavigationItem(rClose, rBack, rForward, rRefresh);

        tClose = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_close"));
        tBack = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_back"));
        tForward = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_forward"));
        tRefresh = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_refresh"));
        tMaxSize = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_maxSize"));
        tDrag = (ImageView) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "t_drag"));
        initNavigationItem(tClose, tBack, tForward, tRefresh);

        if (wvParams.isShowFullScreenBtn()) {
            tMaxSize.setVisibility(View.VISIBLE);
            rRestore.setVisibility(View.VISIBLE);
        }
        if (1 == wvParams.getNavigationBarLayoutOption()){
            rBackLayoutParams = (RelativeLayout.LayoutParams)rBack.getLayoutParams();
            rForwardLayoutParams = (RelativeLayout.LayoutParams)rForward.getLayoutParams();
            rRefreshLayoutParams = (RelativeLayout.LayoutParams)rRefresh.getLayoutParams();
            rCloseLayoutParams = (RelativeLayout.LayoutParams)rClose.getLayoutParams();
            rRestoreLayoutParams = (RelativeLayout.LayoutParams)rRestore.getLayoutParams();
            rBackLayoutParams.addRule(RelativeLayout.BELOW, 0);
            rBackLayoutParams.addRule(RelativeLayout.ABOVE, rForward.getId());
            rBackLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

            rForwardLayoutParams.addRule(RelativeLayout.BELOW, 0);
            rForwardLayoutParams.addRule(RelativeLayout.ABOVE, rRefresh.getId());
            rForwardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rRefreshLayoutParams.addRule(RelativeLayout.BELOW, 0);
            rRefreshLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            rCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            rCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

            rRestoreLayoutParams.addRule(RelativeLayout.ABOVE,  0);
            rRestoreLayoutParams.addRule(RelativeLayout.BELOW, rClose.getId());
            rRestoreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

        }
    }


    private void updateNavigationSizeAndLocation(int width, int height){
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateNavigationSizeAndLocation width: "+width);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "updateNavigationSizeAndLocation height: "+height);
        rBackLayoutParams = (RelativeLayout.LayoutParams)rBack.getLayoutParams();
        rForwardLayoutParams = (RelativeLayout.LayoutParams)rForward.getLayoutParams();
        rRefreshLayoutParams = (RelativeLayout.LayoutParams)rRefresh.getLayoutParams();
        rCloseLayoutParams = (RelativeLayout.LayoutParams)rClose.getLayoutParams();
        rRestoreLayoutParams = (RelativeLayout.LayoutParams)rRestore.getLayoutParams();

        tBackLayoutParams = (RelativeLayout.LayoutParams)tBack.getLayoutParams();
        tForwardLayoutParams = (RelativeLayout.LayoutParams)tForward.getLayoutParams();
        tRefreshLayoutParams = (RelativeLayout.LayoutParams)tRefresh.getLayoutParams();
        tCloseLayoutParams = (RelativeLayout.LayoutParams)tClose.getLayoutParams();
        tMaxSizeLayoutParams = (RelativeLayout.LayoutParams)tMaxSize.getLayoutParams();
        tDragLayoutParams = (RelativeLayout.LayoutParams)tDrag.getLayoutParams();

        mTopNavigationBarParams = (RelativeLayout.LayoutParams) mTopNavigationBar.getLayoutParams();
        mRightNavigationBarParams = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();



        // 可拖动时宽度缩放，高度不变
        if(wvParams.isDraggable()) {
            navigationWidthRatio *= 0.33d;
            navigationHeightRatio = 1.0d;
        }


        if (0 != width || 0 != height) {
            navigationWidthRatio = (double) width / (double) mScreenWidth;
            navigationHeightRatio = (double) height / (double) mScreenHeight;
            mRightNavigationBarParams.width = SizeUtil.dpToPx(mGameContext, (int)(navigationWidthRatio*45));
        }
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "navigationWidthRatio: "+navigationWidthRatio);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "navigationHeightRatio: "+navigationHeightRatio);
        if (!isDraggableFullScreen && 0 == wvParams.getWidth() && 0 == wvParams.getHeight()) {
            //导航条尺寸
            mTopNavigationBarParams.height = (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 89));
            //tBack(返回),tForward(前进),tRefresh(刷新),tClose(关闭)及其父容器尺寸
            tBackLayoutParams.height = (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 44));
            tBackLayoutParams.width = (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 44));
            tForwardLayoutParams.height = (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 44));
            tForwardLayoutParams.width = (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 44));
            tRefreshLayoutParams.height = (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 44));
            tRefreshLayoutParams.width = (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 44));
            tCloseLayoutParams.height = (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 44));
            tCloseLayoutParams.width = (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 44));
            tMaxSizeLayoutParams.height = (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 44));
            tMaxSizeLayoutParams.width = (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 44));
            tDragLayoutParams.height = (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 8));
            tDragLayoutParams.width = (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 80));
            //按钮边距
            tBackLayoutParams.setMargins((int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 15)), 0, 0, 0);
            tForwardLayoutParams.setMargins((int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 30)), 0, 0, 0);
            tRefreshLayoutParams.setMargins((int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 30)), 0, 0, 0);
            tCloseLayoutParams.setMargins(0, 0, (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 15)), 0);
            tMaxSizeLayoutParams.setMargins(0, 0, (int) (SizeUtil.getWidthPxOfG10(mScreenWidth, 30)), 0);
            tDragLayoutParams.setMargins(0, (int) (SizeUtil.getHeightPxOfG10(mScreenHeight, 14)), 0, 0);

            // 扩大tDrag的点击区域
            if (tDrag != null) {
                ((View) tDrag.getParent()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Rect r = new Rect();
                            tDrag.getHitRect(r);
                            // 四个方向放大点击区域
                            r.top += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 14);
                            r.bottom += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 67);
                            r.left += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 20);
                            r.right += (int) SizeUtil.getWidthPxOfG10(mScreenWidth, 20);

                            TouchDelegate touchDelegate = new TouchDelegate(r, tDrag);
                            if (tDrag.getParent() instanceof View) {
                                ((View) tDrag.getParent()).setTouchDelegate(touchDelegate);
                            }
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "expandTouchArea Exception: " + e.getMessage());
                        }
                    }
                });
            }
        }else {
            //导航条尺寸
            mTopNavigationBarParams.height = SizeUtil.dpToPx(mGameContext, (int)(navigationHeightRatio*45));
            //tBack(返回),tForward(前进),tRefresh(刷新),tClose(关闭)及其父容器尺寸
            tBackLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tBackLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            tForwardLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tForwardLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            tRefreshLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tRefreshLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            tCloseLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tCloseLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            tMaxSizeLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tMaxSizeLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            tDragLayoutParams.height = SizeUtil.dpToPx(mGameContext, (int)(navigationHeightRatio*4));
            tDragLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            //按钮边距
            tBackLayoutParams.setMargins(SizeUtil.dpToPx(mGameContext, (int)(navigationWidthRatio*20)), 0, 0, 0);
            tForwardLayoutParams.setMargins(SizeUtil.dpToPx(mGameContext, (int)(navigationWidthRatio*40)), 0, 0, 0);
            tRefreshLayoutParams.setMargins(SizeUtil.dpToPx(mGameContext, (int)(navigationWidthRatio*40)), 0, 0, 0);
            tCloseLayoutParams.setMargins(0, 0, SizeUtil.dpToPx(mGameContext, (int)(navigationWidthRatio*40)), 0);
            tMaxSizeLayoutParams.setMargins(0, 0, SizeUtil.dpToPx(mGameContext, (int)(navigationWidthRatio*40)), 0);
            tDragLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(navigationHeightRatio*7)), 0, 0);

            // 扩大tDrag的点击区域
            if (tDrag != null) {
                ((View) tDrag.getParent()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Rect r = new Rect();
                            tDrag.getHitRect(r);
                            // 四个方向放大点击区域
                            r.top += SizeUtil.dpToPx(mGameContext, (int)(7*navigationHeightRatio));
                            r.bottom += SizeUtil.dpToPx(mGameContext, (int)(17*navigationHeightRatio));
                            r.left += SizeUtil.dpToPx(mGameContext, (int)(10*navigationHeightRatio));
                            r.right += SizeUtil.dpToPx(mGameContext, (int)(10*navigationHeightRatio));

                            TouchDelegate touchDelegate = new TouchDelegate(r, tDrag);
                            if (tDrag.getParent() instanceof View) {
                                ((View) tDrag.getParent()).setTouchDelegate(touchDelegate);
                            }
                        } catch (Exception e) {
                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "expandTouchArea Exception: " + e.getMessage());
                        }
                    }
                });
            }
        }
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mTopNavigationBarParams.height "+SizeUtil.dpToPx(mGameContext, (int)(navigationHeightRatio*45)));
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "mRightNavigationBarParams.width "+SizeUtil.dpToPx(mGameContext, (int)(navigationWidthRatio*45)));
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "tDragLayoutParams.width "+tDragLayoutParams.width);
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "tDragLayoutParams.height "+tDragLayoutParams.height);

        if (1 == wvParams.getNavigationBarLayoutOption()) {
            rBackLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)));
            rForwardLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)));
            rRefreshLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)));
            rCloseLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)), 0, 0);
            rRestoreLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)), 0, 0);
        }else {
            rBackLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)), 0, 0);
            rForwardLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)), 0, 0);
            rRefreshLayoutParams.setMargins(0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)), 0, 0);
            rCloseLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)));
            rRestoreLayoutParams.setMargins(0, 0, 0, SizeUtil.dpToPx(mGameContext, (int)(20*navigationHeightRatio)));
        }
        if (wvParams.isNavigationBarVisible()) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                mRightNavigationBar.setLayoutParams(mRightNavigationBarParams);
                rBack.setLayoutParams(rBackLayoutParams);
                rForward.setLayoutParams(rForwardLayoutParams);
                rRefresh.setLayoutParams(rRefreshLayoutParams);
                rClose.setLayoutParams(rCloseLayoutParams);
                rRestore.setLayoutParams(rRestoreLayoutParams);
            }
        }
        if (wvParams.isNavigationBarVisible()) {
            if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                mTopNavigationBar.setLayoutParams(mTopNavigationBarParams);
                tClose.setLayoutParams(tCloseLayoutParams);
                tBack.setLayoutParams(tBackLayoutParams);
                tForward.setLayoutParams(tForwardLayoutParams);
                tRefresh.setLayoutParams(tRefreshLayoutParams);
                tMaxSize.setLayoutParams(tMaxSizeLayoutParams);
                tDrag.setLayoutParams(tDragLayoutParams);
            }
        }
    }



    /**
     * 初始化异形屏右侧和顶部的黑边遮挡区
     */
    private void initBlackBorder() {
        mBlackBorderRight = (LinearLayout) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "black_border_right"));
        mBlackBorderTop = (LinearLayout) mUniWvRootView.findViewById(ResIdReader.getId(mGameContext, "black_border_top"));
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getCutoutWidth(): "+wvParams.getCutoutWidth());
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.getCutoutHeight(): "+wvParams.getCutoutHeight());
        int cutoutSize = Math.min(wvParams.getCutoutWidth(), wvParams.getCutoutHeight());
        // 有刘海但未给出尺寸时使用默认值90
        boolean useDefaultSize = cutoutSize == 0 && wvParams.isHasCutout();

        if (!TextUtils.isEmpty(wvParams.getBlackBorderColor())) {
            try {
                mBlackBorderRight.setBackgroundColor(Color.parseColor(wvParams.getBlackBorderColor()));
                mBlackBorderTop.setBackgroundColor(Color.parseColor(wvParams.getBlackBorderColor()));
            } catch (Exception e) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "Failed to set color for BlackBorder：" + e.getMessage());
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "Failed to set color for BlackBorder, params: " + wvParams.getBlackBorderColor());
            }
        }

        if (mKeyboardUtil2 != null) mKeyboardUtil2.setBlackBorderHeight(useDefaultSize ?  90 : cutoutSize);


        ViewGroup.LayoutParams lpight = new RelativeLayout.LayoutParams(useDefaultSize ? 90 : cutoutSize, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams lptop = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, useDefaultSize ? 90 : cutoutSize);
        mBlackBorderRight.setLayoutParams(lpight);
        mBlackBorderTop.setLayoutParams(lptop);
    }



}
