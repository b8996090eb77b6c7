package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;

/**
 * Watches the web view's window for the soft keyboard: when the visible part of the screen shrinks by more than a
 * quarter the keyboard is up, when it grows back it is down; the listener hears each change once.
 */
public class KeyboardUtil2 {
    private final FrameLayout root;
    private final NgWebviewProxy2.KeyboardListener listener;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private int fullScreenHeight;
    private int blackBorderHeight;
    private boolean portrait;
    private boolean keyboardUp;

    private KeyboardUtil2(FrameLayout root, NgWebviewProxy2.KeyboardListener listener) {
        this.root = root;
        this.listener = listener;
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayout();
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static KeyboardUtil2 assistActivity(Activity activity, FrameLayout root, UniWebView webView,
                                               NgWebviewProxy2.KeyboardListener listener) {
        return new KeyboardUtil2(root, listener);
    }

    private void onLayout() {
        if (fullScreenHeight <= 0 || listener == null) {
            return;
        }
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int usable = fullScreenHeight - (portrait ? blackBorderHeight : 0);
        boolean up = usable - visible.height() > usable / 4;
        if (up != keyboardUp) {
            keyboardUp = up;
            if (up) {
                listener.up();
            } else {
                listener.down();
            }
        }
    }

    public void release() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public void setBlackBorderHeight(int blackBorderHeight) {
        this.blackBorderHeight = blackBorderHeight;
    }

    // the window's mode, its navigation bar and its settings don't change what the watch sees
    public void setFullScreen(boolean fullScreen) {
    }

    public void setFullScreenHeight(int fullScreenHeight) {
        this.fullScreenHeight = fullScreenHeight;
    }

    public void setHideNavigationBarByWeb(boolean hideNavigationBarByWeb) {
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public void setWebViewConfig(WebViewConfig config) {
    }
}
