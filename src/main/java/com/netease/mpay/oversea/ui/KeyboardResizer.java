/*
 * Resizes a fullscreen activity's content when the soft keyboard opens. It watches global layout
 * on the first child of the window's content frame and compares the window's visible display
 * height with the last height it saw. When that height changes, it rewrites the child's layout
 * height, requests layout and tells a listener whether the height now differs from the one
 * captured at construction. Build it with create and call destroy when done. If the window is not
 * fullscreen or has no content child, the watcher is never attached and destroy does nothing.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.netease.mpay.oversea.Logger3;

public class KeyboardResizer {

    /**
     * Captured once at construction; restoreHeight uses it to choose how to re-lay out the child.
     */
    private boolean isLandscape = false;

    private View contentView;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private FrameLayout.LayoutParams contentParams;

    /**
     * Last visible display height seen, in pixels; onLayoutChanged acts only when a new reading
     * differs from it.
     */
    private int currentHeight;

    /**
     * Layout height the child had before any resize; it may be a LayoutParams constant such as
     * MATCH_PARENT rather than a pixel count.
     */
    private int originalHeight;

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean isVisible);
    }


    private KeyboardListener listener;

    private KeyboardResizer(Activity activity, KeyboardListener listener) {
        if (!isFullscreen(activity)) {
            return;
        }
        Logger3.logDebug("enter");
        isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        if (contentView == null) {
            return;
        }
        this.listener = listener;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        originalHeight = contentParams.height;
        currentHeight = getVisibleHeight();
    }

    private void onLayoutChanged() {
        Logger3.logDebug("possiblyResizeChildOfContent Enter");
        int visibleHeight = getVisibleHeight();
        // Example with screen 1920 and current 1920: if the keyboard opens to visible 1100, the
        // difference 820 exceeds 1920/4 = 480, so the height becomes 1100. A small change to 1850
        // also applies 1850. Only a small change that lands exactly on the full screen height
        // restores originalHeight.
        if (visibleHeight != currentHeight) {
            int screenHeight = contentView.getRootView().getHeight();
            int heightDifference = Math.abs(visibleHeight - currentHeight);
            if (heightDifference > (screenHeight / 4)) {
                contentParams.height = visibleHeight;
            } else if (visibleHeight != screenHeight){
                contentParams.height = visibleHeight;
            } else {
                contentParams.height = originalHeight;
            }
            Logger3.logDebug("screenHeight:"+screenHeight+"\nheightDifference="+heightDifference+"\nview Height:"+contentParams.height);
            contentView.requestLayout();
            currentHeight = visibleHeight;
            if (listener != null) {
                // The visibility flag comes from comparing the applied height with originalHeight,
                // not from the size of the change.
                listener.onKeyboardVisibilityChanged(contentParams.height != originalHeight);
            }
        }
    }

    private void removeLayoutListener() {
        if (layoutListener != null) {
            // removeOnGlobalLayoutListener exists from API 16; older releases offer only
            // removeGlobalOnLayoutListener, which is called only while the observer is still
            // alive.
            if (Build.VERSION.SDK_INT >= 16) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                if (contentView.getViewTreeObserver().isAlive()) {
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
            }
            layoutListener = null;
        }
    }

    private void restoreHeight() {
        // Compares the last visible pixel height with the original height; when they are equal
        // there is nothing to undo.
        if (currentHeight == originalHeight) {
            return;
        }
        contentParams.height = originalHeight;
        if (isLandscape) {
            contentView.requestLayout();
        } else {
            // In portrait the child is hidden while it is re-laid out and then shown again; in
            // landscape it is only re-laid out.
            contentView.setVisibility(View.INVISIBLE);
            contentView.requestLayout();
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public void destroy() {
        Logger3.logDebug("onDestroy");
        // Errors while restoring are swallowed so that the layout listener is still removed.
        try {
            restoreHeight();
        } catch (Exception e) {
        }
        removeLayoutListener();
    }

    public static KeyboardResizer create(Activity activity, KeyboardListener listener) {
        return new KeyboardResizer(activity, listener);
    }


    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Height of the window area not covered by system windows; it shrinks while the soft
        // keyboard is showing.
        return r.bottom - r.top;
    }

    private boolean isFullscreen(Activity activity) {
        // Bit test of the window flags; the result is non-zero only when FLAG_FULLSCREEN is set.
        return (activity.getWindow().getAttributes().flags &
                WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
    }
}
