/*
 * A singleton that picks the BaseZip subclass from the type string and zips the snapshot directory
 * into uploadDir. On success it deletes the directory and hands the zip to NetProxy as a
 * NetRequest tagged with the same type. An unknown type or a failed zip leaves the directory in
 * place.
 */
package com.netease.androidcrashhandler.zip;

import com.netease.androidcrashhandler.net.NetProxy;
import com.netease.androidcrashhandler.net.NetRequest;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;

public class ZipProxy {
    private static final ZipProxy sZipProxy = new ZipProxy();
    private final ZipCore mZipCore = new ZipCore();

    private ZipProxy() {
    }

    public static ZipProxy getInstance() {
        return sZipProxy;
    }

    /**
     * 把 dir 按类型打包到 uploadDir 后上传，快照目录随后删除
     */
    public void zipAndUploadTypeFile(String type, String dir, String uploadDir) {
        LogUtils.i("trace", "ZipProxy [zipAndUploadTypeFile] type=" + type + ", dir=" + dir);
        BaseZip zip;
        if ("BACKTRACE_SNAPSHOT".equals(type)) {
            zip = new BackTraceSnapShotZip(mZipCore, dir);
        } else if ("SNAPSHOT".equals(type)) {
            zip = new GameFrozeZip(mZipCore, dir);
        } else {
            LogUtils.w("trace", "ZipProxy [zipAndUploadTypeFile] unknown type " + type);
            return;
        }
        File zipFile = zip.zip(uploadDir);
        if (zipFile == null) {
            return;
        }
        // The directory is removed before the request is sent, so from here on the zip in
        // uploadDir is the only copy of the snapshot.
        deleteDir(new File(dir));
        NetProxy.getInstance().sendRequest(new NetRequest(zipFile, type, null));
    }

    /**
     * Deletes one level only: first the direct children, then the directory itself, which
     * File.delete removes only once it is empty.
     */
    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }
}
