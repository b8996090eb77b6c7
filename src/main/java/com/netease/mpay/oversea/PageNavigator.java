/*
 * Manages the login pages of one FragmentActivity as fragments, keyed by page key in pageMap.
 * loadPages fills the map from a PlatformConfig. navigate and openPageByName then show a page in
 * the content or full-screen container, or open a web page's URL in a browser tab. showPage places
 * pages in the navigation container instead. Each page shown through navigate gets a data holder
 * pushed on pageCache, and refreshPage goes back to the parent page using pageCache. After release
 * the activity is null, so showPage and showFragment do nothing.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.mpay.oversea.ui.LoginPresenter;
import com.netease.mpay.oversea.ui.TransmissionData;

import java.util.ArrayList;
import java.util.HashMap;

public class PageNavigator {

    private Activity                                    activity;

    private ArrayList<String>                           pageOrder;
    /**
     * Pages by key; getPages returns this same map, so changes callers make to it are seen here.
     */
    private final HashMap<String, LoginResult3>         pageMap;
    private Fragment                                    pendingFragment;
    private Fragment                                    currentFragment;
    private LoginResult3                                currentPage;

    /**
     * Last page shown by showPage, tracked apart from currentPage so that each container skips
     * only a repeat of its own page.
     */
    private LoginResult3        lastPage;
    private LoginPresenter      uiController;
    private final CallbackStack pageCache;

    private View                topView;
    private View                bottomView;

    private int                 navigatorType;

    private int                 contentId;
    private int                 navigationId;
    private int                 fullContentId;

    private PageNavigator(Activity _activity, int type,int contentId, int navigationId, int fullContentId) {
        activity = _activity;
        navigatorType = type;
        pageMap = new HashMap<>();
        pageOrder = new ArrayList<>();
        this.contentId = contentId;
        this.navigationId = navigationId;
        this.fullContentId = fullContentId;
        pageCache = new CallbackStack();
    }

    /**
     * Uses one container for both content and full-screen pages and has no navigation container
     * (-1); createStandardNavigator likewise has none.
     */
    public static PageNavigator createFullNavigator(Activity activity){
        return new PageNavigator(activity,1,R.id.netease_mpay_oversea__full_content,-1,R.id.netease_mpay_oversea__full_content);
    }

    public static PageNavigator createUcNavigator(Activity activity){
        return new PageNavigator(activity,2,R.id.netease_mpay_oversea__uc_content,R.id.netease_mpay_oversea__uc_navigation, R.id.netease_mpay_oversea__full_content);
    }

    public static PageNavigator createStandardNavigator(Activity activity){
        return new PageNavigator(activity,3,R.id.netease_mpay_oversea__uc_content,-1, R.id.netease_mpay_oversea__full_content);
    }

    public void setViews(View topView, View bottomView){
        this.topView    = topView;
        this.bottomView = bottomView;
    }

    /**
     * isBottom selects which view is hidden and leaves the other as it is; null views are ignored.
     */
    public void hideTopOrBottom(boolean isBottom){
        if (topView != null && !isBottom) {
            topView.setVisibility(View.GONE);
        }
        if (bottomView != null && isBottom) {
            bottomView.setVisibility(View.GONE);
        }
    }

    public void showTopOrBottom(boolean isBottom){
        if (topView != null && !isBottom) {
            topView.setVisibility(View.VISIBLE);
        }
        if (bottomView != null && isBottom) {
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    public void showContent(Activity activity) {
        activity.findViewById(contentId).setVisibility(View.VISIBLE);
    }

    public LoginPresenter getUiController() {
        return uiController;
    }

    public void release()   {
        pageCache.clear();
        currentFragment = null;
        activity = null;
    }

    // Pages opened here go into the navigation container.
    public synchronized void showPage(LoginResult3 config) {
        // Returns at once for a null page, for a page whose key matches the last one shown here,
        // or after release has cleared the activity.
        if (config == null) return;
        if (lastPage != null && lastPage.key.equals(config.key)) return;
        if (activity == null) return;
        UiUtils.hideKeyboard(activity);
        FragmentTransaction transaction =
                ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();

        PageFragment fragment =
            new PageFragment.Builder().setHost(this).setConfig(config).build((FragmentActivity)activity);

        // If the builder returns an already added fragment, it is shown again and its controller
        // stopped; otherwise the fragment is added to the navigation container.
        // commitAllowingStateLoss commits even after the activity has saved its state, but the
        // change is lost if the activity is recreated.
        if (!fragment.isAdded()) {
            transaction.add(navigationId, fragment);
            transaction.commitAllowingStateLoss();
        } else {
            transaction.show(fragment).commitAllowingStateLoss();
            fragment.stopController();
        }

        pageMap.put(config.key, config);
        pendingFragment = fragment;
        lastPage = config;
    }
    /**
     * Shows a page, replacing the current fragment. With pageInitData null, a new holder keyed by
     * the page and its parent is created and pushed on pageCache; a given holder, such as the one
     * from refreshPage, is reused and nothing is pushed.
     */
    private synchronized void showFragment(LoginResult3 config, ValueHolder<HashMap<String, Object>> pageInitData) {
        if (config == null) return;
        if (currentPage != null && currentPage.key.equals(config.key)) return;
        if (activity == null) return;
        UiUtils.hideKeyboard(activity);
        FragmentActivity activity1     = (FragmentActivity) activity;
        FragmentManager supportFragmentManager = activity1.getSupportFragmentManager();
        ValueHolder<HashMap<String, Object>> pageHolder;
        if (pageInitData != null) {
            pageHolder = pageInitData;
        } else {
            pageHolder = new ValueHolder<>(config.key, config.getParentKey(), new HashMap<String, Object>());
            pageCache.push(config.key, pageHolder);
        }
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        PageFragment fragment =
                new PageFragment.Builder().setHost(this).setCallback(pageHolder).setConfig(config).build(activity1);

        // The fragment from the previous showFragment call is removed in the same transaction that
        // adds the new one.
        if (currentFragment != null && currentFragment != fragment) {
            transaction.remove(currentFragment);
            currentFragment.onDestroyView();
        }
        if (fragment.isAdded()) {
            transaction.show(fragment).commitAllowingStateLoss();
            fragment.stopController();
        } else {
            // Empty, loading and standalone pages fill the full-screen container, with the bottom
            // view shown and the top view invisible but still taking space; other pages go in the
            // content container, with the top view shown and the bottom view gone.
            if (config.isEmptyOrLoading() || config.isStandalone()) {
                if (bottomView != null)
                    bottomView.setVisibility(View.VISIBLE);
                if (topView != null)
                    topView.setVisibility(View.INVISIBLE);

                transaction.add(fullContentId, fragment);
            } else {
                if (bottomView != null)
                    bottomView.setVisibility(View.GONE);
                if (topView != null)
                    topView.setVisibility(View.VISIBLE);

                transaction.add(contentId, fragment);
            }
            transaction.commitAllowingStateLoss();
        }

        pageMap.put(config.key, config);
        currentFragment = fragment;
        currentPage = config;
    }


    public boolean openPage(LoginResult3 page) {
        if (page == null) return false;
        showPage(page);
        return true;
    }

    public boolean openPageByName(String pageName) {
        LoginResult3 page = pageMap.get(pageName);
        // An unknown name falls back to the page stored as home; if that is missing too, navigate
        // returns false.
        if (page == null) {
            page = pageMap.get("home");
        }
        return navigate(page);
    }

    public boolean navigate(LoginResult3 page) {
        if (page == null) return false;
        // Web pages open their URL and return false because no fragment is shown; other pages get
        // a fresh holder on pageCache.
        if (page.isOpenByWeb()) {
            openUrl(page.getUrl());
            return false;
        }
        showFragment(page, null);

        return true;
    }

    private synchronized void openUrl(String url) {
        if (TextUtils.isEmpty(url)) return;
        CustomTabLauncher launcher = new CustomTabLauncher(url);
        // When the custom tab cannot launch, a plain VIEW intent is tried instead, and any failure
        // to start it, such as no app handling the URL, is ignored.
        if (!launcher.launch(activity)) {
            // Fall back to the system browser.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    public synchronized void removePage(LoginResult3 page) {
        if (null == page) return;
        UiUtils.hideKeyboard(activity);
        FragmentTransaction transaction =
            ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();

        // Only the fragment removal is committed. Clearing currentPage means a later navigate to
        // the same key is no longer skipped.
        if (currentFragment != null)
            transaction.remove(currentFragment).commitAllowingStateLoss();

        pageMap.put(page.key, page);
        currentFragment = null;
        currentPage = null;
    }

    public void loadPages(PlatformConfig permissions, TransmissionData.LoginData data) {
        if (permissions == null) {
            return;
        }
        for (Entrance permission : permissions.providers) {
            // Each provider gets a page under its own key, replacing any page already stored
            // there; pageOrder is replaced by the config's permissions list.
            pageMap.put(permission.key, new LoginResult3(SecurityEmailFlows.getStateForKey(permission.key), permission, data));
        }
        pageOrder = permissions.permissions;
    }

    public void refreshPage() {
        // Needs a current page. Looks up its parent, pops pageCache and passes getCurrent to
        // showFragment, so no new holder is pushed; nothing happens if the parent key is not in
        // pageMap.
        LoginResult3 page = pageMap.get(currentPage.getParentKey());
        if (page != null) {
            pageCache.pop();
            showFragment(page, pageCache.getCurrent());
        }
    }

    public HashMap<String, LoginResult3> getPages() {
        return pageMap;
    }

    public LoginResult3 getPage(String key) {
        return pageMap.get(key);
    }

    public LoginResult3 getCurrentPage() {
        return currentPage;
    }

    public Fragment getFragment() {
        return currentFragment;
    }

    public void setUiController(LoginPresenter uiController) {
        this.uiController = uiController;
    }

    /** Keeps a page's result under its key, for loadResult (getPage) to find. */
    public void saveResult(LoginResult3 page) {
        pageMap.put(page.key, page);
    }

    public void showLoading(String key) {
        // The key is not used; loading is shown by opening a SessionManager3 session on this
        // activity, and hideLoading closes that session.
        SessionManager3.getInstance().openSession(activity, null);
    }

    public void hideLoading(String key) {
        SessionManager3.getInstance().closeSession();
    }
}
