/*
 * Stand-in for Twitter Kit's OAuthSigning (not served): the OAuth echo headers a server uses to check the user
 * against verify_credentials, signed with HMAC-SHA1 as OAuth 1.0a says.
 */
package com.twitter.sdk.android.core;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthSigning {
    static final String VERIFY_CREDENTIALS_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";
    private final TwitterAuthConfig config;
    private final TwitterAuthToken token;

    public OAuthSigning(TwitterAuthConfig config, TwitterAuthToken token) {
        this.config = config;
        this.token = token;
    }

    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        try {
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("oauth_consumer_key", config.consumerKey);
            params.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
            params.put("oauth_signature_method", "HMAC-SHA1");
            params.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
            params.put("oauth_token", token.token);
            params.put("oauth_version", "1.0");
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
            String base = "GET&" + encode(VERIFY_CREDENTIALS_URL) + "&" + encode(query.toString());
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(config.consumerSecret) + "&" + encode(token.secret)).getBytes("UTF-8"), "HmacSHA1"));
            params.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));
            StringBuilder auth = new StringBuilder("OAuth ");
            for (Map.Entry<String, String> e : params.entrySet()) {
                auth.append(auth.length() == 6 ? "" : ", ").append(encode(e.getKey())).append("=\"").append(encode(e.getValue())).append('"');
            }
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("X-Auth-Service-Provider", VERIFY_CREDENTIALS_URL);
            headers.put("X-Verify-Credentials-Authorization", auth.toString());
            return headers;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
