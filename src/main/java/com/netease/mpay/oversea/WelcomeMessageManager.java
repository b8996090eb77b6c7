/*
 * Shows short welcome messages one at a time in a borderless, non-focusable dialog near the top of
 * an activity, with fade effects. Managers are cached per activity hash code through soft
 * references, so getInstance hands back the manager that is currently displaying. show either
 * opens the dialog and starts showMessage or, if a message is already up, queues the text. When a
 * fade-out ends, the next queued text plays in the same dialog. Once the queue is empty, the
 * dialog is dismissed and the cache entry is dropped.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

public class WelcomeMessageManager {

    /**
     * Keyed by activity hashCode. A soft reference lets the runtime reclaim a manager under memory
     * pressure, after which getInstance builds a new one.
     */
    private static SparseArray<SoftReference<WelcomeMessageManager>> instances = new SparseArray<SoftReference<WelcomeMessageManager>>();

    private int key;

    private Activity activity;

    private boolean showing;
    private LinkedList<CharSequence> pendingMessages = new LinkedList<CharSequence>();

    private View rootView;
    private TextView messageView;

    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    private Handler handler;

    private WelcomeMessageManager(Activity activity) {
        this.activity = activity;
        this.key = activity.hashCode();
    }

    synchronized public static WelcomeMessageManager getInstance(Activity activity) {
        SoftReference<WelcomeMessageManager> ref = instances.get(activity.hashCode());
        WelcomeMessageManager manager = null;
        if (ref != null) {
            manager = ref.get();
        }
        // A cached manager is reused only while rootView is set, that is, after showMessage has
        // run and before the queue drains. Otherwise a new manager replaces the entry.
        if(manager == null
                || manager.rootView == null) {
            manager = new WelcomeMessageManager(activity);
            instances.put(manager.key, new SoftReference<WelcomeMessageManager>(manager));
        }
        return manager;
    }

    synchronized public void show( CharSequence message) {
        // Null or empty text is ignored and is not queued.
        if(TextUtils.isEmpty(message)) {
            return;
        }
        // While a dialog is up, later texts wait in arrival order; they are played by the fade-out
        // listener, not here.
        if (showing) {
            pendingMessages.add(message);
        } else {
            final AlertDialog dialog = new WelcomeDialog(activity);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            final Window dialogWindow = dialog.getWindow();
            try {
                // requestWindowFeature has to run before any content is set, so it comes ahead of
                // show and setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
                showing = true;
            } catch (WindowManager.BadTokenException ex) {
                Logger3.logException(ex);
                showing = false;
                return;
            } catch (Throwable ex) {
                Logger3.logException(ex);
                showing = false;
                return;
            }
            try {
                final View contentView = activity.getLayoutInflater().inflate(R.layout.netease_mpay_oversea__welcome_layout, null, false);
                int width = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__welcome_width);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        (WindowManager.LayoutParams.MATCH_PARENT),
                        (WindowManager.LayoutParams.WRAP_CONTENT));

                {
                    final SdkConfig settings = SdkContext.getSettings();
                    // When settings report right-to-left, the content's direction is switched
                    // before it is attached to the dialog.
                    if (settings.isRtlOrForced()) {
                        UiUtils.setRtlDirection(contentView, 4);
                    }
                }

                dialog.setContentView(contentView, lp);
                if (dialogWindow != null) {
                    WindowManager.LayoutParams params = dialogWindow.getAttributes();
                    // No dimming behind the dialog, a top offset from a margin dimension, a
                    // transparent background, a fixed width, top-centered, and not focusable, so
                    // keys and outside touches still reach the activity.
                    params.dimAmount = 0.0f;
                    params.y = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__margin_40);
                    dialogWindow.setAttributes(params);
                    dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogWindow.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }

                showMessage(dialog, contentView, message);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showMessage(final Dialog dialog, final View contentView, CharSequence message) {
        // Views are looked up once per display run, reused for queued texts, and cleared when the
        // queue empties.
        if (rootView == null) {
            rootView = contentView.findViewById(R.id.netease_mpay_oversea__message_root);
        }
        if (messageView == null) {
            messageView = (TextView) contentView.findViewById(R.id.netease_mpay_oversea__message_text);
        }
        // new Handler() binds to the calling thread's Looper, so show must run on a thread that
        // has one, normally the UI thread.
        handler = new Handler();
        messageView.setText(message);
        // The fade-in sets no duration, so it uses Animation's default of zero and appears at
        // once; the fade-out lasts 600 ms.
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(600);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Chaining happens here: each finished fade-out takes the next queued text and
                // re-enters showMessage with the same dialog. For example, three queued texts give
                // three more fade cycles before dismissal.
                CharSequence message = pendingMessages.poll();
                if(message != null) {
                    showMessage(dialog, contentView, message);
                } else {
                    // Clearing rootView marks this manager idle, so getInstance will create a new
                    // one. showing is reset last, after dismiss.
                    rootView = null;
                    messageView = null;
                    instances.remove(key);

                    dialog.dismiss();

                    showing = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.startAnimation(fadeInAnimation);
        // The fade-out starts 2500 ms after the fade-in and lasts 600 ms, so each message takes
        // about 3.1 s.
        handler.postDelayed(new Runnable() {
            public void run() {
                rootView.startAnimation(fadeOutAnimation);
            }
        }, 2500);
    }

}
