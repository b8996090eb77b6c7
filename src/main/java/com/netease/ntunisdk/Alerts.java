/*
 * Shows a modal message dialog with up to two text buttons, using a custom layout sized from the
 * screen. alert builds and shows a platform AlertDialog, then swaps in the inflated layout and
 * wires the message and buttons to the caller's listeners; each button dismisses the dialog after
 * its listener runs. DialogInfo measures the display, corrects width and height to the activity's
 * requested orientation, and supplies the size the dialog width is taken from.
 * clearDialogFocusable and resetDialogFocusable bracket the show call, so the window is not
 * focusable while it first appears.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.h75na.R;
import com.netease.ntunisdk.base.UniSdkUtils;

public class Alerts {
    /**
     * Returns without showing anything when message is null or empty. A button appears only when
     * its text is non-null, so an empty string still shows a blank button. context must be an
     * Activity, because it is cast for DialogInfo after the dialog is shown.
     */
    public static void alert(final Context context, CharSequence message, final String ok_text, final DialogInterface.OnClickListener ok_listener, final String cancel_text, final DialogInterface.OnClickListener cancel_listener, boolean cancelable) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setCancelable(cancelable);
        if (cancelable) {
            ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back-key cancel picks one listener: the cancel listener when cancel text is
                    // non-empty, otherwise the OK listener when only OK text is set. With neither,
                    // cancelling just closes the dialog.
                    if (!TextUtils.isEmpty(cancel_text) && cancel_listener != null) {
                        cancel_listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else if (TextUtils.isEmpty(cancel_text) && !TextUtils.isEmpty(ok_text) && ok_listener != null) {
                        ok_listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        }

        final AlertDialog alert = ad.create();
        // Touches outside never dismiss it, so closing needs a button or, when cancelable, the
        // back key.
        alert.setCanceledOnTouchOutside(false);
        final Window window = alert.getWindow();
        // The not-focusable flag is set before show() and cleared only after the content and
        // window layout are applied.
        clearDialogFocusable(window);
        // If show() throws, the error is printed and nothing is inflated or wired.
        try {
            alert.show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return;
        }

        // The inflated view replaces the dialog's default content after showing, and must contain
        // the three ids looked up below.
        View view = LayoutInflater.from(context).inflate(R.layout.share_twitter_dialog, null, false);

        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.getScreenInfo((Activity) context);
        // Width is 80% of the shorter screen side, so it fits both orientations; e.g. 2400x1080
        // gives (int)(1080*0.8)=864 pixels.
        int dialogWidth = (int) (Math.min(dialogInfo.mScreenWidth, dialogInfo.mScreenHeight) * 0.8);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        alert.setContentView(view, params);
        if (window != null) {
            // Replaces the default window background with a fully transparent one, so only the
            // inflated layout's own drawing shows; the window layout repeats the same width.
            Drawable drawable = new ColorDrawable(0x00000000);
            window.setBackgroundDrawable(drawable);
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        resetDialogFocusable(window);

        TextView msgLbl = (TextView)view.findViewById(R.id.share_twitter__alert_message);
        msgLbl.setText(message);

        TextView okBtn = (TextView)view.findViewById(R.id.share_twitter__positive_button);
        if (ok_text != null) {
            okBtn.setText(ok_text);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the dialog and runs before dismiss, so the dialog
                    // closes whatever the listener does.
                    if (ok_listener != null) {
                        ok_listener.onClick(alert, DialogInterface.BUTTON_POSITIVE);
                    }
                    alert.dismiss();
                }
            });
            okBtn.setVisibility(View.VISIBLE);
        } else {
            okBtn.setVisibility(View.GONE);
        }

        TextView cacheBtn = (TextView)view.findViewById(R.id.share_twitter__negative_button);
        if (cancel_text != null) {
            cacheBtn.setText(cancel_text);
            cacheBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancel_listener != null) {
                        cancel_listener.onClick(alert, DialogInterface.BUTTON_NEGATIVE);
                    }
                    alert.dismiss();
                }
            });
            cacheBtn.setVisibility(View.VISIBLE);
        } else {
            cacheBtn.setVisibility(View.GONE);
        }
    }

    public static void clearDialogFocusable(Window window) {
        if (window == null) {
            return;
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void resetDialogFocusable(Window window) {
        if (window == null) {
            return;
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Holds display metrics adjusted to the activity's requested orientation; alert reads only the
     * width and height after getScreenInfo fills them.
     */
    public static class DialogInfo {
        private static final String TAG = "Twitter SDK";
        public int mViewPortWidth = 350;
        public float mDensity;
        private int mScreenWidth;
        private int mScreenHeight;
        private WindowManager.LayoutParams mDialogLayoutParams;

        private void getScreenInfo(Activity activity) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // A zero density falls back to 3.0, so the viewport division below never divides by
            // zero.
            mDensity = dm.density == 0 ? 3.0f : dm.density;
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
            int densityDpi = dm.densityDpi;

            // 特定机型的屏幕尺寸修正
            if ("vivo X21UD A".equals(Build.MODEL)) {
                // Only the exact 320-dpi reading of 2201 by 1080, in either orientation, is
                // rewritten, and the orientation is kept.
                if (densityDpi == 320 && mScreenWidth == 2201 && mScreenHeight == 1080) {
                    mScreenWidth = 1467;
                    mScreenHeight = 720;
                } else if (densityDpi == 320 && mScreenWidth == 1080 && mScreenHeight == 2201) {
                    mScreenWidth = 720;
                    mScreenHeight = 1467;
                }
            }

            // For a fixed portrait or landscape request, width and height are swapped when the
            // metrics disagree, e.g. 2400x1080 under portrait becomes 1080x2400; other orientation
            // values keep the raw metrics.
            int requestedOrientation = getGameActivityScreenOrientation(activity);
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                    requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                if (mScreenWidth > mScreenHeight) {
                    int temp = mScreenHeight;
                    mScreenHeight = mScreenWidth;
                    mScreenWidth = temp;
                    UniSdkUtils.d(TAG, "correct-- width:" + mScreenWidth + ",height:" + mScreenHeight + ",density:" + mDensity + ",densityDpi:" + densityDpi);
                }
            } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                    requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                if (mScreenWidth < mScreenHeight) {
                    int temp = mScreenWidth;
                    mScreenWidth = mScreenHeight;
                    mScreenHeight = temp;
                    UniSdkUtils.d(TAG, "correct-- width:" + mScreenWidth + ",height:" + mScreenHeight + ",density:" + mDensity + ",densityDpi:" + densityDpi);
                }
            }

            // Viewport width is in density-independent units. Screens wider than 16:9 divide by
            // density plus 0.5, e.g. 2400x1080 at density 3 gives 2400/3.5=685, while 1600x1080 at
            // density 3 gives 533.
            if (isWideScreen()) {
                mViewPortWidth = (int) (mScreenWidth / (mDensity + 0.5));
            } else {
                mViewPortWidth = (int) (mScreenWidth / mDensity);
            }
        }

        private int getGameActivityScreenOrientation(Activity activity) {
            return activity.getRequestedOrientation();
        }

        private boolean isWideScreen() {
            // The float ratio must be strictly greater than 16/9 to count as wide.
            return mScreenWidth * 1.0f / mScreenHeight > 16f / 9f;
        }
    }
}
