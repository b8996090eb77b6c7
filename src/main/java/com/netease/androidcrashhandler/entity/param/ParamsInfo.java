/*
 * Keeps the report parameters in one JSON object behind the instance lock and rewrites the whole
 * object to a fixed file on each put. getParams hands out copies, so readers never share the
 * stored object.
 */
package com.netease.androidcrashhandler.entity.param;

import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;

import org.json.JSONObject;

/**
 * 当前的上报参数，每次修改都落盘到上传目录，快照目录会拷贝一份
 */
public class ParamsInfo {
    public static final String FILE_NAME = "crashhunter.param";

    private final JSONObject mParams = new JSONObject();

    public synchronized void putParam(String key, String value) {
        try {
            mParams.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Before InitProxy.init, a parameter is kept in memory only; it reaches the file with the
        // first put after init.
        if (InitProxy.sUploadFilePath != null) {
            CUtil.str2File(mParams.toString(), InitProxy.sUploadFilePath, FILE_NAME);
        }
    }

    public synchronized String getParam(String key) {
        // A missing key gives an empty string, not null.
        return mParams.optString(key);
    }

    public synchronized JSONObject getParams() {
        try {
            // Copied by serialising and parsing again, so callers such as NetRequest can add keys
            // without changing the stored parameters.
            return new JSONObject(mParams.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
