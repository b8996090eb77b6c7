/*
 * Builds and shows the SDK's alerts: a message bar, plain and scrolling AlertDialogs with custom
 * layouts, a dialog with tagged rich text, and welcome popups or toasts. DialogBuilder collects
 * text, listeners, cancelability and an AlerterType, and build() passes them to prepareShower,
 * which picks one Shower whose show() draws that alert later. DialogHelper.show() first reports
 * the page to AnalyticsTracker and then runs the Shower. The names stored by setActions are read
 * at show time and on every button click. Each dialog path shows its AlertDialog first, then
 * inflates and installs its own layout and wires both buttons.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mpay.oversea.AlerterType;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.AnalyticsTracker;
import com.netease.mpay.oversea.CommonUtils;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.TextHelper;
import com.netease.mpay.oversea.UiUtils;
import com.netease.mpay.oversea.WelcomeMessageManager;

/**
 * One instance holds one prepared alert for one Activity. That Activity is used to inflate views,
 * to read resources and as the context passed to AnalyticsTracker.
 */
public class DialogHelper {

    /**
     * Fluent builder whose setters only store values and return this. Every field starts null
     * except cancelable (false) and alerterType (NO_ALERTER). A builder built with nothing set
     * therefore yields a Shower that does nothing, because NO_ALERTER falls to the default branch
     * of prepareShower.
     */
    public static class DialogBuilder {

        private CharSequence message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private Activity activity;

        private String tagMessage;
        private String title;
        private OnSpanClickListener spanListener;
        private String subMessage;
        /**
         * False means the dialog ignores the back key, and no cancel listener is installed in any
         * dialog path.
         */
        private boolean cancelable = false;

        /**
         * Passing null through setAlerterType makes build() throw NullPointerException, because
         * prepareShower switches on this value.
         */
        private AlerterType alerterType = AlerterType.NO_ALERTER;

        public DialogBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Negative text is null, so dialog() hides the second button; its check is negativeText !=
         * null.
         */
        public static DialogHelper createSingleButtonDialog(Activity activity, CharSequence message, String positiveText, DialogInterface.OnClickListener positiveListener) {
            return buildDialog(activity, message, positiveText, positiveListener, null, null, false);
        }

        /**
         * Because it is cancelable and has no negative text, a back press runs positiveListener
         * through the cancel listener in dialog(), as if the button had been tapped. This happens
         * only when positiveText is non-empty.
         */
        public static DialogHelper createCancelableSingleButtonDialog(Activity activity, CharSequence message, String positiveText, DialogInterface.OnClickListener positiveListener) {
            return buildDialog(activity, message, positiveText, positiveListener, null, null, true);
        }

        /**
         * Two buttons, and the back key does nothing. The user can leave only by tapping one of
         * the two buttons.
         */
        public static DialogHelper createDialog(Activity activity, CharSequence message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
            return buildDialog(activity, message, positiveText, positiveListener, negativeText, negativeListener, false);
        }

        /**
         * On a back press the cancel listener in dialog() runs negativeListener with
         * BUTTON_NEGATIVE when negativeText is non-empty. If negativeText is empty, the positive
         * side runs instead.
         */
        public static DialogHelper createCancelableDialog(Activity activity, CharSequence message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
            return buildDialog(activity, message, positiveText, positiveListener, negativeText, negativeListener, true);
        }

        /**
         * Shared by the four factories above. It always picks the DIALOG type, so the message is
         * shown as plain text without tag parsing.
         */
        private static DialogHelper buildDialog(Activity activity, CharSequence message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
            DialogBuilder builder = new DialogBuilder(activity);
            DialogHelper helper = builder.setMessage(message)
                    .setPositiveText(positiveText)
                    .setPositiveListener(positiveListener)
                    .setNegativeText(negativeText)
                    .setNegativeListener(negativeListener)
                    .setAlerterType(AlerterType.DIALOG)
                    .setCancelable(cancelable)
                    .build();
            return helper;
        }

        /**
         * No span listener and no sub message are set, so scrollDialog() shows the message as a
         * plain SpannableString. The negative button is hidden because its text is empty.
         */
        public static DialogHelper createScrollDialog(Activity activity, CharSequence message, String positiveText, DialogInterface.OnClickListener positiveListener) {
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setMessage(message)
                    .setPositiveText(positiveText)
                    .setPositiveListener(positiveListener)
                    .setAlerterType(AlerterType.SCROLL_DIALOG)
                    .setCancelable(false);

            return builder.build();
        }

