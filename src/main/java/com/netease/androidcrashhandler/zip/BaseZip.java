/*
 * Subclasses fill in the template steps that zip() runs in a fixed order: preOprate,
 * checkEffective, connectFile, the per-file needExternalFile filter, and afterOperate only after
 * the archive was written. The constructor converts tombstone text files and then snapshots the
 * directory listing into mFileNameList. Files that later steps create are packed only if a
 * subclass adds their names to that list.
 */
package com.netease.androidcrashhandler.zip;

import com.netease.androidcrashhandler.entity.di.DiInfo;
import com.netease.androidcrashhandler.entity.param.ParamsInfo;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.androidcrashhandler.util.TombstoneProtosUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 把一个快照目录打成 zip：原生库写下的文本 tombstone 先转成 protobuf，
 * 目录里没有有效的抓取结果时不打包；设备信息、参数文件由 needExternalFile 决定是否带上
 */
public abstract class BaseZip {
    protected final ZipCore mZipCore;
    protected final String mTargetDir;
    protected final List<String> mFileNameList = new ArrayList<>();

    public BaseZip(ZipCore zipCore, String targetDir) {
        mZipCore = zipCore;
        mTargetDir = targetDir;
        // The directory is listed twice: once here to find the tombstone text files to convert,
        // and again afterwards.
        for (String name : listNames()) {
            if (name.contains("unisdktombstone")) {
                TombstoneProtosUtil.transformTxtToProtobuf(new File(targetDir, name).getAbsolutePath());
            }
        }
        // Listed after the conversion so the names include whatever files the conversion wrote or
        // removed.
        mFileNameList.addAll(listNames());
    }

    private List<String> listNames() {
        List<String> names = new ArrayList<>();
        // File.list returns null when the path is not a directory or cannot be read, which gives
        // an empty name list.
        String[] list = new File(mTargetDir).list();
        if (list != null) {
            for (String name : list) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * 打包到 uploadDir，返回 zip 文件；无效或失败时返回 null
     */
    public File zip(String uploadDir) {
        preOprate();
        if (!checkEffective()) {
            LogUtils.i("trace", "BaseZip [zip] no effective file in " + mTargetDir);
            return null;
        }
        connectFile();
        List<File> files = new ArrayList<>();
        for (String name : mFileNameList) {
            // Only the device-info and params files count as external. Every other name is packed,
            // and these two go in only when needExternalFile returns true for them.
            boolean external = name.equals(DiInfo.sCurFileName) || name.equals(ParamsInfo.FILE_NAME);
            if (!external || needExternalFile(name)) {
                files.add(new File(mTargetDir, name));
            }
        }
        // The archive is named error type, underscore, action time, so type TYPE with time 123
        // gives TYPE_123.zip in uploadDir.
        File zipFile = new File(uploadDir, getErrorType() + "_" + actionTime() + ".zip");
        // On a failed write ZipCore has already deleted the partial archive, and afterOperate is
        // skipped.
        if (!mZipCore.zip(files, zipFile)) {
            return null;
        }
        afterOperate();
        return zipFile;
    }

    protected abstract long actionTime();

    protected abstract void afterOperate();

    protected abstract boolean checkEffective();

    protected abstract void connectFile();

    protected abstract String getErrorType();

    /**
     * Called only for the device-info and params file names.
     */
    protected abstract boolean needExternalFile(String fileName);

    protected abstract void preOprate();
}
