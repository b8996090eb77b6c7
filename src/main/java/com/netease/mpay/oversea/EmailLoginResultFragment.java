/*
 * Shows the result page after an email login or bind step. The current login mode picks the tip
 * text and the button label. On confirm, the page either reports the session's access token and
 * secret to the session callback or closes the dialog with a CloseViewEvent. It reads pageData,
 * loginData, loginInfo, activity and dialog from BasePage, and the confirm path casts loginInfo to
 * TransferSession.
 */
package com.netease.mpay.oversea;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.oversea.ui.LoginResultHandler.CloseViewEvent;

public class EmailLoginResultFragment extends BasePage {

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.netease_mpay_oversea__uc_hydra_email_login_result, container, false);

        TextView title = (TextView) view.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        title.setText(pageData.text);

        TextView tips = (TextView) view.findViewById(R.id.netease_mpay_oversea__tips);
        // Shows the upgrade text only when the mode is BIND_USER and isValid rejects it. A valid
        // BIND_USER falls through to the last branch.
        if (LoginScene.BIND_USER == loginData.mode && !LoginScene.isValid(loginData.mode)) {
            tips.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_email_upgrade_success));
        } else if (LoginScene.BIND_RESET_PWD == loginData.mode
                || LoginScene.BIND_WITH_TICKET == loginData.mode
                || LoginScene.SWITCH_ACCOUNT == loginData.mode
                || LoginScene.LOGIN_BIND == loginData.mode
                || LoginScene.LOGIN == loginData.mode) {
            tips.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_reset_success));
        } else {
            // The fallback branch also turns the mode on with setEnabled(true) before it shows the
            // generic success text.
            loginData.mode.setEnabled(true);
            tips.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_success));
        }

        Button okBtn = (Button) view.findViewById(R.id.netease_mpay_oversea__positive_button);
        // Only email-flow modes replace the button label. Other modes keep the label from the
        // layout.
        if (LoginScene.isEmailFlow(loginData.mode)) {
            okBtn.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure));
        }
        okBtn.setOnClickListener(new CustomClickListener() {

            @Override
            public void onCustomClick(View v) {
                onOkClicked();
            }
        });

        return view;
    }

    private void onOkClicked() {
        handleResult();
    }

    private void handleResult() {
        String type = ((TransferSession) loginInfo).getGameId();
        Logger3.logDebug(type);
        // Outside the email flow, the token pair always goes to the session callback. In the email
        // flow it goes there only when the game id is a real value.
        if (!LoginScene.isEmailFlow(loginData.mode)) {
            ((TransferSession) loginInfo).getCallback().onSuccess(((TransferSession) loginInfo).getAccessToken(), ((TransferSession) loginInfo).getAccessSecret(), null);
        } else {
            // A null or empty game id, or the literal "loading", closes the dialog through
            // loginData's callback instead. TextUtils.isEmpty runs first, so a null id never
            // reaches equals.
            if (TextUtils.isEmpty(type) || type.equals("loading")) {
                dialog.finishWithResult(new CloseViewEvent(true), loginData.getCallback());
            } else {
                ((TransferSession) loginInfo).getCallback().onSuccess(((TransferSession) loginInfo).getAccessToken(), ((TransferSession) loginInfo).getAccessSecret(), null);
            }
        }
    }
}