        /**
         * A non-null spanListener makes scrollDialog() parse the message with NtSdkTagParser. Taps
         * on the parsed spans are forwarded to this listener.
         */
        public static DialogHelper createScrollDialogWithSpan(Activity activity, CharSequence message, OnSpanClickListener spanListener, String positiveText, DialogInterface.OnClickListener positiveListener) {
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setMessage(message)
                    .setPositiveText(positiveText)
                    .setPositiveListener(positiveListener)
                    .setSpanListener(spanListener)
                    .setAlerterType(AlerterType.SCROLL_DIALOG)
                    .setCancelable(false);

            return builder.build();
        }

        /**
         * scrollDialog() appends subMessage only when no span listener is set, which holds here.
         * The sub message follows a blank line, in its own color and at 0.9 of the text size.
         */
        public static DialogHelper createScrollDialogWithSub(Activity activity, String message, String subMessage, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setMessage(message)
                    .setSubMessage(subMessage)
                    .setPositiveText(positiveText)
                    .setPositiveListener(positiveListener)
                    .setNegativeText(negativeText)
                    .setNegativeListener(negativeListener)
                    .setAlerterType(AlerterType.SCROLL_DIALOG)
                    .setCancelable(cancelable);

            return builder.build();
        }

        /**
         * A single button that cannot be cancelled. The null negative text is empty under
         * TextUtils.isEmpty, so scrollDialog() hides that button.
         */
        public static DialogHelper createAlert(Activity activity, String message, String subMessage, String positiveText, DialogInterface.OnClickListener positiveListener) {
            return createScrollDialogWithSub(activity, message, subMessage, positiveText, positiveListener, null, null, false);
        }

        /**
         * No buttons or listeners: the TOAST Shower passes the message to MessageBar for this
         * activity. It draws nothing when the message is null or "".
         */
        public static DialogHelper createToast(Activity activity, CharSequence message) {
            DialogBuilder builder = new DialogBuilder(activity);
            DialogHelper showDialog = builder.setMessage(message)
                    .setAlerterType(AlerterType.TOAST)
                    .build();
            return showDialog;
        }

        /**
         * Uses WelcomeMessageManager first and falls back to showWelcomeToast if that throws.
         */
        public static DialogHelper createWelcomeDialog(Activity activity, CharSequence message) {
            DialogBuilder builder = new DialogBuilder(activity);
            DialogHelper helper =  builder.setMessage(message)
                    .setAlerterType(AlerterType.WELCOME_DIALOG)
                    .build();
            return helper;
        }


        /**
         * Not cancelable. ntTagDialog() fills in a default label when a button has empty text but
         * a non-null listener, so callers may pass null texts with listeners.
         */
        public static DialogHelper createNtTagDialog(Activity activity, String title, String tagMessage, OnSpanClickListener spanListener, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
            return buildNtTagDialog(activity, title, tagMessage, spanListener, positiveText, positiveListener, negativeText, negativeListener, false);
        }

        /**
         * Only title and tagMessage carry content here; message stays null. The NT_TAG Shower
         * reads tagMessage and ignores message.
         */
        private static DialogHelper buildNtTagDialog(Activity activity, String title, String tagMessage, OnSpanClickListener spanListener, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
            DialogBuilder builder = new DialogBuilder(activity);
            DialogHelper helper = builder.setTitle(title)
                    .setTagMessage(tagMessage)
                    .setSpanListener(spanListener)
                    .setPositiveText(positiveText)
                    .setPositiveListener(positiveListener)
                    .setNegativeText(negativeText)
                    .setNegativeListener(negativeListener)
                    .setAlerterType(AlerterType.NT_TAG_DIALOG)
                    .setCancelable(cancelable)
                    .build();
            return helper;
        }

        /**
         * Turns an AlertInfo into a helper whose positive button, labelled with the confirm
         * string, calls callback.onConfirm(). A null alertInfo becomes a fresh AlertInfo, so the
         * rest of the method can read its fields.
         */
        public static DialogHelper fromAlertInfo(Activity activity, AlertInfo alertInfo, final DialogCallback callback) {
            if (alertInfo == null) {
                alertInfo = new AlertInfo();
            }

            // These alerts have no button the user could press. For NO_ALERTER, for TOAST, and for
            // an empty message (where the Showers draw nothing), the callback is confirmed right
            // away instead. The helper is still built and returned; for a TOAST with text, show()
            // then puts up the message bar.
            if (AlerterType.NO_ALERTER == alertInfo.alerter || AlerterType.TOAST == alertInfo.alerter || TextUtils.isEmpty(alertInfo.message)) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }

