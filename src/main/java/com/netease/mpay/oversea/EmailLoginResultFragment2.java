/*
 * Shows the result page after an email step, with a success or a password-reset message chosen by
 * login group. The positive button and the back key both open the game page and report success to
 * the session callback with the access token and secret. The close button is visible only for
 * NT_EMAIL login. It navigates away, to the game page or to a new single login, and reports
 * failure code 10006. loginInfo must be a TransferSession, since every access casts it.
 */
package com.netease.mpay.oversea;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class EmailLoginResultFragment2 extends BasePage {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.netease_mpay_oversea__hydra_email_login_result, container, false);
        TextView closeButton = (TextView) contentView.findViewById(R.id.netease_mpay_oversea__close);
        closeButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                onCloseClicked();
            }
        });
        // INVISIBLE, unlike GONE, keeps the button's space in the layout, so the other views do
        // not shift between login types.
        if (LoginType.NT_EMAIL == ((TransferSession) loginInfo).getLoginType()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.INVISIBLE);
        }
        TextView hydraEmailSuccess = (TextView) contentView.findViewById(R.id.netease_mpay_oversea__tips);
        // equals is called on group, so group must be non-null; the reset text is used only for
        // the exact group hydra_email_password_new.
        if (loginInfo.group.equals("hydra_email_password_new")) {
            hydraEmailSuccess.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_reset_success));
        } else {
            hydraEmailSuccess.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_success));
        }
        Button loginButton = (Button) contentView.findViewById(R.id.netease_mpay_oversea__positive_button);
        loginButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                onPositiveClicked();
            }
        });
        return contentView;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Back acts like the positive button. Returning true consumes the key, so the default back
        // handling does not run.
        onPositiveClicked();
        return true;
    }

    private void onCloseClicked() {
        String gameId = ((TransferSession) loginInfo).getGameId();
        // With no game id the user goes to a new single-login flow; otherwise they go back to the
        // named game page.
        if (TextUtils.isEmpty(gameId)) {
            controller.navigate(LoginRequestFactory.createSingleLogin(loginData));
        } else {
            controller.openPageByName(gameId);
        }

        // The failure is reported after navigation, with code 10006 and a message formatted around
        // the email account label.
        String emailStr = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__hydra_email_account);
        String errorMsg = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__login_connect_err, emailStr);
        ((TransferSession) loginInfo).getCallback().onFailed(10006, errorMsg);
    }

    private void onPositiveClicked() {
        notifySuccess();
    }

    private void notifySuccess() {
        // Opens the game page first and then gives the callback the session's access token and
        // secret, with null as the third argument.
        controller.openPageByName(((TransferSession) loginInfo).getGameId());
        ((TransferSession) loginInfo).getCallback().onSuccess(((TransferSession) loginInfo).getAccessToken(),
                ((TransferSession) loginInfo).getAccessSecret(),
                null);
    }
}
