package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * What a login screen's helper hears of its activity's life: resume, pause, results and focus, the back key, and
 * whether a waiting dialog may be dismissed (a cancel it handles).
 */
public abstract class BaseApi {
    protected Activity activity;

    /** The helper MpayActivityStub hosts, by class name (a BaseApi with a public no-argument constructor). */
    public static BaseApi createInstance(String className) {
        try {
            return (BaseApi) Class.forName(className).newInstance();
        } catch (Exception e) {
            Logger3.logException(e);
            return null;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void saveState(Bundle outState) {
    }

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
