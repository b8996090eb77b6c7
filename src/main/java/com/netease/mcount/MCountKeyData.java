/*
 * Holds an app key pair as a CharSequence: charAt, length and subSequence read the app key alone,
 * while toString joins key and secret with CommonUtil.joinWithUnderscore, the same id MCountAgent
 * uses to cache agents. One constructor also passes the pair and a channel to HttpDnsHelper. The
 * other sets the two file paths on the pair's ConfigHolder.
 */
package com.netease.mcount;

import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.http.HttpDnsHelper;
import com.netease.mcount.upload.ConfigHolder;

public class MCountKeyData implements CharSequence {

    private String appKey;
    private String appSecret;

    public MCountKeyData(String setAppKey, String setAppSecret, String channel) {
        this.appKey = setAppKey;
        this.appSecret = setAppSecret;
        HttpDnsHelper.setKeyData(setAppKey, setAppSecret, channel);
    }

    /**
     * 参数外部初始化接口
     */
    public MCountKeyData(String setAppKey, String setAppSecret, String setFilePath,
                         String setAltFilePath) {
        this.appKey = setAppKey;
        this.appSecret = setAppSecret;
        ConfigHolder.getInstance(setAppKey, setAppSecret).filePath = setFilePath;
        ConfigHolder.getInstance(setAppKey, setAppSecret).altFilePath = setAltFilePath;
    }


    @Override
    public char charAt(int index) {
        return appKey.charAt(index);
    }

    public String getAppKey() {
        return appKey;
    }

    @Override
    public int length() {
        return appKey.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return appKey.subSequence(start, end);
    }

    @Override
    public String toString() {
        // Differs from length and charAt, which cover only the app key, so the text and the
        // indexed characters disagree.
        return CommonUtil.joinWithUnderscore(appKey, appSecret);
    }
}
