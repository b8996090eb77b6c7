/*
 * A named text to upload with a report. Its directory is fixed when it is built, falling back to
 * the upload directory, and each writeToFile call writes the text there again.
 */
package com.netease.androidcrashhandler.other;

import android.text.TextUtils;

import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;

import java.io.File;

/**
 * 随上报一起上传的关联文件：文件名和内容，写到指定目录（为空时为上传目录）
 */
public class NTAssociatedFile {
    private final String mFileName;
    private final String mContent;
    private final String mDir;

    public NTAssociatedFile(String fileName, String content, String dir) {
        mFileName = fileName;
        mContent = content;
        // The fallback is read at construction, so a file built before InitProxy.init keeps a null
        // directory.
        mDir = TextUtils.isEmpty(dir) ? InitProxy.sUploadFilePath : dir;
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * 写入磁盘，返回文件
     */
    public File writeToFile() {
        CUtil.str2File(mContent, mDir, mFileName);
        // Returned even if the write failed, so the file may not exist; NetCenter checks for it
        // before sending.
        return new File(mDir, mFileName);
    }
}
