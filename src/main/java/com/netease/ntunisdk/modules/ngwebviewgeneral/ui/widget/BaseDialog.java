/*
 * Wraps an Android Dialog whose content view and window size come from subclasses. The constructor
 * builds the dialog and records the screen size in pixels. Then show or
 * showOfConfirmAndCancelDialog asks the subclass for a view while none is cached, installs it,
 * sizes the window from getDialogWidth and getDialogHeight, and shows it. dismiss hides the
 * dialog, and destroy also drops the dialog and the cached view.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;

public abstract class BaseDialog {

    /**
     * These are static, so constructing any subclass replaces the dialog and clears the cached
     * view for every instance.
     */
    protected static Dialog mDialog;
    protected static View mDialogView;

    protected Context mContext;

    protected int mScreenWidth;
    protected int mScreenHeight;

    public BaseDialog(Context context) {
        initContext(context);
    }

    private void initContext(Context context) {
        this.mContext = context;
        mDialog = new Dialog(this.mContext, R.style.uni_wv_dialog);
        mDialogView = null;
        // Only explicit actions close the dialog; a tap outside it does not.
        mDialog.setCanceledOnTouchOutside(false);
        DisplayMetrics displayMetrics = this.mContext.getResources().getDisplayMetrics();
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
    }


    public Context getContext() {
        return mContext;
    }

    public void show() {
        // When initDialogView returns null, no content is set and no size is applied, but the
        // dialog is still shown.
        if (mDialogView == null && initDialogView() != null) {
            mDialogView = initDialogView();
            mDialog.setContentView(mDialogView);
            updateDialogWindowAttributes();
        }
        mDialog.show();
    }

    public void showOfConfirmAndCancelDialog (View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // The view is built only while none is cached, so listeners passed on later calls are
        // ignored until destroy or a new construction clears it.
        if (mDialogView == null && initDialogViewOfOnClickListener(confirmListener, cancelListener) != null) {
            mDialogView = initDialogViewOfOnClickListener(confirmListener, cancelListener);
            mDialog.setContentView(mDialogView);
        }
        // Unlike show, this reapplies the size on every call, so changed subclass dimensions take
        // effect at the next show.
        updateDialogWindowAttributes();
        mDialog.show();
    }


    public void updateDialogWindowAttributes() {
        // 设置Window属性
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            int width = getDialogWidth();
            int height = getDialogHeight();
            layoutParams.width = width;
            layoutParams.height = height;
            window.setAttributes(layoutParams);
        }
    }

    protected abstract View initDialogView();

    protected abstract View initDialogViewOfOnClickListener(View.OnClickListener confirmListener, View.OnClickListener cancelListener);

    protected abstract int getDialogWidth();
    protected abstract int getDialogHeight();

    public boolean isShowing() {
        if (mDialog != null && mDialog.isShowing()) {
            return true;
        }

        return false;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The dialog stays null until another instance is constructed.
     */
    public void destroy() {
        dismiss();
        mDialog = null;
        mDialogView = null;
    }


}
