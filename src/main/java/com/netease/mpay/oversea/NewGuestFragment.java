/*
 * Shows a confirm page for starting a new game as a fresh guest; once confirmed, it sends a guest
 * login with the START_NEW_GAME scene under request code 27. The stored login, read when the view
 * is built and again on pause, decides whether the request goes out at once, through
 * confirmThenRun, or through runDirect. The result returns in onActivityResult under the same
 * code.
 */
package com.netease.mpay.oversea;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.LoginResultHandler.BaseEvent;
import com.netease.mpay.oversea.ui.LoginResultHandler.EventType;

public class NewGuestFragment extends BasePage {

	private LoginUser loginInfo2;

	public void onPause() {
		ServiceFactory accountRepository = new ServiceFactory(activity, SdkContext.getInstance().getGameId());
		// Refreshes the stored login so a later click sees the current account.
		loginInfo2 = accountRepository.getLoginService().getLoginInfo();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.netease_mpay_oversea__new_guest, container, false);
		TextView title = (TextView) view.findViewById(R.id.netease_mpay_oversea__title_bar_title);
		title.setText(controller.getCurrentPage().text);

		ServiceFactory accountRepository = new ServiceFactory(activity, SdkContext.getInstance().getGameId());
		loginInfo2 = accountRepository.getLoginService().getLoginInfo();

		TextView newGuestTips = (TextView) view.findViewById(R.id.netease_mpay_oversea__new_guest_tips);
		String str = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__start_new_game_tips);
		newGuestTips.setText(str);

		Button newGuestButton = (Button) view.findViewById(R.id.netease_mpay_oversea__positive_button);
		UiUtils.setPressBackground(newGuestButton.getBackground(), newGuestButton);
		newGuestButton.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_continue));
		newGuestButton.setOnClickListener(new CustomClickListener() {
			@Override
			protected void onCustomClick(View v) {

				Runnable run = new Runnable() {
					@Override
					public void run() {
						pendingTask.send(new LoginParams(27, LoginType.GUEST, new TransmissionData.LoginData(LoginScene.START_NEW_GAME, null)));
					}
				};
				// With no stored login, or one lacking both uid and token, the request is sent at
				// once.
				if(loginInfo2  == null || (TextUtils.isEmpty(loginInfo2.uid) && TextUtils.isEmpty(loginInfo2.token))){
					run.run();
					return;
				}
				// Accounts of any known non-guest type go through confirmThenRun with the stored
				// login; guest or unknown types go through runDirect.
				if(LoginType.GUEST != loginInfo2.loginType && LoginType.UNKNOWN != loginInfo2.loginType){
					confirmThenRun(run,loginInfo2);
				}else{
					runDirect(run,LoginScene.START_NEW_GAME);
				}
			}
		}.enableCustomClick());
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 27 matches the request code sent by the confirm button.
		if (27 == requestCode) {
			BaseEvent event = dialog.parseResult(data);
			// Null or cancel events are ignored. Every other event is finished with the login
			// callback, and a login success first navigates to a single-login page marked as
			// logged in.
			if (event != null && EventType.CANCEL != event.eventType) {
				if (EventType.LOGIN_SUCCESS == event.eventType) {
					LoginResult3 data2 = LoginRequestFactory.createSingleLogin(loginData);
					data2.setLoggedIn(true);
					controller.navigate(data2);
				}
				dialog.finishWithResult(event, loginData.getCallback());
			}
		}
	}

	@Override
	public String getTitle() {
		return "create_new_guest";
	}
}
