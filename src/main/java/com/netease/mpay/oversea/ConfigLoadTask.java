/*
 * Loads game configuration. It copies the current account name into the shared settings,
 * initialises HttpDns with the game id and debug flag, runs GameConfigTask through
 * RequestExecutor, then releases the config's resources and sets link enablement from its finished
 * flag.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.httpdns.HttpDns;

public class ConfigLoadTask extends BaseRequestTask<LoginSessionState> {

    public ConfigLoadTask(final Activity activity, final String appId,
                          final boolean cacheEnabled,
                          ResultCallback2<LoginSessionState> callback) {
        super(activity, appId, null, callback);
        dialogEnabled = false;
        // The branching is the reverse of AccountLoginTask4: here cacheEnabled calls enableGuest,
        // and otherwise a loading view is shown.
        if (cacheEnabled) {
            enableGuest();
        } else {
            setLoadingView(SessionManager3.getInstance().getSession(activity));
        }
    }

    @Override
    protected LoginSessionState requestData(LoginContext context) throws ApiException2 {
        SessionRecord record = new ServiceFactory(activity, appId).getHostService().getCurrentAccount();
        // A null record or an empty account name leaves the existing nickname in place.
        if (record != null && !TextUtils.isEmpty(record.accountName)) {
            SdkContext.getSettings().nickname = record.accountName;
        }
        HttpDns.getInstance().init(activity, SdkContext.getInstance().getJfGameId(), 1, SdkContext.getInstance().isDebugSet());
        final RequestExecutor<LoginSessionState> configExecutor = new RequestExecutor<>(activity, appId, context);
        final LoginSessionState config = configExecutor.execute(new GameConfigTask(activity));

        config.releaseResources(activity, appId);
        LinkAccountManager.getInstance().setLinkEnabled(config.finished);

        return config;
    }

}
