/*
 * Turns a customer-service page's upload request into the address to post an image to and the
 * JavaScript callback to notify.
 */
package com.netease.unisdk.gmbridge5.utils.imgupload;

import android.net.Uri;

/** A customer-service page's upload request ("csa/upload/image?url=<where to post>&callback=<js function>"). */
public class UploadInfo {
    public String url;
    public String callback;

    /**
     * Both values come from the decoded query string, and a missing parameter leaves its field
     * null: "x?url=a" gives url "a" and callback null.
     */
    public static UploadInfo obtain(String requestUrl) {
        Uri uri = Uri.parse(requestUrl);
        UploadInfo info = new UploadInfo();
        info.url = uri.getQueryParameter("url");
        info.callback = uri.getQueryParameter("callback");
        return info;
    }

    @Override
    public String toString() {
        return "UploadInfo{url=" + url + ", callback=" + callback + "}";
    }
}
