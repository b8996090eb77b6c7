/*
 * Shows a feedback screen where the currently logged-in user enters an email address and submits
 * it through a FeedbackTask. onCreate reads FeedbackData from the launching intent's "data" bundle
 * and looks up the current login, and it closes at once if either is missing or the login lacks a
 * uid and token. Skip and cancel go through dismissFeedback, which finishes via eventBus and
 * reports onFailure to the caller's callback. A successful submit finishes and reports onSuccess,
 * while a failed submit only toasts the server message and keeps the page open.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.oversea.CommonUtils;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.CustomClickListener;
import com.netease.mpay.oversea.FeedbackTask;
import com.netease.mpay.oversea.LoginUser;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.ResultCallback2;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.UiUtils;
import com.netease.mpay.oversea.widget.DialogHelper;

public class FeedbackPage extends BaseUiHandler {

    /**
     * Current login fetched in onCreate; it stays null when no feedback data arrived.
     */
    private LoginUser userInfo;

    public FeedbackPage(Activity activity) {
        super(activity);

    }

    /**
     * Each step is skipped on its own when its target is null, which lets onCreate call this even
     * when feedbackData failed to load.
     */
    private void dismissFeedback() {
        if (eventBus != null) {
            eventBus.finish();
        }
        if (feedbackData != null && feedbackData.getCallback() != null) {
            feedbackData.getCallback().onFailure();
        }

    }

    /**
     * Email input field, bound in onCreate after the layout is set and read by submitFeedback.
     */
    private EditText inputView;

    private void submitFeedback() {
        String input = inputView.getText().toString().trim();
        if (CommonUtils.isValidEmail(input)) {
            // Sends the current user's uid and token along with the email; submitCallback handles
            // the outcome.
            new FeedbackTask(activity, SdkContext.getInstance().getGameId(), userInfo.uid, userInfo.token, input, submitCallback).start();
        } else {
            // Invalid input only shows a toast, and nothing is sent.
            DialogHelper.DialogBuilder.createToast(activity, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__improve_user_experience_editor_title)).show();
        }

    }

    /**
     * Created in onCreate before the buttons are wired, so it is already set by the time any
     * submit runs.
     */
    private ResultCallback2<Void> submitCallback;

    private void toast(String string) {
        DialogHelper.DialogBuilder.createToast(activity, string).show();
    }

    private TransmissionData.FeedbackData feedbackData;

    @Override
    public boolean isCancelable() {
        // Cancelling always counts as a dismissal: the page finishes, the caller gets onFailure,
        // and true is returned.
        dismissFeedback();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = activity.getIntent();
        try {
            // A missing "data" bundle or a bad parcel throws here; the exception is only logged,
            // leaving feedbackData null, which the check below turns into a dismissal.
            feedbackData = intent.getBundleExtra("data").getParcelable("data");
        } catch (Exception e) {
            Logger3.logException(e);
        }
        this.userInfo = feedbackData != null ? new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin() : null;
        // The early return comes before setContentView, so no layout is shown when the page
        // dismisses itself.
        if (feedbackData == null || userInfo == null || !userInfo.hasUidAndToken()) {
            dismissFeedback();
            return;
        }

        submitCallback = new ResultCallback2<Void>() {
            @Override
            public void onSuccess(Void ret) {
                if (eventBus != null) {
                    eventBus.finish();
                }
                if (feedbackData != null && feedbackData.getCallback() != null) {
                    feedbackData.getCallback().onSuccess();
                }
            }

            @Override
            public void onFailed(int errorCode, AlertInfo errorInfo) {
                // Failures keep the page open; a toast appears only when the error carries a
                // non-empty message, otherwise nothing visible happens.
                if (errorInfo != null && !TextUtils.isEmpty(errorInfo.message)) {
                    toast(errorInfo.message);
                }
            }
        };

        activity.setContentView(R.layout.netease_mpay_oversea__feedback);
        activity.findViewById(R.id.netease_mpay_oversea__skip).setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                dismissFeedback();
            }
        });
        activity.findViewById(R.id.netease_mpay_oversea__submit).setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                submitFeedback();
            }
        });
        inputView = (EditText) activity.findViewById(R.id.netease_mpay_oversea__input);
        // The keyboard's done action submits the same way as the submit button.
        inputView.setOnEditorActionListener(new UiUtils.EditorDoneListener() {
            @Override
            protected void onEditorDone(TextView v) {
                submitFeedback();
            }
        });
    }
}
