/*
 * Single shared setup that records the package name and creates a crashhunter folder under the
 * app's files directory; that folder's path becomes the shared upload directory.
 */
package com.netease.androidcrashhandler.init;

import android.content.Context;

import java.io.File;

public class InitProxy {
    // 待上传文件所在目录
    public static String sUploadFilePath = null;

    private static InitProxy sInitProxy = new InitProxy();

    public String mPacakageName = null;

    private InitProxy() {
    }

    public static InitProxy getInstance() {
        return sInitProxy;
    }

    public void init(Context context) {
        mPacakageName = context.getPackageName();
        File dir = new File(context.getFilesDir(), "crashhunter");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Set whether or not mkdirs succeeded; str2File tries to create the folder again before
        // each write.
        sUploadFilePath = dir.getAbsolutePath();
    }

    /**
     * 是否为加固包：本包未经加固壳处理
     */
    public boolean isIsHardened() {
        return false;
    }
}
