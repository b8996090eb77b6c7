/*
 * Shows a tappable dialog with a close button. The caller sets the window size and the close
 * button's size and offsets through public fields, one set per orientation.
 * showOfConfirmAndCancelDialog builds the layout once, wiring a tap on the root to confirm and the
 * close button to cancel. It then positions the close button and applies a rounded background.
 * CurrentScreenStatus selects the portrait values when it equals ORIENTATION_PORTRAIT and the
 * landscape values otherwise. dismiss zeroes every size and the background, so the caller sets
 * them again before each show.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

public class OutJumpDialog extends BaseDialog {
    private static final String TAG = "OutJumpDialog";

    /**
     * Compared only against Configuration.ORIENTATION_PORTRAIT; any other value, including the
     * default 0, selects the landscape fields.
     */
    public int CurrentScreenStatus;

    public int dialogLandscapeWidth;
    public int dialogLandscapeHeight;
    public int dialogPortraitWidth;
    public int dialogPortraitHeight;

    /**
     * X and Y act both as the close button's right and top margins and as extra touch padding
     * around it.
     */
    public int OJCloseLandscapeWidth;
    public int OJCloseLandscapeHeight;
    public int OJCloseLandscapeX;
    public int OJCloseLandscapeY;

    public int OJClosePortraitWidth;
    public int OJClosePortraitHeight;
    public int OJClosePortraitX;
    public int OJClosePortraitY;

    private View dialogRootView;
    private View OJClose;

    public Drawable outJumpDialogBackground;

    public OutJumpDialog(Context context) {
        super(context);
    }

    @Override
    protected View initDialogView() {
        NgWebviewLog.d(TAG+": ", "initDialogView");
        return null;
    }
    @Override
    protected View initDialogViewOfOnClickListener(View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        NgWebviewLog.d(TAG+": ", "initDialogViewOfOnClickListener");
        dialogRootView = LayoutInflater.from(mContext).inflate(R.layout.unisdk_webview_out_jump_dialog, null);
        OJClose = dialogRootView.findViewById(R.id.oj_close);
        // Taps on the root that the close button does not consume go to confirm.
        dialogRootView.setOnClickListener(confirmListener);
        OJClose.setOnClickListener(cancelListener);
        // The padding uses the orientation at build time; because the base class caches the view,
        // later orientation changes do not recompute it.
        expandTouchArea(OJClose,
                CurrentScreenStatus ==
                        Configuration.ORIENTATION_PORTRAIT ? OJClosePortraitX : OJCloseLandscapeX,
                CurrentScreenStatus ==
                        Configuration.ORIENTATION_PORTRAIT ? OJClosePortraitY : OJCloseLandscapeY
        );
        return dialogRootView;
    }

    /**
     * For example, a hit rect from left 100 to right 140 with an X padding of 20 becomes a touch
     * rect from 80 to 160, which the parent routes to the view.
     */
    private void expandTouchArea(View view, int XExtraPadding, int YExtraPadding) {
        try {
            View parent = (View) view.getParent();
            if(parent instanceof ViewGroup) {
                // Deferred with post so that getHitRect reads the laid-out position rather than
                // the bounds of a freshly inflated, unmeasured view.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Rect bounds = new Rect();
                            view.getHitRect(bounds);
                            // Expand the touch area in the vertical direction
                            bounds.top -= YExtraPadding;
                            bounds.bottom += YExtraPadding;
                            // Expand the touch area in the horizontal direction
                            bounds.left -= XExtraPadding;
                            bounds.right += XExtraPadding;

                            // A ViewGroup holds one TouchDelegate, so this replaces any earlier
                            // delegate on the parent.
                            TouchDelegate  touchDelegate = new TouchDelegate(bounds, view);
                            ((ViewGroup) parent).setTouchDelegate(touchDelegate);
                        } catch (Exception e) {
                            NgWebviewLog.e(TAG, "expandTouchArea Exception: "+e.getMessage());
                        }

                    }
                });
            }
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "expandTouchArea Exception: "+e.getMessage());
        }
    }

    public void updateDialogBackground(Context context) {
        // Without a built view or a background there is nothing to apply, so the current
        // background stays.
        if(dialogRootView == null || outJumpDialogBackground == null) {
            NgWebviewLog.d(TAG, "outJumpDialogBackground is not BitmapDrawable, updateDialogBackground failed");
            return;
        }
        NgWebviewLog.d(TAG, "outJumpDialogBackground is BitmapDrawable, updateDialogBackground success");
        // Other Drawable types are not applied, because only a bitmap can be wrapped for rounding
        // here.
        if (outJumpDialogBackground instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) outJumpDialogBackground).getBitmap();

            // 创建一个圆角形状的Bitmap
            RoundedBitmapDrawable roundedBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);

            // 设置圆角半径
            float cornerRadius = 20.0f;
            // RoundedBitmapDrawable takes the radius in pixels.
            roundedBitmapDrawable.setCornerRadius(cornerRadius);

            // 将圆角形状应用到View
            dialogRootView.setBackground(roundedBitmapDrawable);
        }
    }

    /**
     * Only stores the values; they take effect at the next updateDialogCloseButton, which
     * showOfConfirmAndCancelDialog calls.
     */
    public void setDialogCloseButtonLocationAndSizeOfLandscape(int width, int height, int x, int y) {
        NgWebviewLog.d(TAG, "setDialogCloseButtonLocationAndSizeOfLandscape...");
        this.OJCloseLandscapeWidth = width;
        this.OJCloseLandscapeHeight = height;
        this.OJCloseLandscapeX = x;
        this.OJCloseLandscapeY = y;
    }

    public void setDialogCloseButtonLocationAndSizeOfPortrait(int width, int height, int x, int y) {
        NgWebviewLog.d(TAG, "setDialogCloseButtonLocationAndSizeOfPortrait...");
        this.OJClosePortraitWidth = width;
        this.OJClosePortraitHeight = height;
        this.OJClosePortraitX = x;
        this.OJClosePortraitY = y;
    }

    @Override
    public void showOfConfirmAndCancelDialog (View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // The base call must run first because it builds the view and sets OJClose and
        // dialogRootView; without them both updates below return early.
        super.showOfConfirmAndCancelDialog(confirmListener, cancelListener);
        updateDialogCloseButton();
        updateDialogBackground(mContext);
    }

    public void updateDialogCloseButton() {
        NgWebviewLog.d(TAG, "updateDialogCloseButton...");
        if(OJClose == null) {
            return;
        }
        // The cast requires oj_close to sit directly in a RelativeLayout in the inflated layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) OJClose.getLayoutParams();
        layoutParams.width = (CurrentScreenStatus ==
                Configuration.ORIENTATION_PORTRAIT ? OJClosePortraitWidth : OJCloseLandscapeWidth);
        layoutParams.height = (CurrentScreenStatus ==
                Configuration.ORIENTATION_PORTRAIT ? OJClosePortraitHeight : OJCloseLandscapeHeight);
        // For example, in portrait with X 24 and Y 12 the button sits 24 px from the right edge
        // and 12 px from the top.
        layoutParams.rightMargin = CurrentScreenStatus ==
                Configuration.ORIENTATION_PORTRAIT ? OJClosePortraitX : OJCloseLandscapeX;
        layoutParams.topMargin = CurrentScreenStatus ==
                Configuration.ORIENTATION_PORTRAIT ? OJClosePortraitY : OJCloseLandscapeY;

        OJClose.setLayoutParams(layoutParams);
        dialogRootView.invalidate();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // The cached view survives dismiss, so the next show reuses it but sizes the window and
        // button from these fields, which are 0 unless set again.
        OJClosePortraitWidth = 0;
        OJClosePortraitHeight = 0;
        OJCloseLandscapeWidth = 0;
        OJCloseLandscapeHeight = 0;
        OJClosePortraitX = 0;
        OJClosePortraitY = 0;
        OJCloseLandscapeX = 0;
        OJCloseLandscapeY = 0;

        dialogLandscapeWidth = 0;
        dialogLandscapeHeight = 0;
        dialogPortraitWidth = 0;
        dialogPortraitHeight = 0;

        outJumpDialogBackground = null;
    }



    @Override
    protected int getDialogWidth() {
        return
            CurrentScreenStatus == Configuration.ORIENTATION_PORTRAIT ?
                    dialogPortraitWidth : dialogLandscapeWidth;
    }

    @Override
    protected int getDialogHeight() {
        return
            CurrentScreenStatus == Configuration.ORIENTATION_PORTRAIT ?
                    dialogPortraitHeight : dialogLandscapeHeight;
    }

}
