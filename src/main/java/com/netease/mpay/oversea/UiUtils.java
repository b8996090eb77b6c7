/*
 * Static helpers for the SDK's Android screens. They build state-list and ripple backgrounds from
 * icons loaded through BitmapLoader, set window flags for immersive layout, cutouts and
 * focusability, and apply CutoutHelper insets to the web title bar and content. They also hide the
 * keyboard, hit-test touches, open app settings, open a URL in a Custom Tab with a browser intent
 * as fallback, and force right-to-left layout on a view tree. Two abstract listeners react to
 * done-like keyboard actions and drop rapid repeat clicks, sharing one last-click time.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UiUtils {

    /**
     * Allow-list for findCustomTabsPackage. It is turned into a set there, so its order does not
     * pick the winner; the order in which the package manager lists services does.
     */
    private static final String[] browserPackages = new String[]{
            "com.android.chrome",
            "com.chrome.beta",
            "com.chrome.dev",
            "org.mozilla.firefox",
            "com.microsoft.emmx",
    };

    /**
     * Returns null when normalIcon is empty or its bitmap fails to load. All three icons load at
     * the target size, and a missing or failed pressed or disabled icon falls back to the normal
     * bitmap. For example, pressedIcon "" makes the pressed state show the normal image.
     */
    public static StateListDrawable createSelectorDrawable(Context context, String normalIcon, String pressedIcon, String disabledIcon, int targetWidth, int targetHeight) {
        if (TextUtils.isEmpty(normalIcon)) {
            return null;
        }
        Bitmap normalBitmap = BitmapLoader.getInstance().getBitmap(normalIcon, targetWidth, targetHeight);
        if (normalBitmap == null) {
            return null;
        }

        Bitmap pressedBitmap = null;
        if (!TextUtils.isEmpty(pressedIcon)) {
            pressedBitmap = BitmapLoader.getInstance().getBitmap(pressedIcon, targetWidth, targetHeight);
        }
        if (pressedBitmap == null) {
            pressedBitmap = normalBitmap;
        }

        Bitmap disabledBitmap = null;
        if (!TextUtils.isEmpty(disabledIcon)) {
            disabledBitmap = BitmapLoader.getInstance().getBitmap(disabledIcon, targetWidth, targetHeight);
        }
        if (disabledBitmap == null) {
            disabledBitmap = normalBitmap;
        }

        return buildStateDrawable(context, normalBitmap, pressedBitmap, disabledBitmap);
    }

    @SuppressWarnings("deprecation")
    public static void setTransparentStatusBar(Window window) {
        if (window == null) {
            return;
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        // On Android P and later the window may draw into the short-edge display cutout.
        if (sdkVersion >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        }
        try {
            View decorView = window.getDecorView();
            if (sdkVersion > 11 && sdkVersion < 19) {
                decorView.setSystemUiVisibility(View.GONE);
            } else if (sdkVersion >= 19) {
                int visibility = decorView.getSystemUiVisibility();
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(visibility);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same cutout step as setTransparentStatusBar, but from API 19 it also adds fullscreen plus
     * the layout-fullscreen and layout-hide-navigation flags, so content lays out behind both
     * hidden bars.
     */
    @SuppressWarnings("deprecation")
    public static void setImmersiveLayout(Window window) {
        if (window == null) {
            return;
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        }
        try {
            View decorView = window.getDecorView();
            if (sdkVersion > 11 && sdkVersion < 19) {
                decorView.setSystemUiVisibility(View.GONE);
            } else if (sdkVersion >= 19) {
                int uiOption = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(uiOption);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Clears FLAG_NOT_FOCUSABLE so the window can take focus and keyboard input again;
     * addNoLimitsFlag sets it.
     */
    public static void clearNoLimitsFlag(Window window) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * A StateListDrawable shows the first entry whose states all match, so the order here matters.
     * Any pressed or focused view, even a disabled one, shows the pressed image. An enabled idle
     * view shows the normal image and a disabled idle view the disabled one, and the empty set
     * last catches every other state. Any Throwable while building yields null.
     */
    public static StateListDrawable buildStateDrawable(Context context, Bitmap normalBitmap, Bitmap pressedBitmap, Bitmap disabledBitmap) {
        StateListDrawable drawable;
        try {
            drawable = new StateListDrawable();
            Drawable normalDrawable = toDrawable(context, normalBitmap);
            Drawable pressedDrawable = toDrawable(context, pressedBitmap);
            Drawable disabledDrawable = toDrawable(context, disabledBitmap);
            drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressedDrawable);
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            drawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
            drawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
            drawable.addState(new int[]{}, normalDrawable);
        } catch (Throwable t) {
            drawable = null;
        }
        return drawable;
    }

    /**
     * Hides the soft keyboard for the activity's decor view; when the decor view does not exist
     * yet or anything else throws, the call does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(activity.getWindow().peekDecorView().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null activity counts as landscape.
     */
    public static boolean isLandscape(Activity activity) {
        if (activity == null) {
            return true;
        }
        Configuration config = activity.getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Zero or negative colors become the default 0x44000000; as an int, any ARGB color with alpha
     * 0x80 or more is negative, so it is replaced as well.
     */
    public static void setRippleBackground(Drawable normal, View view, int color) {
        if (color <= 0) {
            color = 0x44000000;
        }
        applyRippleBackground(normal, view, color);
    }

    /**
     * Compares the event's coordinates with the view's rectangle in window coordinates. The
     * comparisons are strict, so a point exactly on an edge counts as outside. A null view counts
     * as not outside.
     */
    public static boolean isTouchOutside(View view, MotionEvent event) {
        if (view != null) {
            int[] location = new int[2];
            location[0] = 0;
            location[1] = 0;
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        } else {
            return false;
        }
    }

    /**
     * Passing the context's resources lets the drawable scale the bitmap for the screen density.
     */
    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Above API 22 it uses the overload that takes a theme, here null.
     */
    @SuppressWarnings("deprecation")
    public static int getColorCompat(Resources resources, int resID) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return resources.getColor(resID, null);
        } else {
            return resources.getColor(resID);
        }
    }

    public static String filterUrl(String unsafeUrl) {
        if (unsafeUrl == null || unsafeUrl.startsWith("http")) {
            return "";
        } else {
            return unsafeUrl;
        }
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels; if the id is not found or the
     * lookup throws, fallback is returned.
     */
    public static int getStatusBarHeight(Context context, int fallback) {
        int result = fallback;
        try {
            Resources resources = context.getResources();
            int statusBarHeightID = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightID > 0) {
                result = resources.getDimensionPixelSize(statusBarHeightID);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static void addNoLimitsFlag(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Expects the content root's first child to be a ViewGroup with at least one child, and
     * otherwise does nothing. Landscape comes from a resource flag, not from the current
     * orientation as in isLandscape. The title bar entry also gets the icon_22 dimension in
     * pixels.
     */
    public static void setupWindowInsets(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        boolean landscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        ViewGroup content = (ViewGroup)activity.findViewById(android.R.id.content);
        ViewGroup topView = null;
        if (content != null) {
            topView = (ViewGroup)content.getChildAt(0);
        }
        if (topView != null && topView.getChildCount() > 0) {
            CutoutHelper.of(activity).apply(activity, activity.getWindow(), new CutoutHelper.InsetConfig[]{
                    new CutoutHelper.InsetConfig(topView.findViewById(R.id.netease_mpay_oversea__web_title_bar), true, true,
                            landscape, 1,
                            activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__icon_22)),
                    new CutoutHelper.InsetConfig(topView.findViewById(R.id.netease_mpay_oversea__web_content), false, true,
                            landscape, 1)});
        }
    }

    /**
     * Same two inset entries as setupWindowInsets, looked up under the given view without the
     * child check.
     */
    public static void setupViewInsets(Activity activity, View content) {
        if (activity == null || activity.isFinishing() || content == null) {
            return;
        }
        boolean landscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);

        CutoutHelper.of(activity).apply(activity, activity.getWindow(), new CutoutHelper.InsetConfig[]{
                new CutoutHelper.InsetConfig(content.findViewById(R.id.netease_mpay_oversea__web_title_bar), true, true, landscape,
                        1,
                        activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__icon_22)),
                new CutoutHelper.InsetConfig(content.findViewById(R.id.netease_mpay_oversea__web_content), false, true, landscape,
                        1)});
    }

    /**
     * DMM, STEAM and INHERIT buttons get the light ripple 0x44cccccc; every other type, including
     * null, gets 0x44000000.
     */
    public static void setButtonBackground(LoginType type, Drawable background, View target) {
        int rippleColor = 0x44000000;
        if (LoginType.DMM == type || LoginType.STEAM == type || LoginType.INHERIT == type) {
            rippleColor = 0x44cccccc;
        }
        applyRippleBackground(background, target, rippleColor);
    }

    public static void setPressBackground(Drawable background, View target) {
        applyRippleBackground(background, target, 0x44cccccc);
    }

    /**
     * Clears the current background resource first. From API 22 the ripple shows in the given
     * color for the pressed and selected states, with normal as content and no mask. Older
     * versions use PressedStateDrawable, through setBackground from API 16 and
     * setBackgroundDrawable below it. A null view or drawable leaves the view untouched.
     */
    private static void applyRippleBackground(final Drawable normal, final View view, final int rippleColor) {
        if (view == null || normal == null) {
            return;
        }
        view.setBackgroundResource(0);
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            view.setBackground(new RippleDrawable(
                    new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_selected}}, new int[]{rippleColor, rippleColor}),
                    normal, null));
        } else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(new PressedStateDrawable(normal));
        } else {
            view.setBackgroundDrawable(new PressedStateDrawable(normal));
        }
    }

    /**
     * Opens this app's details page in the system settings; the result comes back to the activity
     * under requestCode, and failures are ignored.
     */
    public static void openAppSettings(Activity activity, int requestCode) {
        try {
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(localIntent, requestCode);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the first service handling the Custom Tabs action whose package is in
     * browserPackages, or null when none qualifies.
     */
    public static String findCustomTabsPackage(Context context) {
        Intent activityIntent = new Intent("android.support.customtabs.action.CustomTabsService");
        // Pick the first known browser that offers a Custom Tabs service.
        List<ResolveInfo> resolvedActivityList = context.getPackageManager().queryIntentServices(activityIntent, 0);
        if (resolvedActivityList != null) {
            Set<String> packagesSupportingCustomTabs = new HashSet<>(Arrays.asList(browserPackages));
            for (ResolveInfo info : resolvedActivityList) {
                ServiceInfo serviceInfo = info.serviceInfo;
                if (serviceInfo != null && packagesSupportingCustomTabs.contains(serviceInfo.packageName)) {
                    return serviceInfo.packageName;
                }
            }
        }
        return null;
    }

    /**
     * Tries a Custom Tab first and falls back to an ACTION_VIEW intent. Returns false for an empty
     * url or when the fallback throws. It is synchronized on the class, so concurrent calls run
     * one at a time.
     */
    public static synchronized boolean openUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        CustomTabLauncher launcher = new CustomTabLauncher(url);
        if (!launcher.launch(activity)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return true;

    }

    /**
     * Uses screen coordinates and inclusive bounds, so a point on an edge counts as inside.
     */
    public static boolean isTouchInside(View view, MotionEvent motionEvent) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        int left = position[0];
        int top = position[1];
        if (motionEvent.getX() < left || motionEvent.getX() > left + view.getWidth() || motionEvent.getY() < top || motionEvent.getY() > top + view.getHeight()) {
            return false;
        }
        return true;
    }

    /**
     * Treats done, send, go and next as completion: onEditorDone runs and the action is consumed.
     * Any other action returns false so the default handling goes on.
     */
    public static abstract class EditorDoneListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT) {
                onEditorDone(textView);
                return true;
            }
            return false;
        }

        protected abstract void onEditorDone(TextView editText);
    }

    public static abstract class DebouncedClickListener implements View.OnClickListener {

        /**
         * Static, so it is shared by every subclass and instance: a click on one debounced view
         * blocks clicks on all others for 300 ms.
         */
        private static long lastClickTime;

        @Override
        public synchronized void onClick(View view) {
            // Example: clicks at 1000, 1200 and 1350 ms run the first and third, because an
            // ignored click does not move lastClickTime. elapsedRealtime is unaffected by
            // wall-clock changes.
            if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            Logger3.logDebug("t:" + (SystemClock.elapsedRealtime() - lastClickTime));
            onSafeClick(view);
        }

        protected abstract void onSafeClick(View view);
    }

    /**
     * Sets right-to-left layout on the view and every descendant, and applies textDirection only
     * to views that are not ViewGroups. Below API 17 nothing is changed, though the tree is still
     * walked.
     */
    public static void setRtlDirection(View view, int textDirection) {
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                setRtlDirection(childAt, textDirection);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                view.setTextDirection(textDirection);
            }
        }
    }
}
