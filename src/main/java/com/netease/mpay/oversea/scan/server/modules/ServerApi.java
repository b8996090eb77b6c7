/*
 * Runs one typed API call with a Request. The Request supplies the method, URL, headers, query
 * pairs and body pairs, the call is sent with fixed network timeouts, and the same Request parses
 * the raw reply. ApiCallException from parsing passes straight through, while FetchUrlException
 * leads to an HttpDNS retry or to ApiNetworkException code 10004.
 */
package com.netease.mpay.oversea.scan.server.modules;

import android.app.Activity;

import com.netease.mpay.httpdns.HttpDns;
import com.netease.mpay.oversea.scan.server.modules.request.Request;
import com.netease.mpay.oversea.scan.server.net.FetchUrl;
import com.netease.mpay.oversea.scan.server.net.NetConsts;
import com.netease.mpay.oversea.scan.tools.Utils;

public class ServerApi<Response> {
    private Activity mActivity;
    private String mGameId;
    public ServerApi(Activity activity, String gameId){
        mActivity = activity;
        mGameId = gameId;
    }
    public Response fetch(Request<Response> request) throws ApiCallException {
        try {
            FetchUrl.FetchUrlResponse response = FetchUrl.fetchUrl(request.getMethod(), request.getURL(),
                    request.createHeaders(mActivity),
                    request.createQueryDatas(mActivity, mGameId),
                    request.createDatas(mActivity),
                    NetConsts.NETWORK_CONNECTION_TIMEOUT, NetConsts.NETWORK_SOCKET_TIMEOUT);
            Response resp = request.parseResp(mActivity, response);
            return resp;
        } catch (FetchUrl.FetchUrlException e) {
            // retry once the HttpDNS mode has been switched for this URL
            if (Utils.isSupportHttpDNS() && HttpDns.getInstance().switchHttpDnsMode(request.getURL())) {
                // parseResp also throws FetchUrlException for malformed JSON, so bad bodies take
                // this path too; each retry rebuilds headers and data, and retries continue for as
                // long as every failure is followed by a successful mode switch.
                return fetch(request);
            }
            throw new ApiCallException.ApiNetworkException(new ApiError(10004, null));
        }
    }
}
