package com.netease.mpay.oversea;

import android.content.Context;

/**
 * Records the account the game is logged in with as the host's current session, valid until the server list's
 * expiry from the game config, so that syncRemoteState skips the next sync until then.
 */
public class SessionSyncThread extends Thread {
    private final Context context;
    private final String gameId;
    private final AccountInfo3 account;

    public SessionSyncThread(Context context, String gameId, AccountInfo3 account) {
        this.context = context.getApplicationContext();
        this.gameId = gameId;
        this.account = account;
    }

    @Override
    public void run() {
        if (account == null) {
            return;
        }
        SessionRecord record = new SessionRecord();
        record.userId = account.userId;
        record.accountName = account.nickname;
        record.token = account.token;
        record.timestamp = System.currentTimeMillis() + Math.max(0, SdkContext.getPolicy().getCaptchaInfo().updateTime) * 1000;
        new ServiceFactory(context, gameId).getHostService().saveAccount(record);
    }
}
