/*
 * Draws the GM float button in an application-level window over the activity and routes its taps
 * to GmBridge. A tap on the collapsed button only asks the bridge for menus, and the expanded row
 * appears only when showExpandLayout is called. A tap on the button or on the row's entry
 * collapses the row again. show and hide attach and detach the root view through the
 * WindowManager, and mAdded keeps the view from being added twice.
 */
package com.netease.unisdk.gmbridge5.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.unisdk.gmbridge5.GmBridge;

import java.util.List;

/**
 * The GM float button over the game: a tap asks for the menus (a token first); the expanded layout then offers the
 * GM page; a red dot shows while menus have unread messages.
 */
public class FloatWindow {
    private final GmBridge mGmBridge;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    private final FrameLayout mRoot;
    private final View mButton;
    private final View mRedDot;
    private final LinearLayout mExpandLayout;
    /**
     * True while mRoot is attached; show and hide keep it in step with addView and removeView.
     */
    private boolean mAdded;

    public FloatWindow(Context context, GmBridge gmBridge, int gravity) {
        mGmBridge = gmBridge;
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        mWindowManager = ((Activity) context).getWindowManager();
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        mParams.gravity = gravity;

        mRoot = new FrameLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        mButton = new TextView(context);
        ((TextView) mButton).setText("GM");
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener never makes the row visible itself. mExpandLayout is read only at
                // click time, after the constructor has assigned it.
                if (mExpandLayout.getVisibility() == View.VISIBLE) {
                    mExpandLayout.setVisibility(View.GONE);
                } else {
                    mGmBridge.requestMenus();
                }
            }
        });
        mExpandLayout = new LinearLayout(context);
        mExpandLayout.setVisibility(View.GONE);
        TextView open = new TextView(context);
        open.setText("GM");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpandLayout.setVisibility(View.GONE);
                mGmBridge.openGMPage("");
            }
        });
        mExpandLayout.addView(open);
        column.addView(mButton);
        column.addView(mExpandLayout);
        mRoot.addView(column);
        mRedDot = new View(context);
        mRedDot.setBackgroundColor(Color.RED);
        mRedDot.setVisibility(View.GONE);
        // It is added after the column so it draws on top, as a 16 by 16 pixel square in the
        // root's top-right corner.
        mRoot.addView(mRedDot, new FrameLayout.LayoutParams(16, 16, Gravity.TOP | Gravity.RIGHT));
    }

    public void show() {
        if (!mAdded) {
            mWindowManager.addView(mRoot, mParams);
            mAdded = true;
        }
        // This runs even when the view is already attached, so a root made invisible is shown
        // again.
        mRoot.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (mAdded) {
            // Detaching keeps mExpandLayout's visibility, so an expanded row reappears on the next
            // show.
            mWindowManager.removeView(mRoot);
            mAdded = false;
        }
    }

    public void showExpandLayout() {
        // Calling show first lets the row expand while the window is detached.
        show();
        mExpandLayout.setVisibility(View.VISIBLE);
    }

    public void showRed(List<String> redIds) {
        // A null or empty list hides the dot.
        mRedDot.setVisibility(redIds != null && !redIds.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
