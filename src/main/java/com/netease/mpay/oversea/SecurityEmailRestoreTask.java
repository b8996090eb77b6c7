/*
 * Background task that runs a SecurityEmailRestoreRequest using the device's session id and passes
 * the resulting TicketResult to its handler.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class SecurityEmailRestoreTask extends BaseRequestTask<TicketResult> {
    private String verifyCode;
    private String email;

    public SecurityEmailRestoreTask(Activity activity, String gameId, String verifyCode,
                                    String email, BaseLoginHandler<TicketResult> callback) {
        // An empty device id goes to the base class. The id actually sent is read at run time from
        // requestContext.fetchDevice().
        super(activity, gameId, "", callback);
        this.verifyCode = verifyCode;
        this.email = email;
    }

    @Override
    protected TicketResult requestData(LoginContext requestContext) throws ApiException2 {
        // Email comes before the code here, matching the request constructor's order.
        TicketResult data = new RequestExecutor<TicketResult>(activity, appId, requestContext)
                .execute(new SecurityEmailRestoreRequest(email, verifyCode,
                        requestContext.fetchDevice().sessionId));
        return data;
    }
}
