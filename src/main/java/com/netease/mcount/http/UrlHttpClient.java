/*
 * Concrete transport built on the FetchUrl network API. doRequest maps the method code to GET or
 * POST, builds a UrlRequest with headers, timeouts and body, and can attach an HttpDns resolution.
 * It returns only responses whose code UrlResponse accepts. Every failure inside doRequest,
 * including the ones it raises itself, passes through toHttpException, and DNS setup and switching
 * delegate to HttpDnsHelper using the shared static context.
 */
package com.netease.mcount.http;

import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlException;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.HashMap;

public class UrlHttpClient extends BaseHttpClient {
    private static HttpFacade.HttpException toHttpException(Exception exc) {
        if (!(exc instanceof UrlException)) {
            return new HttpFacade.HttpException(12, exc.getMessage());
        }
        UrlException urlException = (UrlException) exc;
        // UrlException codes 1 to 6 and 9 keep their value; any other code, and any exception that
        // is not a UrlException, becomes 12.
        int i = 9;
        switch (urlException.getCode()) {
            case 1:
                i = 1;
                break;
            case 2:
                i = 2;
                break;
            case 3:
                i = 3;
                break;
            case 4:
                i = 4;
                break;
            case 5:
                i = 5;
                break;
            case 6:
                i = 6;
                break;
            case 9:
                break;
            default:
                i = 12;
                break;
        }
        return new HttpFacade.HttpException(i, urlException.getMsg());
    }

    private static HttpFacade.HttpResponse toHttpResponse(UrlResponse urlResponse) {
        HttpFacade.HttpResponse httpResponse = new HttpFacade.HttpResponse();
        httpResponse.statusCode = urlResponse.code;
        httpResponse.content = urlResponse.content;
        httpResponse.headers = urlResponse.headers;
        return httpResponse;
    }

    @Override
    protected HttpFacade.HttpResponse doRequest(int i, String str, HashMap<String, String> hashMap, byte[] bArr, int i2, int i3, RequestParams.NetworkState networkState, boolean z) throws HttpFacade.HttpException {
        UrlMethod urlMethod;
        try {
            if (i == 0) {
                urlMethod = UrlMethod.GET;
            } else if (i == 1) {
                urlMethod = UrlMethod.POST;
            } else {
                // Caught below and rewrapped: a method code of 2 ends as code 12 with the message
                // "Error Code: 5".
                throw new HttpFacade.HttpException(5, i + " is not a valid request method");
            }
            UrlRequest addPostDataBytes = new UrlRequest(urlMethod, str, hashMap, null, null, i2, i3).addPostDataBytes(bArr);
            if (z) {
                // When HttpDns is disabled, resolveDns returns null and the request resolves
                // normally.
                ResolveDnsResult resolveDns = HttpDnsHelper.resolveDns(str);
                if (resolveDns != null) {
                    addPostDataBytes.setResolveDnsResult(resolveDns);
                }
            }
            UrlResponse fetchUrl = FetchUrl.fetchUrl(addPostDataBytes);
            if (UrlResponse.isCodeOK(fetchUrl.code)) {
                return toHttpResponse(fetchUrl);
            }
            // Also rewrapped below, so callers see code 12 with the message "Error Code: 12",
            // which HttpFacade treats as retryable.
            throw new HttpFacade.HttpException(12, "response code != 200 or 201");
        } catch (Exception e2) {
            throw toHttpException(e2);
        }
    }

    @Override
    protected void initDns(String str) {
        HttpDnsHelper.initHttpDns(appContext, str);
    }

    @Override
    public boolean switchDnsMode(String str) {
        return HttpDnsHelper.switchDnsMode(appContext, str);
    }
}
