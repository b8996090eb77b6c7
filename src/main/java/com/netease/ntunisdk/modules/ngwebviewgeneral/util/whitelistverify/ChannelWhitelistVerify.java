/*
 * Decides whether a page URL's host is allowed for a given channel and method ID by fetching a
 * JSON whitelist, turning its domain entries into match patterns and comparing the host against
 * them. verifyChannelWhitelist either reuses the last parsed list, held in static fields keyed by
 * channel and method ID, or fetches the JSON with OkHttp and parses it with parseWhiteListOfDomain
 * before checking. Results go to the callback's onVerifySuccess or onVerifyFailed: on the calling
 * thread for the cached path, and on an OkHttp worker thread for the network path.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.whitelistverify;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.MethodIDWhiteListVerifyCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class  ChannelWhitelistVerify {

    private static final String TAG = "ChannelWhitelistVerify";

    /**
     * Domain patterns from the most recent successful parse, shared by all callers; it is replaced
     * as a whole after each network response.
     */
    private static List<String> domainList = new ArrayList<>();

    /**
     * Holds "channel|methodID" for the list in domainList, so a cached list is reused only for the
     * same pair; the request URL is not part of the key.
     */
    private static String cacheKey;

    /**
     * A pattern with a leading dot is a pure suffix test, so ".example.com" accepts
     * "a.example.com" but not "example.com"; a bare "example.com" accepts the exact host or any
     * subdomain, while "badexample.com" fails because the suffix must start with a dot. Both sides
     * are lower-cased, and a URL without a host never matches.
     */
    public static boolean matchesDomain(String url, String domain) {
        String host = Uri.parse(url).getHost();
        if (host == null || TextUtils.isEmpty(domain)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        String d = domain.toLowerCase(Locale.ROOT);
        return d.startsWith(".") ? host.endsWith(d) : (host.equals(d) || host.endsWith("." + d));
    }

    public static void verifyChannelWhitelist(String requestUrl, final String channel, final String methodID, final String curUrl, final MethodIDWhiteListVerifyCallback methodIDWhiteListVerifyCallback) {

        NgWebviewLog.d(TAG, "verifyChannelWhitelist() requestUrl: " + requestUrl);
        NgWebviewLog.d(TAG, "verifyChannelWhitelist() channel: " + channel);
        NgWebviewLog.d(TAG, "verifyChannelWhitelist() methodID: " + methodID);
        NgWebviewLog.d(TAG, "verifyChannelWhitelist() curUrl: " + curUrl);

        // Request.Builder.url throws on a malformed request URL, which happens here even when the
        // cached path is taken.
        Request request = new Request.Builder().url(requestUrl).build(); //创建一个Request

        // 首次访问走网络
        if (domainList != null && domainList.size() > 0 && (channel + "|" + methodID).equals(cacheKey)) {
            // An empty cached list falls through to the network branch, so a pair whose whitelist
            // parsed to nothing is fetched again on every call.
            NgWebviewLog.d(TAG, "use cache...");
            boolean isMatch = false;
            for (String domain : domainList) {
                if (matchesDomain(curUrl, domain) && methodIDWhiteListVerifyCallback != null) {
                    methodIDWhiteListVerifyCallback.onVerifySuccess();
                    isMatch = true;
                    break;
                }
            }
            // Failure is reported only after every cached pattern has been tried.
            if (!isMatch) {
                if (methodIDWhiteListVerifyCallback != null) {
                    methodIDWhiteListVerifyCallback.onVerifyFailed();
                }
            }

        } else {
            NgWebviewLog.d(TAG, "netWork request...");
            // A new client is created per network check, and enqueue returns at once; the outcome
            // arrives later in onResponse or onFailure.
            OkHttpClient mOkHttpclient = new OkHttpClient();
            mOkHttpclient.newCall(request).enqueue(new Callback() {
                /**
                 * 获取onResponse的内容
                 * @param call
                 * @param response
                 */

                @Override
                public void onResponse(Call call, Response response) {

                    if (methodIDWhiteListVerifyCallback == null) {
                        NgWebviewLog.e(TAG, "response methodIDWhiteListVerifyCallback is null...");
                        return;
                    }

                    try {
                        if (response != null && response.body() != null) {
                            // 获取请求的结果
                            String json = response.body().string();
                            NgWebviewLog.d(TAG, "response json: " + json);

                            // The cache is overwritten before matching, so later calls with the
                            // same pair skip the network even if this page fails the check.
                            domainList = parseWhiteListOfDomain(json, channel, methodID);
                            cacheKey = channel + "|" + methodID;

                            boolean isMatch = false;
                            for (String domain : domainList) {
                                if (matchesDomain(curUrl, domain)) {
                                    methodIDWhiteListVerifyCallback.onVerifySuccess();
                                    isMatch = true;
                                    break;
                                }
                            }
                            if (!isMatch) {
                                methodIDWhiteListVerifyCallback.onVerifyFailed();
                            }
                        } else {
                            // A response without a body counts as a failed verification and leaves
                            // the cache unchanged.
                            methodIDWhiteListVerifyCallback.onVerifyFailed();
                        }
                    } catch (IOException e) {
                        NgWebviewLog.e(TAG, "verifyChannelWhitelist IOException() Exception: " + e.getMessage());
                        methodIDWhiteListVerifyCallback.onVerifyFailed();
                    } catch (Exception e) {
                        NgWebviewLog.e(TAG, "verifyChannelWhitelist onResponse() Exception: ");
                        e.printStackTrace();
                        methodIDWhiteListVerifyCallback.onVerifyFailed();
                    }
                }

                /**
                 * 连接失败时按校验不通过处理
                 * @param call
                 * @param e
                 */
                @Override
                public void onFailure(Call call, IOException e) {
                    if (methodIDWhiteListVerifyCallback != null) {
                        methodIDWhiteListVerifyCallback.onVerifyFailed();
                    }
                }
            });
        }
    }


    /**
     * Never returns null: on any JSON error it returns the domains collected up to that point,
     * which is an empty list if the channel key or the method ID array is missing.
     */
    public static ArrayList<String> parseWhiteListOfDomain(String json, String channel, String methodID) {
        NgWebviewLog.d(TAG, "parseWhiteList...");
        ArrayList<String> whiteListDomainList = new ArrayList<String>();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject objectTwo =jsonObject.getJSONObject(channel);
            JSONArray objectListDomain = objectTwo.getJSONArray(methodID);

            // Each array element must be an object with a "domain" string; an element without one
            // throws, ending the loop while keeping earlier entries.
            for (int i = 0; i < objectListDomain.length(); i++) {
                JSONObject jsonObjectThree = objectListDomain.getJSONObject(i);
                String domainVal = jsonObjectThree.getString("domain");

                if (!TextUtils.isEmpty(domainVal)) {
                    // A wildcard is rewritten to a leading-dot suffix pattern: "*.example.com"
                    // gives lastIndexOf 0, and substring(1) yields ".example.com", which
                    // matchesDomain treats as subdomains only.
                    if (domainVal.startsWith("*.")) {
                        //取“*.”在字符串中的位置
                        int index = domainVal.lastIndexOf("*.");
                        if (-1 != index && index < domainVal.length() - 1) {
                            String result = domainVal.substring(index + 1);
                            NgWebviewLog.d(TAG, "parseWhiteList() substring: " + result);
                            whiteListDomainList.add(result);
                        }
                    } else {
                        whiteListDomainList.add(domainVal);
                    }
                }
            }
        } catch (Exception e) {
            // Parse errors are logged at debug level only and never reach the caller, which sees
            // just a shorter or empty list.
            NgWebviewLog.d(TAG, "parseWhiteListOfDomain Exception: " + e.getMessage());
        }
        return whiteListDomainList;
    }
}
