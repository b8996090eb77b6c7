/*
 * Describes one upload: the file, its error type and a callback. getUrl adds the current
 * parameters, plus error_type and file_name, as an encoded query string; onResponseHandle deletes
 * the file on status 200 and reports the code.
 */
package com.netease.androidcrashhandler.net;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 一次上传：文件内容作为请求体，当前参数和 error_type、file_name 作为查询参数
 */
public class NetRequest {
    private final File mFile;
    private final String mErrorType;
    private final NTEventOccurCallBack mCallBack;

    public NetRequest(File file, String errorType, NTEventOccurCallBack callBack) {
        mFile = file;
        mErrorType = errorType;
        mCallBack = callBack;
    }

    public File getFile() {
        return mFile;
    }

    public String getUrl() {
        String url = NetProxy.getInstance().getURL();
        if (url == null || url.isEmpty()) {
            return null;
        }
        // Joins with & when the base URL already has a query, so base?a=1 becomes base?a=1&...,
        // and a plain base becomes base?....
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
        try {
            // Works on a copy, so adding error_type and file_name leaves the stored parameters
            // unchanged; these two also replace any parameters with the same names.
            JSONObject params = NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getParams();
            params.put("error_type", mErrorType);
            params.put("file_name", mFile.getName());
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys and values are URL-encoded as UTF-8, so the value a b is sent as a+b.
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(params.optString(key), "UTF-8"));
                // The separator goes only between pairs, so no & is left at the end.
                if (keys.hasNext()) {
                    sb.append('&');
                }
            }
        } catch (Exception e) {
            // On failure the partly built URL is still returned, not null.
            LogUtils.w("trace", "NetRequest [getUrl] Exception=" + e);
        }
        return sb.toString();
    }

    /**
     * 上传成功后删除本地文件，并把结果（http 状态码，-1 为未发出）回调给上层
     */
    public void onResponseHandle(int code) {
        LogUtils.i("trace", "NetRequest [onResponseHandle] " + mFile.getName() + " code=" + code);
        // Only exactly 200 deletes the file; any other code, -1 included, leaves it for the next
        // postPendingFiles.
        if (code == 200) {
            mFile.delete();
        }
        if (mCallBack != null) {
            mCallBack.onNTEventOccurCallBack(code, mFile.getName());
        }
    }
}
