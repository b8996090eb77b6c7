/*
 * Writes a JSON object to a fixed file in the upload directory: the device's model, brand, OS
 * version, SDK level, build fingerprint and the package name.
 */
package com.netease.androidcrashhandler.entity.di;

import android.os.Build;

import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;

import org.json.JSONObject;

public class DiInfo {
    // 设备信息文件名，每个快照目录都会拷贝一份
    public static String sCurFileName = "crashhunter.di";

    /**
     * 把设备信息写入上传目录下的 sCurFileName
     */
    public static void writeToFile() {
        JSONObject di = new JSONObject();
        // A failed put skips the remaining fields, but whatever was added is still written.
        try {
            di.put("model", Build.MODEL);
            di.put("brand", Build.BRAND);
            di.put("os_version", Build.VERSION.RELEASE);
            di.put("sdk_int", Build.VERSION.SDK_INT);
            di.put("fingerprint", Build.FINGERPRINT);
            // Null before InitProxy.init; putting a null value removes the key, so package is then
            // left out.
            di.put("package", InitProxy.getInstance().mPacakageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // str2File does nothing while sUploadFilePath is null, i.e. before InitProxy.init.
        CUtil.str2File(di.toString(), InitProxy.sUploadFilePath, sCurFileName);
    }
}
