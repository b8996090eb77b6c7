/*
 * Base for the HTTP transport: it checks connectivity, turns form parameters or a JSON body into
 * request bytes and a final URL, and hands everything to a subclass's doRequest. init stores the
 * application context in a static field and then sets up DNS through the subclass, so the context
 * outlives the short-lived client instances built per request. Method code 0 is GET and 1 is POST,
 * and failures surface as HttpFacade.HttpException with a numeric code.
 */
package com.netease.mcount.http;

import android.content.Context;

import com.netease.mcount.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class BaseHttpClient {
    /**
     * Static, so every instance sees the context set by the last init call, including instances
     * created after it.
     */
    protected static Context appContext = null;
    protected ExecutorService executor = Executors.newSingleThreadExecutor();

    private void checkNetwork() throws HttpFacade.HttpException {
        // Failure throws code 11, which HttpFacade treats as not retryable.
        if (!HttpUtils.isNetworkAvailable(appContext)) {
            CommonUtil.logMessage("\n\nresp.content : error -  NO_NETWORK_ERROR");
            throw new HttpFacade.HttpException(11, "");
        }
    }

    private byte[] encodeFormBytes(ArrayList<NameValue> arrayList, String str) throws UnsupportedEncodingException {
        return HttpUtils.encodeQuery(arrayList, str).getBytes(str);
    }

    /**
     * Parameters are method code, URL, headers, body bytes (may be null), connect timeout, read
     * timeout, network state, and whether to use HttpDns.
     */
    protected abstract HttpFacade.HttpResponse doRequest(int i, String str, HashMap<String, String> hashMap, byte[] bArr, int i2, int i3, RequestParams.NetworkState networkState, boolean z) throws HttpFacade.HttpException;

    public HttpFacade.HttpResponse postJson(String str, HashMap<String, String> hashMap, JSONObject jSONObject, int i, int i2) throws HttpFacade.HttpException {
        checkNetwork();
        byte[] bArr = null;
        if (jSONObject != null) {
            try {
                // A null JSON object sends no body; otherwise the body is the UTF-8 bytes of its
                // string form.
                bArr = HttpUtils.readAllBytes(new ByteArrayInputStream(jSONObject.toString().getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e1) {
                throw new HttpFacade.HttpException(1, e1.getMessage());
            } catch (IOException e2) {
                throw new HttpFacade.HttpException(4, e2.getMessage());
            }
        }
        // Always sent as POST with no network state and HttpDns requested.
        return doRequest(1, str, hashMap, bArr, i, i2, null, true);
    }

    public final void init(Context context, String str) {
        if (context != null) {
            appContext = context.getApplicationContext();
            // Falls back to the given context when it has no application context.
            if (appContext == null) {
                appContext = context;
            }
        }
        initDns(str);
    }

    protected abstract void initDns(String str);

    public abstract boolean switchDnsMode(String str);

    // POST sends the parameters as a form body, GET appends them as the query string.
    public HttpFacade.HttpResponse requestForm(int i, String str, HashMap<String, String> hashMap, ArrayList<NameValue> arrayList, int i2, int i3, RequestParams.NetworkState networkState, boolean z) throws HttpFacade.HttpException {
        byte[] bArr;
        checkNetwork();
        if (i == 1) {
            // A missing or empty parameter list sends the POST with no body.
            if (arrayList == null || arrayList.size() <= 0) {
                bArr = null;
            } else {
                try {
                    bArr = encodeFormBytes(arrayList, "UTF-8");
                } catch (UnsupportedEncodingException e2) {
                    throw new HttpFacade.HttpException(1, e2.getMessage());
                }
            }
        } else if (i == 0) {
            if (arrayList != null && arrayList.size() > 0) {
                if (str.contains("?")) {
                    throw new HttpFacade.HttpException(4, "data and query string are exclusive in GET method");
                }
                str = str + "?" + HttpUtils.toQueryString(arrayList);
            }
            bArr = null;
        } else {
            // Any code other than 0 or 1 fails with code 5 before a request is made.
            throw new HttpFacade.HttpException(5, i + " is not a valid request method");
        }
        return doRequest(i, str, hashMap, bArr, i2, i3, networkState, z);
    }
}
