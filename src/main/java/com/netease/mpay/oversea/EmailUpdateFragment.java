/*
 * Page that asks for a security email. It validates the entered address, stores it on the
 * TransferSession, requests a token for the saved login, and on success navigates to the
 * new-password page. Both the title-bar back and the system back call refreshPage instead of
 * leaving. A progress session is opened before the request and closed in both callbacks.
 */
package com.netease.mpay.oversea;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 安全邮箱补录页面
 */
public class EmailUpdateFragment extends BasePage {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.netease_mpay_oversea__uc_email_update, container, false);

		ImageView backBtn = (ImageView) rootView.findViewById(R.id.netease_mpay_oversea__title_bar_back);
		backBtn.setOnClickListener(new CustomClickListener() {
			@Override
			public void onCustomClick(View v) {
				controller.refreshPage();
			}
		});
		// Only the title-bar button is hidden; the system back still refreshes the page through
		// onBackPressed.
		backBtn.setVisibility(pageData.isBackHidden() ? View.GONE : View.VISIBLE);

		TextView titleView = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__title_bar_title);
		titleView.setText(pageData.text);

		TextView message = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__message);
		TextView subMessage = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__sub_message);
		subMessage.setVisibility(View.GONE);
		message.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_email_upgrade) +
				ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_email_upgrade_check));

		final EditText emailInput = (EditText) rootView.findViewById(R.id.netease_mpay_oversea__email_text);
		inputFields.add(emailInput);
		emailInput.setHint(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_retrieving_hint));

		final ImageView delBtn = (ImageView) rootView.findViewById(R.id.netease_mpay_oversea__email_delete);
		delBtn.setOnClickListener(new CustomClickListener() {

			@Override
			public void onCustomClick(View v) {
				emailInput.setText("");
			}
		});
		// Hidden at start; afterTextChanged shows it whenever the field holds at least one
		// character, and the setText("") call from this button hides it again through the same
		// watcher.
		delBtn.setVisibility(View.GONE);

		emailInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					delBtn.setVisibility(View.VISIBLE);
				} else {
					delBtn.setVisibility(View.GONE);
				}
			}

		});
		
		Button nextBtn = (Button) rootView.findViewById(R.id.netease_mpay_oversea__positive_button);
		nextBtn.setOnClickListener(new CustomClickListener() {

			@Override
			public void onCustomClick(View v) {
				// The input is trimmed first, so an address of only spaces gets the empty-input
				// toast rather than the format error.
				String email = emailInput.getText().toString().trim();
				if (TextUtils.isEmpty(email)) {
					showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
				} else if (!CommonUtils.isValidEmail(email)) {
					showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_format_error));
				} else {
					((TransferSession) loginInfo).setCredentials(email, null);
					submitEmail(email);
				}
			}
		});
		return rootView;
	}

	@Override
	public boolean onBackPressed() {
		controller.refreshPage();
		return true;
	}

	@Override
	public String getTitle() {
		return null;
	}
	
	private void submitEmail(final String email) {
		// The login is read fresh from storage for SdkContext's game id; this local is separate
		// from the fragment's loginInfo field, which holds the TransferSession.
		LoginUser loginInfo = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getLoginInfo();
		if (loginInfo == null) {
			// With no saved login, nothing is sent and no progress session is opened.
			return;
		}

        // Opens the progress session; both callbacks below close it before doing anything else.
        SessionManager3.getInstance().getSession(activity);
		new AccountInfoTask(activity, appKey, loginInfo.uid, new ResultCallback2<TokenData>() {

			@Override
			public void onSuccess(TokenData result) {
                SessionManager3.getInstance().closeSession();
				((TransferSession) EmailUpdateFragment.this.loginInfo).setExtraInfo(result.token);
				controller.navigate(EmailPageFactory.buildNewPasswordPage(
                        activity,
						pageData.key,
						((TransferSession) EmailUpdateFragment.this.loginInfo).getGameId(),
						loginData,
                        (TransferSession) EmailUpdateFragment.this.loginInfo));
			}

			@Override
			public void onFailed(int failCode, AlertInfo errorInfo) {
                SessionManager3.getInstance().closeSession();
                handleError(errorInfo);
			}

		}).setParams(loginInfo.uid, loginInfo.token, email).startLogin();
	}
	
}
