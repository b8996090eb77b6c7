/*
 * Sends a QueryPayAgeRequest with the login mode, email, password, configured region and device
 * session id, and returns a StatusResult. The task runs under the SdkContext game id with no
 * channel and with its dialog disabled.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class PassportLoginTask extends BaseRequestTask<StatusResult> {

	private String account;
	private String password;
	private LoginScene loginMode;

	public PassportLoginTask(Activity activity, LoginScene loginMode, String email, String password, ResultCallback2<StatusResult> callback) {
		super(activity, SdkContext.getInstance().getGameId(), null, callback);

		this.dialogEnabled = false;

		this.account = email;
		this.password = password;
		this.loginMode = loginMode;
	}

	@Override
	protected StatusResult requestData(LoginContext ctx) throws ApiException2 {
		return new RequestExecutor<StatusResult>(activity, appId, ctx).execute(
				new QueryPayAgeRequest(loginMode, account, password, SdkContext.getSettings().getRegion(), ctx.fetchDevice().sessionId));
	}

}
