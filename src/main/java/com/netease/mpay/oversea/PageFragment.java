/*
 * Wraps a BasePage controller in a Fragment. init or the Builder stores the PageNavigator, the
 * LoginResult3 config and a callback holder. initController then creates the page from the class
 * name in the config's entrance. onCreateView builds the controller if it is missing and returns
 * its view; if there is no controller, it finishes the activity and returns no view. Lifecycle,
 * visibility, back, key, touch and result events are forwarded to the controller. onDestroyView
 * releases and clears the controller, so a later onCreateView builds a new one.
 */
package com.netease.mpay.oversea;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

public class PageFragment extends Fragment {
    private PageNavigator host;
    /**
     * Set by the first initController call made while no controller exists. onCreateView reuses
     * this value rather than querying the fragment's own activity.
     */
    private FragmentActivity activity;

    private ValueHolder<HashMap<String, Object>> callback;

    /**
     * Pauses the page without releasing it.
     */
    public void stopController() {
        if (controller != null) {
            controller.onPause();
        }
    }

    protected LoginResult3 config;
    private BasePage controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Does nothing when Builder.build already created the controller.
        initController(this.activity);

        if (controller != null) {
            // The page starts marked as paused; onResume later calls the controller's onResume.
            controller.paused = true;

            return controller.onCreateView(inflater, container, savedInstanceState);
        }

        // Without a controller there is no page to show, so the host activity is finished and no
        // view is returned.
        if (this.activity != null && !this.activity.isFinishing()) {
            this.activity.finish();
        }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (controller != null) {
            controller.release();
            // Clearing the reference makes onDestroy skip a second release and lets a recreated
            // view build a fresh controller.
            controller = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger3.logDebug("" + hidden);
        if (controller != null) {
            controller.onVisibilityChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            controller.onResume();
            // The controller's title serves as the page name for MpayActivity and for page-switch
            // analytics. An empty title is not tracked.
            String pageName = controller.getTitle();
            if (this.activity instanceof MpayActivity) {
                ((MpayActivity) this.activity).setPageName(pageName);
            }
            if (!TextUtils.isEmpty(pageName)) {
                AnalyticsTracker.getInstance().trackPageSwitch(this.activity, pageName);
            }
        }
    }

    private void initController(FragmentActivity activity) {

        if (controller == null) {
            this.activity = activity;
            try {
                // Any exception, including one from a null config or entrance, leaves controller
                // null, which onCreateView handles by finishing the activity.
                controller = BasePage.create(activity, host, config.getEntrance().getFragmentClassName(), callback).withPageData(config);
            } catch (Exception e) {
                controller = null;
            }
        }
    }

    public void onVisibilityChanged(boolean visibility) {
        if(controller!= null) {
            controller.onUserVisible(visibility);
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }

        // The navigator's UI controller also gets the result, after the page. host must be set by
        // then, because this line reads it without a null check.
        if (host.getUiController() != null) {
            host.getUiController().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchKeyEvent(KeyEvent event) {
        if (controller != null) {
            controller.onKeyEvent(event);
        }
    }

    public boolean canGoBack() {
        if (controller != null) {
            // The page's onBackPressed result is returned directly. With no controller the answer
            // is false.
            return controller.onBackPressed();
        }
        return false;
    }

    public void dispatchTouchEvent(MotionEvent event) {
        if (controller != null) {
            controller.dispatchTouch(event);
        }
    }

    public PageFragment init(PageNavigator host, LoginResult3 config, ValueHolder<HashMap<String, Object>> callback) {
        this.config = config;
        this.host = host;
        this.callback = callback;
        return this;
    }

    public static class Builder {
        private PageNavigator host;
        private LoginResult3 config;
        private ValueHolder<HashMap<String, Object>> callback;

        public Builder() {
        }

        public Builder setConfig(LoginResult3 config) {
            this.config = config;
            return this;
        }

        public Builder setHost(PageNavigator host) {
            this.host = host;
            return this;
        }

        public Builder setCallback(ValueHolder<HashMap<String, Object>> callback) {
            this.callback = callback;
            return this;
        }

        public PageFragment build(FragmentActivity activity) {
            PageFragment fragment = new PageFragment().init(host, config, callback);
            // Creates the controller eagerly, so onCreateView usually only has to inflate its
            // view.
            fragment.initController(activity);
            return fragment;
        }

    }
}
