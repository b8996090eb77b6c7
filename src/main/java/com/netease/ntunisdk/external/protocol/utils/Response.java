/*
 * Holds the result of one HTTP exchange: the status code, the body as a list of lines, and the
 * header map. getContentStr joins the body lines back together, and getHeaderProperty finds a
 * header by name without regard to case.
 */
package com.netease.ntunisdk.external.protocol.utils;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Response {
    /**
     * Starts at 503, so a Response whose status was never set reads as unavailable.
     */
    private int mStatus = HttpURLConnection.HTTP_UNAVAILABLE;
    private ArrayList<String> mContent;
    private Map<String, List<String>> mHeader;

    public ArrayList<String> getContent() {
        return mContent;
    }

    public void setContent(ArrayList<String> content) {
        this.mContent = content;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * Lines are joined with no separator, so ["a", "b"] gives "ab". Returns null rather than an
     * empty string when there is no content.
     */
    public String getContentStr(){
        if(mContent==null||mContent.isEmpty()){
            return null;
        }
        StringBuilder sb=new StringBuilder();
        for(String s:mContent){
            sb.append(s);
        }
        return sb.toString();
    }


    public Map<String, List<String>> getHeader() {
        return mHeader;
    }

    public Response setHeader(Map<String, List<String>> header) {
        this.mHeader = header;
        return this;
    }

    /**
     * Skips entries with a null or empty key, such as the status line that HttpURLConnection
     * stores under a null key. The first match wins, and its values are joined by single spaces
     * and trimmed: ["a", "b"] gives "a b". A matching key whose value list is null gives "".
     */
    public String getHeaderProperty(String name) {
        if (null == this.mHeader || this.mHeader.isEmpty()) {
            return null;
        }

        for (Map.Entry<String, List<String>> entry : this.mHeader.entrySet()) {
            if (null == entry) {
                continue;
            }

            String key = entry.getKey();
            if (!TextUtils.isEmpty(key) && key.equalsIgnoreCase(name)) {
                List<String> values = entry.getValue();
                StringBuilder sb = new StringBuilder();
                if (null != values) {
                    for (String value : values) {
                        if (sb.length() > 0) {
                            sb.append(" ");
                        }
                        sb.append(value);
                    }
                }
                return sb.toString().trim();
            }
        }

        return null;
    }
}
