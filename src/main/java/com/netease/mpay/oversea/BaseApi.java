package com.netease.mpay.oversea;

import android.content.Intent;

/**
 * What a login screen's helper hears of its activity's life: resume, pause, results and focus, the back key, and
 * whether a waiting dialog may be dismissed (a cancel it handles).
 */
public abstract class BaseApi {
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /** True when the back key was used here. */
    public boolean onBackPressed() {
        return false;
    }

    /** True when the waiting may end: the helper took the cancel. */
    public boolean handleCancel() {
        return true;
    }

    public boolean shouldDismiss() {
        return handleCancel();
    }
}