            // Cancelable is true. In a DIALOG with no negative text, a back press therefore goes
            // through the positive listener, so onConfirm fires for both the button and the back
            // key.
            DialogHelper dialog = new DialogBuilder(activity)
                    .setPositiveText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure))
                    .setCallback(callback)
                    .setCancelable(true)
                    .setMessage(alertInfo.message)
                    .setAlerterType(alertInfo.alerter)
                    .build();

            return dialog;
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public DialogBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public DialogBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public DialogBuilder setNegativeListener(DialogInterface.OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public DialogBuilder setTagMessage(String tagMessage) {
            this.tagMessage = tagMessage;
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setSpanListener(OnSpanClickListener spanListener) {
            this.spanListener = spanListener;
            return this;
        }

        public DialogBuilder setSubMessage(String subMessage) {
            this.subMessage = subMessage;
            return this;
        }

        public DialogBuilder setAlerterType(AlerterType alerterType) {
            this.alerterType = alerterType;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Replaces any positive listener set earlier; a later setPositiveListener call replaces
         * this one in turn. With a null callback the listener still exists but does nothing, so
         * the button only dismisses.
         */
        public DialogBuilder setCallback(final DialogCallback callback) {
            setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            });
            return this;
        }

        /**
         * Each call makes a new DialogHelper. prepareShower captures the current field values in
         * final parameters, so later setter calls on this builder do not reach a helper already
         * built.
         */
        public DialogHelper build() {
            DialogHelper dialog = new DialogHelper(activity);
            dialog.prepareShower(alerterType, title, message, tagMessage, subMessage, spanListener, positiveText, positiveListener, negativeText, negativeListener, cancelable);
            return dialog;
        }
    }

    /**
     * Each default forwards to the next: onConfirm goes to onDismiss, which goes to onClose. An
     * implementer can override only the narrowest hook it needs, and overriding onConfirm cuts the
     * chain for confirmations.
     */
    public static interface DialogCallback {
        /** The dialog's button; a callback that only cares that the dialog went away hears onDismiss. */
        default void onConfirm() {
            onDismiss();
        }

        default void onDismiss() {
            onClose();
        }

        default void onClose() {
        }
    }

    private Activity activity;

    /**
     * Set by prepareShower, so it is null for a helper made with the public constructor alone.
     * Calling show() on such a helper throws inside show()'s try block, and the error is only
     * printed.
     */
    private Shower shower;

    /**
     * Set by updateScreenSize() from display metrics, with width and height swapped to agree with
     * the activity's requested orientation.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * These names are set by setActions and passed to AnalyticsTracker for the page switch and for
     * button clicks. They stay null if setActions is never called.
     */
    private String pageName;

    private String confirmAction;

    private String cancelAction;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Tracks the page switch before the alert appears. Any Throwable from tracking or showing is
     * printed and swallowed, so the caller cannot tell whether anything was drawn.
     */
    public void show() {
        try {
            AnalyticsTracker.getInstance().trackPageSwitch(activity,pageName);
            shower.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this so it can sit between build() and show(), as in build().setActions(page, ok,
     * cancel).show().
     */
    public DialogHelper setActions(String page,String confirm,String cancel){
        pageName = page;
        confirmAction = confirm;
        cancelAction = cancel;
        return this;
    }

    /**
     * The parameters are final so the anonymous Showers can capture them; nothing is inflated or
     * drawn until Shower.show() runs. Exactly one branch assigns shower, and types not listed fall
     * to the default branch.
     */
    private void prepareShower(final AlerterType alertType, final String title, final CharSequence message, final String tagMessage, final String subMessage, final OnSpanClickListener spanListener, final String positiveText, final DialogInterface.OnClickListener positiveListener, final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean cancelable) {
        switch (alertType) {
            case TOAST:
                shower = new Shower() {
                    @Override
                    public void show() {
                        // The check is made at show time, so an activity that began finishing
                        // after build() gets no message bar.
                        if (message != null && !message.equals("")
                                && activity != null && !activity.isFinishing())
                        {
                            MessageBar.getInstance(activity).show(message);
                        }
                    }
                };
                break;
            case DIALOG:
                shower = new Shower() {
                    @Override
                    public void show() {
                        dialog(message, positiveText, positiveListener, negativeText, negativeListener, cancelable);
                    }
                };
                break;
            case SCROLL_DIALOG:
                shower = new Shower() {
                    @Override
                    public void show() {
                        scrollDialog(message, subMessage, spanListener, positiveText, positiveListener, negativeText, negativeListener, cancelable);
                    }
                };
                break;
            case NT_TAG_DIALOG:
                shower = new Shower() {
                    @Override
                    public void show() {
                        ntTagDialog(title, tagMessage, spanListener, positiveText, positiveListener, negativeText, negativeListener, cancelable);
                    }
                };
                break;
            // WelcomeMessageManager is tried first. If it throws, the same text is shown through
            // showWelcomeToast, so one of the two normally appears.
            case WELCOME_DIALOG:
                Logger3.logDebug("prepare welcome pop");
                shower = new Shower() {
                    @Override
                    public void show() {
                        if (message != null && !message.equals("")
                                && activity != null && !activity.isFinishing())
                        {
                            try {
                                WelcomeMessageManager.getInstance(activity).show(message);
                            } catch (Throwable e) {
                                showWelcomeToast(activity, message);
                            }
                        }
                    }
                };
                break;
            // The reverse order of WELCOME_DIALOG: the toast is tried first, and
            // WelcomeMessageManager is used only if building or showing the toast throws.
            case WELCOME_TOAST:
                shower = new Shower() {
                    @Override
                    public void show() {
                        if (message != null && !message.equals("")
                                && activity != null && !activity.isFinishing())
                        {
                            try {
                                DialogHelper.showWelcomeToast(activity, message);
                            } catch (Throwable e) {
                                WelcomeMessageManager.getInstance(activity).show(message);
                            }
                        }
                    }
                };
                break;
            // Reached by NO_ALERTER and by any other type not listed above. A helper of such a
            // type shows nothing but still logs the page switch in show().
            default:
                shower = new Shower() {
                    @Override
                    public void show() {
                        //do nothing
                    }
                };
                break;
        }
    }

    /**
     * Custom short toast centered on screen. The layout is inflated from the activity, while the
     * Toast itself is created on the application context.
     */
    public static void showToast(Activity activity, String dynamicStr) {

        View toastLayout = LayoutInflater.from(activity).inflate(
                R.layout.netease_mpay_oversea__toast, null);
        ((TextView) toastLayout
                .findViewById(R.id.netease_mpay_oversea__toast_text))
                .setText(dynamicStr);


        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();

    }


    /**
     * for game's welcome message
     */
    public static void showWelcomeToast(Activity activity, CharSequence dynamicStr) {
        // Inflated with a null parent, so the root gets its size from the LayoutParams set below
        // rather than from the XML.
        View toastLayout = LayoutInflater.from(activity).inflate(
                R.layout.netease_mpay_oversea__welcome_toast_layout, null);

        ((TextView) toastLayout
                .findViewById(R.id.netease_mpay_oversea__message_text))
                .setText(dynamicStr);

        // The message root is given a fixed pixel width from the welcome_width dimension and
        // centered. FrameLayout.LayoutParams implies its parent is a FrameLayout.
        View toastRoot = toastLayout.findViewById(R.id.netease_mpay_oversea__message_root);
        int width = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__welcome_width);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        toastRoot.setLayoutParams(params);

        Toast toast = new Toast(activity
                .getApplicationContext());
        // Placed at the top and stretched horizontally. The final argument is a y offset of 26
        // pixels from the top, as Toast.setGravity takes offsets in pixels.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 26);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
    }



    /**
     * Plain two-button dialog. It returns without showing anything when the message is null or
     * empty. The standard AlertDialog is shown first and the custom layout is installed
     * afterwards. If show() fails, nothing else runs.
     */
    private void dialog(CharSequence message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Outside touches are turned off below, so with cancelable set only the back key can
        // cancel. The cancel listener maps that back press to a button: for example, negativeText
        // "No" with a listener runs the negative side. With negativeText null and positiveText
        // "OK", the positive side runs instead.
        builder.setCancelable(cancelable);
        if (cancelable) {
            final String negativeT = negativeText;
            final DialogInterface.OnClickListener negativeL = negativeListener;
            final DialogInterface.OnClickListener positiveL = positiveListener;
            final String positiveT = positiveText;
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (!TextUtils.isEmpty(negativeT)){
                        if (negativeL != null){
                            AnalyticsTracker.getInstance().trackButtonClick(activity, pageName, cancelAction);
                            negativeL.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }else if (TextUtils.isEmpty(negativeT) && !TextUtils.isEmpty(positiveT)){
                        if (positiveL != null){
                            AnalyticsTracker.getInstance().trackButtonClick(activity, pageName, confirmAction);
                            positiveL.onClick(dialogInterface, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                }
            });
        }

        final AlertDialog alertDialog = builder.create();
        // Turned off even for cancelable dialogs, so a tap outside never triggers the cancel
        // listener.
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        // The flag added here is cleared by clearNoLimitsFlag once the content and window layout
        // are set. The two calls bracket the show-and-layout steps.
        UiUtils.addNoLimitsFlag(window);

        // show() throws BadTokenException when the activity's window can no longer host a dialog.
        // Both catch blocks log and return before any view is inflated or any button is wired.
        try {
            alertDialog.show();
            ResourceUtil.playSound(2);
        } catch (WindowManager.BadTokenException e) {
            Logger3.logException(e);

            return;
        } catch (Throwable t) {
            Logger3.logException(t);

            return;
        }

        // Inflated only after show(), because AlertDialog installs its own layout when first shown
        // and would replace a view set earlier.
        View view = activity.getLayoutInflater().inflate(
                R.layout.netease_mpay_oversea__dialog, null, false);

        // The width comes from a dimension resource and is used both for the content LayoutParams
        // and for the window, so the two agree.
        Resources res = activity.getResources();
        int width = res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
        ViewGroup.LayoutParams pm = new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // When right-to-left is on or forced, the direction is applied to the whole inflated tree
        // before it becomes the content view.
        boolean isRtl = SdkContext.getSettings().isRtlOrForced();
        if (isRtl) {
            UiUtils.setRtlDirection(view, 4);
        }
        alertDialog.setContentView(view, pm);
        if (window != null) {
            // ColorDrawable(0) is fully transparent, so only the layout's own background is
            // visible around the content. The window is sized to the resource width and wraps its
            // height.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        UiUtils.setImmersiveLayout(window);
        UiUtils.clearNoLimitsFlag(window);

        TextView messageView = (TextView) view
                .findViewById(R.id.netease_mpay_oversea__alert_message);
        if (messageView == null) {
            messageView = (TextView) view
                    .findViewById(R.id.netease_mpay_oversea__alert_message);
            messageView.setText(message);
        }
        else {
            messageView.setText(message);
        }

        // The check is != null rather than TextUtils.isEmpty, so positiveText "" still shows a
        // visible button with no label. Only null hides it.
        TextView positiveButton = (TextView) view
                .findViewById(R.id.netease_mpay_oversea__positive_button);
        final DialogInterface.OnClickListener positiveOnClick = positiveListener;
        UiUtils.setPressBackground(positiveButton.getBackground(), positiveButton);

        if (positiveText != null) {
            positiveButton.setText(positiveText);
            TextHelper.fitTextToViewSize(positiveText, positiveButton);
            // The order on tap is analytics, listener, dismiss, sound. The listener runs while the
            // dialog is still showing. With a null listener nothing is tracked, but the dialog
            // still closes.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (positiveOnClick != null) {
                        AnalyticsTracker.getInstance().trackButtonClick(activity,pageName, confirmAction);
                        positiveOnClick.onClick(alertDialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                    alertDialog.dismiss();
                    ResourceUtil.playSound(1);
                }
            });
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        TextView negativeButton = (TextView) view
                .findViewById(R.id.netease_mpay_oversea__negative_button);
        final DialogInterface.OnClickListener negativeOnClick = negativeListener;
        UiUtils.setPressBackground(negativeButton.getBackground(), negativeButton);

        // Same null-only rule as the positive button: negativeText null hides it, while "" shows
        // an empty button.
        if (negativeText  != null) {
            negativeButton.setText(negativeText);
            TextHelper.fitTextToViewSize(negativeText, negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (negativeOnClick != null) {
                        AnalyticsTracker.getInstance().trackButtonClick(activity,pageName, cancelAction);
                        negativeOnClick.onClick(alertDialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                    alertDialog.dismiss();
                    ResourceUtil.playSound(1);
                }
            });
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

    }

    /**
     * Like dialog(), but the builder and inflater use the proxy activity returned by
     * ResourceUtil.getProxyActivity, while the width resource still comes from activity. The
     * message is either plain, plain with a sub message, or tag-parsed when a span listener is
     * given.
     */
    private void scrollDialog(CharSequence message, CharSequence subMessage,
                              final OnSpanClickListener spanListener, String positiveText,
                              DialogInterface.OnClickListener positiveListener, String negativeText,
                              DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // Refreshes screenWidth and screenHeight before each scroll dialog.
        updateScreenSize();

        Activity proxyActivity = ResourceUtil.getProxyActivity(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(proxyActivity);

        builder.setCancelable(cancelable);
        if (cancelable) {
            final DialogInterface.OnClickListener negativeL = negativeListener;
            // Unlike dialog(), a back press here only ever maps to the negative listener. With no
            // negative listener, cancelling just closes the dialog.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (negativeL != null){
                        AnalyticsTracker.getInstance().trackButtonClick(activity, pageName, cancelAction);
                        negativeL.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
        }

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        UiUtils.addNoLimitsFlag(window);


        // Any failure to show logs and returns, so no layout is inflated.
        try {
            alertDialog.show();
            ResourceUtil.playSound(2);
        } catch (WindowManager.BadTokenException e) {
            Logger3.logException(e);
            return;
        } catch (Exception e) {
            Logger3.logException(e);
            return;
        }

        // Any Throwable while building the content dismisses the dialog that is already showing,
        // so a dialog with a half-built view does not stay on screen.
        try {
            View view = proxyActivity.getLayoutInflater().inflate(
                    R.layout.netease_mpay_oversea__scroll_dialog, null, false);

            Resources res = activity.getResources();
            int width = res
                    .getDimensionPixelOffset(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
            res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__uc_height);

            ViewGroup.LayoutParams pm = new ViewGroup.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            boolean isRtl = SdkContext.getSettings().isRtlOrForced();
            if (isRtl) {
                UiUtils.setRtlDirection(view, 4);
            }

            alertDialog.setContentView(view, pm);
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
            UiUtils.setImmersiveLayout(window);
            UiUtils.clearNoLimitsFlag(window);

            TextView messageView = (TextView) view
                    .findViewById(R.id.netease_mpay_oversea__alert_message);
            // Needed so ClickableSpans in the text, such as those produced by the tag parser,
            // respond to taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());

            // Without a span listener the text is never tag-parsed. The sub message is added only
            // here, so a spanListener and a subMessage are never shown together.
            if (spanListener == null){
                if (!TextUtils.isEmpty(subMessage)) {

                    SpannableString spannableMessage = new SpannableString(message);

                    SpannableString spannableSubMessage = new SpannableString(subMessage);

                    int color = proxyActivity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_home_id);

                    // Both spans cover the whole sub message, from 0 to its length, and leave the
                    // main message untouched.
                    spannableSubMessage.setSpan(new ForegroundColorSpan(color), 0, spannableSubMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannableSubMessage.setSpan(new RelativeSizeSpan(0.9f), 0, spannableSubMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // TextUtils.concat keeps the spans. For example, "Failed" and "Code 7" render
                    // as "Failed", an empty line, then "Code 7" in the smaller colored style.
                    CharSequence blankLine = "\n\n";
                    messageView.setText(TextUtils.concat(spannableMessage, blankLine, spannableSubMessage));
                } else {
                    SpannableString spannableMessage = new SpannableString(message);
                    messageView.setText(spannableMessage);
                }
            }
            else {
                // The message is parsed for tags. If parsing or rendering throws, the catch below
                // falls back to the raw message.
                try {
                    NtSdkTagParser.RichTextView rtv = new NtSdkTagParser.RichTextView(messageView, new NtSdkTagParser.OnInnerSpanClickListener() {

                        @Override
                        public void onRealnameClicked() {
                            if (spanListener != null) {
                                spanListener.onRealnameClicked();
                            }
                        }

                        @Override
                        public void onFFRulesClicked(String content) {
                            if (spanListener != null) {
                                spanListener.onFFRulesClicked(content);
                            }
                        }

                        @Override
                        public void onUrsRealnameClicked(String comment) {
                            if (spanListener != null) {
                                spanListener.onUrsRealnameClicked(comment);
                            }
                        }

                        // linkId wins over url, and either is opened with UiUtils.openUrl, whose
                        // result is returned. For example, linkId "" with url "x" opens "x". The
                        // span listener is asked only when both are empty.
                        @Override
                        public boolean onOutLinkClicked(String linkId, String comment, String url) {
                            if (!TextUtils.isEmpty(linkId)) {
                                return UiUtils.openUrl(activity, linkId);
                            } else if (!TextUtils.isEmpty(url)) {
                                return UiUtils.openUrl(activity, url);
                            }

                            if (spanListener != null) {
                                return spanListener.onOutLinkClicked(linkId, comment, url);
                            }

                            return false;
                        }
                    });


                    // message.toString() drops any spans already on the message before parsing, so
                    // only styles produced by the tags appear.
                    NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(message.toString()),
                            NtSdkTagStyle.from(proxyActivity), rtv);
                }
                catch(Throwable t) {
                    t.printStackTrace();

                    messageView.setText(message);
                }
            }

            // Uses TextUtils.isEmpty, unlike dialog(): here both null and "" hide the button.
            TextView positiveButton = (TextView) view
                    .findViewById(R.id.netease_mpay_oversea__positive_button);
            final DialogInterface.OnClickListener positiveOnClick = positiveListener;
            UiUtils.setPressBackground(positiveButton.getBackground(), positiveButton);

            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setText(positiveText);
                TextHelper.fitTextToViewSize(positiveText, positiveButton);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (positiveOnClick != null) {
                            AnalyticsTracker.getInstance().trackButtonClick(activity, pageName, confirmAction);
                            positiveOnClick.onClick(alertDialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                        alertDialog.dismiss();
                        ResourceUtil.playSound(1);
                    }
                });
                positiveButton.setVisibility(View.VISIBLE);
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            TextView negativeButton = (TextView) view
                    .findViewById(R.id.netease_mpay_oversea__negative_button);
            final DialogInterface.OnClickListener negativeOnClick = negativeListener;
            UiUtils.setPressBackground(negativeButton.getBackground(), negativeButton);

            // Same empty-text rule as the positive button. With no negative text, no negative
            // button is shown, although the back key can still run negativeListener when the
            // dialog is cancelable.
            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setText(negativeText);
                TextHelper.fitTextToViewSize(negativeText, negativeButton);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (negativeOnClick != null) {
                            AnalyticsTracker.getInstance().trackButtonClick(activity, pageName, cancelAction);
                            negativeOnClick.onClick(alertDialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                        alertDialog.dismiss();
                        ResourceUtil.playSound(1);
                    }
                });
                negativeButton.setVisibility(View.VISIBLE);
            } else {
                negativeButton.setVisibility(View.GONE);
            }

        } catch (Throwable e) {
            alertDialog.dismiss();
        }
    }

    /**
     * Reads the default display's pixel size, then swaps width and height when they disagree with
     * the requested orientation. For example, metrics of 1080x1920 with a landscape request become
     * screenWidth 1920 and screenHeight 1080. Other orientation values, such as unspecified, keep
     * the metrics as read.
     */
    private void updateScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        int orientation = activity.getRequestedOrientation();
        switch (orientation) {
            // Landscape
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                if (screenWidth < screenHeight) {
                    int temp = screenWidth;
                    screenWidth = screenHeight;
                    screenHeight = temp;
                }
                break;
            // Portrait
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                if (screenWidth > screenHeight) {
                    int temp = screenWidth;
                    screenWidth = screenHeight;
                    screenHeight = temp;
                }
                break;
        }
    }

    /**
     * Shows the tagged text in the dialog_pro layout with a title. It returns when tagMessage is
     * empty; message is not used. It has no outer try around the content, unlike scrollDialog().
     */
    private void ntTagDialog(String title, String tagMessage, final OnSpanClickListener spanListener, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        if (TextUtils.isEmpty(tagMessage)) {
            return;
        }

        Activity proxyActivity = ResourceUtil.getProxyActivity(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(proxyActivity);

        builder.setCancelable(cancelable);
        if (cancelable) {
            final DialogInterface.OnClickListener negativeL = negativeListener;
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (negativeL != null){
                        AnalyticsTracker.getInstance().trackButtonClick(activity, pageName, cancelAction);
                        negativeL.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
        }

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        UiUtils.addNoLimitsFlag(window);


        // A failure to show logs and returns before any view is inflated.
        try {
            alertDialog.show();
            ResourceUtil.playSound(2);
        } catch (WindowManager.BadTokenException e) {
            Logger3.logException(e);
            return;
        } catch (Exception e) {
            Logger3.logException(e);
            return;
        }

        View view = proxyActivity.getLayoutInflater().inflate(
                R.layout.netease_mpay_oversea__dialog_pro, null, false);

        Resources res = activity.getResources();
        int width = res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
        ViewGroup.LayoutParams pm = new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        boolean isRtl = SdkContext.getSettings().isRtlOrForced();
        if (isRtl) {
            UiUtils.setRtlDirection(view, 4);
        }
        alertDialog.setContentView(view, pm);

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        UiUtils.setImmersiveLayout(window);
        UiUtils.clearNoLimitsFlag(window);

        TextView titleView = (TextView) view
                .findViewById(R.id.netease_mpay_oversea__alert_title);
        // An empty title falls back to the aas_title string resource.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(CommonUtils.getString3(proxyActivity, R.string.netease_mpay_oversea__aas_title));
        } else {
            titleView.setText(title);
        }


        TextView messageView = (TextView) view
                .findViewById(R.id.netease_mpay_oversea__alert_message);
        // The tagged text is always parsed here. A Throwable from the parser or renderer falls
        // back to showing tagMessage as raw text.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        try {
            NtSdkTagParser.RichTextView rtv = new NtSdkTagParser.RichTextView(messageView, new NtSdkTagParser.OnInnerSpanClickListener() {

                @Override
                public void onRealnameClicked() {
                    if (spanListener != null) {
                        spanListener.onRealnameClicked();
                    }
                }

                @Override
                public void onFFRulesClicked(String content) {
                    if (spanListener != null) {
                        spanListener.onFFRulesClicked(content);
                    }
                }

                @Override
                public void onUrsRealnameClicked(String comment) {
                    if (spanListener != null) {
                        spanListener.onUrsRealnameClicked(comment);
                    }
                }

                // The same routing as in scrollDialog(): a non-empty linkId is opened first, then
                // url, and only when both are empty is the span listener asked.
                @Override
                public boolean onOutLinkClicked(String linkId, String comment, String url) {
                    if (!TextUtils.isEmpty(linkId)) {
                        return UiUtils.openUrl(activity, linkId);
                    } else if (!TextUtils.isEmpty(url)) {
                        return UiUtils.openUrl(activity, url);
                    }

                    if (spanListener != null) {
                        return spanListener.onOutLinkClicked(linkId, comment, url);
                    }

                    return false;
                }
            });


            NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(tagMessage),
                    NtSdkTagStyle.from(proxyActivity), rtv);
        }
        catch(Throwable t) {
            t.printStackTrace();

            messageView.setText(tagMessage);
        }


        TextView positiveButton = (TextView) view
                .findViewById(R.id.netease_mpay_oversea__positive_button);
        final DialogInterface.OnClickListener positiveOnClick = positiveListener;
        UiUtils.setPressBackground(positiveButton.getBackground(), positiveButton);
        // The confirm string is used only when the text is empty and a listener exists. For
        // example, text null with a listener gives the default label; text null and listener null
        // hides the button. Text "" with no listener stays "" and shows an empty button.
        String pos = positiveText;
        if (TextUtils.isEmpty(pos) && positiveListener != null) {
            pos = CommonUtils.getString3(proxyActivity, R.string.netease_mpay_oversea__confirm_sure);
        }
        if (pos != null) {
            positiveButton.setText(pos);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (positiveOnClick != null) {
                        AnalyticsTracker.getInstance().trackButtonClick(activity, pageName, confirmAction);
                        positiveOnClick.onClick(alertDialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                    alertDialog.dismiss();
                    ResourceUtil.playSound(1);
                }
            });
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        TextView negativeButton = (TextView) view
                .findViewById(R.id.netease_mpay_oversea__negative_button);
        final DialogInterface.OnClickListener negativeOnClick = negativeListener;
        UiUtils.setPressBackground(negativeButton.getBackground(), negativeButton);
        String neg = negativeText;
        // The same rule with the cancel string. A null negativeText with a non-null
        // negativeListener still produces a visible, labelled negative button.
        if (TextUtils.isEmpty(neg) && negativeListener != null) {
            neg = CommonUtils.getString3(proxyActivity, R.string.netease_mpay_oversea__confirm_cancel);
        }
        if (neg != null) {
            negativeButton.setText(neg);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (negativeOnClick != null) {
                        AnalyticsTracker.getInstance().trackButtonClick(activity, pageName, cancelAction);
                        negativeOnClick.onClick(alertDialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                    alertDialog.dismiss();
                    ResourceUtil.playSound(1);
                }
            });
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * One implementation per alert type is chosen in prepareShower; show() draws that alert from
     * the values it captured.
     */
    public static interface Shower {
        public void show();
    }

}
