/*
 * Default base for UI handlers hosted by an activity. Every lifecycle, input and result hook here
 * is a no-op, so subclasses override only what they need. The constructor gives each handler a
 * LoginResultHandler for finishing and registers it as a receiver on an EventHub, keeping the
 * channel that registration returns.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.netease.mpay.oversea.EventHub;
import com.netease.mpay.oversea.JsonModel;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.PageEvent;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.ResultFilter;
import com.netease.mpay.oversea.SecurityVerifyCallback;

/**
 * 登录界面基类
 */
public class BaseUiHandler implements ResultFilter<PageEvent> {

    protected final Activity activity;
    protected PageNavigator session;
    protected EventHub messageCenter;
    protected SecurityVerifyCallback messageChannel;
    protected LoginResultHandler eventBus;

    public BaseUiHandler(Activity activity) {
        this.activity = activity;
        eventBus = new LoginResultHandler(activity);
        messageCenter = EventHub.createEventHub(activity);
        // Registers this handler as a ResultFilter. The accept method below only logs the message
        // type and returns false for every message.
        messageChannel = messageCenter.registerReceiver(this);
    }

    public void reset() {
        this.eventBus.finish();
    }

    @Override
    public boolean accept(PageEvent message, JsonModel src) {
        Logger3.logDebug("onReceive[server]：" + src.getType());
        return false;
    }

    public void onNewIntent() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onCreate(Bundle bundle) {
    }

    public void onKeyDown(KeyEvent event) {

    }

    public void onTouchEvent(MotionEvent event) {

    }

    public void onVisibilityChanged(boolean visible) {

    }

    /**
     * Returns false here. A subclass can return true after handling back itself, as the
     * page-backed controller does when it has a page.
     */
    public boolean isCancelable() {
        return false;
    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public void onStart() {
    }

    public void onStop() {

    }

    public void onRestart() {

    }

    public void onSaveState(Bundle outState) {

    }

    public void onRestoreState(Bundle savedInstanceState) {

    }

    public void onResume() {

    }
}
