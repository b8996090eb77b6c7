package com.netease.unisdk.gmbridge5.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Tells the GM page when the soft keyboard comes up (the visible window shrinks by more than a quarter) and goes down. */
public class GMActivityOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View mContent;
    private final GMWebviewActivity.KeyboardListener mListener;
    private boolean mKeyboardUp;

    private GMActivityOnGlobalLayoutListener(Activity activity, GMWebviewActivity.KeyboardListener listener) {
        mContent = activity.findViewById(android.R.id.content);
        mListener = listener;
    }

    public static void assistActivity(Activity activity, GMWebviewActivity.KeyboardListener listener) {
        GMActivityOnGlobalLayoutListener watcher = new GMActivityOnGlobalLayoutListener(activity, listener);
        watcher.mContent.getViewTreeObserver().addOnGlobalLayoutListener(watcher);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mContent.getWindowVisibleDisplayFrame(visible);
        int full = mContent.getRootView().getHeight();
        boolean up = full > 0 && full - visible.height() > full / 4;
        if (up != mKeyboardUp) {
            mKeyboardUp = up;
            if (up) {
                mListener.up();
            } else {
                mListener.down();
            }
        }
    }
}
