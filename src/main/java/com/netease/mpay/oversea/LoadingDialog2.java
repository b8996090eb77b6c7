/*
 * A full-screen loading dialog that inflates its layout through the owning Activity and adjusts
 * immersive window flags around show. execute shows it only when it is hidden, and dismissSafely
 * hides it only when it is showing; both log any exception instead of throwing it. The static
 * factory binds the back key to an optional guard that decides whether the dialog closes.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class LoadingDialog2 extends Dialog implements Callback2 {
    public LoadingDialog2(Context context) {
        super(context);
    }

    /**
     * Set through setDismissGuard, but the back-key listener from create uses the guard it
     * captured and never reads this field.
     */
    BaseApi dismissGuard;

    public static LoadingDialog2 create(Context context, boolean cancelable, final BaseApi dismissGuard) {
        LoadingDialog2 dialog = new LoadingDialog2(context);
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back press is handled; other keys and repeated events fall
                // through with false.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
                    return false;
                }
                // Every branch returns false, so the event also goes on to the dialog's default
                // handling. dismiss is called here only when a guard exists and its shouldDismiss
                // returns true.
                if (dismissGuard != null) {
                    if (dismissGuard.shouldDismiss()) {
                        dialog.dismiss();
                        return false;
                    }
                    return false;
                }
                return false;
            }
        });
        return dialog;
    }

    public void dismissSafely() {
        if (isShowing()) {
            try {
                dismiss();
            } catch (IllegalArgumentException e) {
                Logger3.logException(e);
            } catch (Exception e2) {
                Logger3.logException(e2);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.requestFeature(1);
            UiUtils.setImmersiveLayout(window);
        }

        // Requires the dialog's context to be a ContextWrapper whose base context is an Activity;
        // any other context throws a ClassCastException here.
        Activity activity = (Activity) ((ContextWrapper) getContext()).getBaseContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.netease_mpay_oversea__loading_layout, null, false);
        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        // The no-limits flag is added before show and cleared once the immersive layout has been
        // applied, so it is in effect only while the window first appears.
        UiUtils.addNoLimitsFlag(getWindow());
        super.show();
        UiUtils.setImmersiveLayout(getWindow());
        UiUtils.clearNoLimitsFlag(getWindow());
    }

    public void setDismissGuard(BaseApi dismissGuard) {
        this.dismissGuard = dismissGuard;
    }

    @Override
    public void execute() {
        if (!isShowing()) {
            try {
                show();
            } catch (IllegalArgumentException e) {
                Logger3.logException(e);
            } catch (Exception e2) {
                Logger3.logException(e2);
            }
        }
    }
}
