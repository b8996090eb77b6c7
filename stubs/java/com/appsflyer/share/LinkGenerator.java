/*
 * Stand-in for the AppsFlyer SDK's invite link generator: builds the long OneLink URL
 * https://app.onelink.me/<template>?pid=af_app_invites&c=<campaign>&af_channel=<channel>&<params> (the short-link
 * service can't be had).
 */
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {
    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }

    private final Map<String, String> params = new LinkedHashMap<>();
    private String campaign = null;
    private String channel = null;

    public LinkGenerator addParameter(String key, String value) {
        params.put(key, value);
        return this;
    }

    public LinkGenerator setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    public LinkGenerator setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * The listener is answered before this returns, while the SDK's generator asks AppsFlyer's
     * server and answers later.
     */
    public void generateLink(Context context, ResponseListener listener) {
        String template = AppsFlyerLib.getInstance().appInviteOneLink;
        if (template == null || template.isEmpty()) {
            listener.onResponseError("no OneLink template");
            return;
        }
        Uri.Builder link = Uri.parse("https://app.onelink.me/" + template).buildUpon()
                .appendQueryParameter("pid", "af_app_invites");
        if (campaign != null) link.appendQueryParameter("c", campaign);
        if (channel != null) link.appendQueryParameter("af_channel", channel);
        for (Map.Entry<String, String> e : params.entrySet()) {
            link.appendQueryParameter(e.getKey(), e.getValue());
        }
        listener.onResponse(link.build().toString());
    }
}
