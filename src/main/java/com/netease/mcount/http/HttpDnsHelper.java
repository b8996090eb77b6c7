/*
 * A thin gate over the HttpDns agent: each call first asks CommonUtil whether HttpDns is disabled.
 * If it is, the call does nothing and reports a neutral result (null, false or a log line);
 * otherwise it forwards to HttpDnsAgent.
 */
package com.netease.mcount.http;

import android.content.Context;

import com.netease.mcount.util.CommonUtil;
import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.httpdns.HttpDnsKeyData;
import com.netease.ntunisdk.core.network.ResolveDnsResult;

public class HttpDnsHelper {
    public static ResolveDnsResult resolveDns(String str) {
        if (CommonUtil.isHttpDnsDisabled()) {
            // A null result tells UrlHttpClient to use ordinary name resolution.
            return null;
        }
        return HttpDnsAgent.resolveDnsResult(str);
    }

    public static void initHttpDns(Context context, String str) {
        if (CommonUtil.isHttpDnsDisabled()) {
            CommonUtil.logMessage("HttpDns is disabled !!!");
        } else {
            HttpDnsAgent.initHttpDns(context, str);
        }
    }

    public static void setKeyData(String str, String str2, String str3) {
        if (!CommonUtil.isHttpDnsDisabled()) {
            // The new instance is not kept; only its constructor runs.
            new HttpDnsKeyData(str, str2, str3);
        }
    }

    public static boolean switchDnsMode(Context context, String str) {
        if (CommonUtil.isHttpDnsDisabled()) {
            return false;
        }
        return HttpDnsAgent.switchDnsMode(context, str);
    }
}
