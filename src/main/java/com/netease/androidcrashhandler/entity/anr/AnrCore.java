/*
 * Reads the system ANR trace directory once per start and extracts the trace block that belongs to
 * this app's package. The block is saved locally only when its MD5 differs from the tag stored by
 * an earlier run. init must supply the Context first, because the tag lookup and storage return
 * early without it. start sets mSystemAnrFileName, which getANRContent opens, so getANRContent
 * returns null if called before start. The tag is kept in two places: a JSON file under the
 * external files directory, keyed by package name, and a string stored through CUtil. The file is
 * read first.
 */
package com.netease.androidcrashhandler.entity.anr;

import android.content.Context;
import android.text.TextUtils;

import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AnrCore {

    private static final String TAG = "AnrCore";

    /**
     * Created on first use, and the private constructor makes getInstance the only way to get it.
     */
    private static AnrCore sAnrCore = null;

    private String mAnrFileDirPath = "/data/anr";//从该路径导入anr文件
    private String mDefautAnrFileName = "traces.txt";//找不到anr日志文件的话，直接使用默认文件名
    private String mAnrFileName = "crashhunter.anr";//生成anr日志文件名
    /**
     * Holds only a bare file name after getAnrFileFromAnrDir, and the full path once start adds
     * the directory.
     */
    private String mSystemAnrFileName = null;//系统生成的anr文件名
    private Context mContext = null;

    public static AnrCore getInstance() {
        if(sAnrCore == null) {
            sAnrCore = new AnrCore();
        }
        return sAnrCore;
    }

    private AnrCore() {
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Each step feeds the next, and an empty result stops the run: the file name, then the
     * matching trace block, then the MD5 check, then the local copy.
     */
    public void start() {
        LogUtils.i("trace", "AnrCore [start] start");
        mSystemAnrFileName = getAnrFileFromAnrDir();
        if(TextUtils.isEmpty(mSystemAnrFileName)) {
            LogUtils.i("trace", "AnrCore [start] mSystemAnrFileName error");
            return;
        }

        // getAnrFileFromAnrDir returns a bare name, and getANRContent opens this field as a path,
        // so the directory has to be added here.
        mSystemAnrFileName = mAnrFileDirPath + "/" + mSystemAnrFileName;//拼接
        LogUtils.i("trace", "AnrCore [start] mSystemAnrFileName=" + mSystemAnrFileName);


        String fileContent = getANRContent();//获取文件内容
        if(TextUtils.isEmpty(fileContent)) {
            LogUtils.i("trace", "AnrCore [start] anrContent error");
            return;
        }

        // needUpload also stores the new MD5. A second start on an unchanged trace file therefore
        // finds the same tag and writes nothing.
        boolean isOverdueTime = needUpload(fileContent);//只判断md5是否改变
        LogUtils.i("trace", "AnrCore [start] needUpload=" + isOverdueTime);

        //生成本地anr文件
        if(isOverdueTime) {
            LogUtils.i("trace", "AnrCore [start] call writeToLocalFile");
            writeToLocalFile(fileContent);
        }

    }

    /**
     * 从anr日志文件夹获取文件名
     *
     * @return
     */
    public String getAnrFileFromAnrDir() {
        LogUtils.i("trace", "AnrCore [getAnrFileFromAnrDir] start");
        // Falls back to traces.txt when the directory is missing, is not a directory, or
        // CUtil.orderFileByDate returns no files. Otherwise it takes the first entry of that
        // ordering.
        String fileName = mDefautAnrFileName;
        File anrDir = new File(mAnrFileDirPath);
        if (anrDir.exists()) {
            LogUtils.i("trace", "AnrCore [getAnrFileFromAnrDir] anr dir exist");
            if(anrDir.isDirectory()) {
                LogUtils.i("trace", "AnrCore [getAnrFileFromAnrDir] anr dir is directory");
                if (anrDir.exists() && anrDir.isDirectory()) {//存在获取文件名
                    File files[] = CUtil.orderFileByDate(mAnrFileDirPath);
                    if (files != null && files.length > 0) {
                        fileName = files[0].getName();
                    }
                }
                LogUtils.i("trace", "AnrCore [getAnrFileFromAnrDir] final file name = " + fileName);
            }else {
                LogUtils.i("trace", "AnrCore [getAnrFileFromAnrDir] anr dir is not directory");
            }
        } else {//不存在，使用默认名
            LogUtils.i("trace", "AnrCore [getAnrFileFromAnrDir] anr dir not exist");
        }
        return fileName;
    }

    /**
     * Line separator used to join the collected trace lines.
     */
    static final String CRLF = System.getProperty("line.separator");

    /**
     * 获取信息内容
     *
     * @return
     */
    public String getANRContent() {
        LogUtils.i("trace", "AnrCore [getANRContent] start");
        // Returns null unless the package name from InitProxy and mSystemAnrFileName are both set
        // and a block for that package is found.
        if (TextUtils.isEmpty(InitProxy.getInstance().mPacakageName) || TextUtils.isEmpty(mSystemAnrFileName)) {
            return null;
        }

        String contentString = null;
        boolean ANRMatch = false;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = new FileInputStream(new File(mSystemAnrFileName));
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String topLine = null;
            String line = null;
            int counter = 0;
            // Reads until the first non-null line and gives up with null after 100 null reads.
            while (true) {
                line = bufferedReader.readLine();
                if (line != null)
                    break;
                counter++;
                if (counter == 100) {
                    return null;
                }
            }
            //进入到-----
            do {
                if(line == null)
                    break;
                if (line.contains("-----")) {//找到前两行，-----和主包名标示
                    topLine = line;//保存-----所在行
                    // This read moves past the header. On a match, line stays on the package line,
                    // so the block copy below starts with it.
                    line = bufferedReader.readLine();//取下一行
                    if (line != null && line.contains(InitProxy.getInstance().mPacakageName)
                            && !(line.contains(InitProxy.getInstance().mPacakageName + "."))
                            && !(line.contains("." + InitProxy.getInstance().mPacakageName))) {
                        LogUtils.e("trace", "line = " + line
                                + ", bundleID=" + InitProxy.getInstance().mPacakageName);
                        String sp[] = line.split(" ");
                        for (int i = 0; i < sp.length; i++) {
                            if (sp[i].equals(InitProxy.getInstance().mPacakageName)) {
                                ANRMatch = true;
                            }
                        }
                    }

                }
                if (ANRMatch)
                    break;
            } while ((line = bufferedReader.readLine()) != null);

            LogUtils.i("trace", "AnrCore [getANRContent] ANRMatch=" + ANRMatch);


            if (!ANRMatch) {
                return null;
            }

            //匹配上了，从日志中读取信息
            StringBuilder subAnrInfo = new StringBuilder();
            StringBuilder mainAnrInfo = new StringBuilder();
            topLine.split(" ");
            mainAnrInfo.append(topLine);

            boolean findSubIngoe = false;

            boolean findSubEndInfo = false;

            // Copies the lines from the package line on and stops at the next line containing
            // "-----". That line is added after the loop as the block's last line.
            do {
                mainAnrInfo.append(CRLF).append(line);
                if (!findSubIngoe || !findSubEndInfo) {
                    if (line.contains("at")) {
                        subAnrInfo.append(line);
                        findSubIngoe = true;
                    } else if (findSubIngoe) {
                        findSubEndInfo = true;
                    }
                }
                line = bufferedReader.readLine();
            } while (line != null && !line.contains("-----"));
            // If the file ended first, line is null and StringBuilder adds the text "null".
            mainAnrInfo.append(CRLF).append(line); // 最底下的一行
            contentString = mainAnrInfo.toString();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("trace", "AnrCore [getANRContent] Exception=" + e.toString());
        } finally {
            // Closes the reader and then the stream on every exit, including the early null
            // returns inside the try.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i("trace", "AnrCore [getANRContent] Exception=" + e.toString());
            }
        }

        return contentString;
    }

    /**
     * 判断此anr文件是否需要上传
     *
     * @param fileContent
     * @return
     */
    public boolean needUpload(String fileContent) {
        // Compares the MD5 of fileContent with the tag stored for the package. Any mismatch,
        // including the case where no tag has been stored yet, counts as new, and the new MD5 is
        // stored right away. On the first run the result is true; the same content on the next run
        // gives false.
        LogUtils.i("trace", "AnrCore [hasUpload] start");
        if (TextUtils.isEmpty(fileContent)) {
            LogUtils.i("trace", "AnrCore [hasUpload] prarm error");
            return false;
        }

        boolean isExceedTime = false;

        String fileMD5 = CUtil.str2MD5(fileContent);

        String historyAnrTag = getAnrUploadTag(InitProxy.getInstance().mPacakageName);

        LogUtils.i("trace", "AnrCore [hasUpload] currentMd5=" + fileMD5
                + ", historyMd5=" + historyAnrTag);
        if (!fileMD5.equals(historyAnrTag)) {//md5不一致，则为新文件,需要保存
            isExceedTime = true;
            storageAnrUploadTag(fileMD5, InitProxy.getInstance().mPacakageName);
        }

        LogUtils.i("trace", "AnrCore [hasUpload] anr need upload=" + isExceedTime);
        return isExceedTime;
    }

    /**
     * 将anr内容写入本地文件
     *
     * @param fileContent
     */
    public void writeToLocalFile(String fileContent) {
        // Uses the fixed name crashhunter.anr in InitProxy's upload directory, so every new trace
        // block goes to the same file name.
        LogUtils.i("trace", "AnrCore [writeToLocalFile] start");
        CUtil.str2File(fileContent, InitProxy.getInstance().sUploadFilePath, mAnrFileName);
    }

    /**
     * 获取已上传文件md5值
     *
     * @param packageName
     */
    public String getAnrUploadTag(String packageName) {
        // Returns "" when the Context or the package name is missing. A missing file, unreadable
        // JSON or absent key leaves the result empty, which triggers the fallback to the
        // anr_upload_tag string from CUtil.getStringInfo.
        if (mContext == null || TextUtils.isEmpty(packageName)) {
            LogUtils.w("trace", "AnrCore [getAnrUploadTag] param error");
            return "";
        }
        LogUtils.i("trace", "AnrCore [getAnrUploadTag] packageName =" + packageName);
        String mCompassStr = "";
        try {
            File mFile = mContext.getExternalFilesDir(null);
            if (mFile != null && mFile.exists()) {
                File mFile2 = new File(mFile.getAbsolutePath() + "/crashhunter_" + "/crashHunter_compass.txt");
                if (mFile2.exists()) {
                    LogUtils.i("trace", "AnrCore [getAnrUploadTag] crashHunter_compass path ="
                            + mFile2.getAbsolutePath());
                    String infoString = CUtil.file2Str(mFile.getAbsolutePath() + "/crashhunter_",
                            "crashHunter_compass.txt");
                    LogUtils.i("trace", "AnrCore [getAnrUploadTag] info =" + infoString);
                    // Starts from an empty object, so a blank or malformed file just means no tag
                    // is stored.
                    JSONObject infoJson = new JSONObject();
                    if (!TextUtils.isEmpty(infoString)) {
                        try {
                            infoJson = new JSONObject(infoString);
                        } catch (Exception e) {
                            LogUtils.w("trace", "AnrCore [getAnrUploadTag] Exception2 =" + e);
                        }
                    }
                    if (infoJson.has(packageName)) {
                        mCompassStr = infoJson.optString(packageName);
                    }
                } else {
                    LogUtils.w("trace", "AnrCore [getAnrUploadTag] 文件不存在");
                }
            }
        } catch (Exception e) {
            LogUtils.w("trace", "AnrCore [getAnrUploadTag] Exception=" + e.toString());
        }

        if (TextUtils.isEmpty(mCompassStr)) {//如果文件取不到值则从sharedPreferences里面取值
            LogUtils.i("trace", "AnrCore [getAnrUploadTag] sharedPreferences get anr_upload_tag");
            mCompassStr = CUtil.getStringInfo(mContext, "anr_upload_tag");
        }
        LogUtils.i("trace", "AnrCore [getAnrUploadTag] anr_upload_tag result = "
                + mCompassStr);
        return mCompassStr;
    }

    /**
     * 保存已上传文件md5值
     *
     * @param uploadTag
     * @param packageName
     */
    public void storageAnrUploadTag(String uploadTag, String packageName) {
        if (mContext == null || TextUtils.isEmpty(uploadTag) || TextUtils.isEmpty(packageName)) {
            LogUtils.i("trace", "AnrCore [storageAnrUploadTag] param error");
            return;
        }
        LogUtils.i("trace", "AnrCore [storageAnrUploadTag] tag =" + uploadTag + ", packageName="
                + packageName);
        // The file update runs on a new thread, so this method returns before the file is written.
        new Thread(new Runnable() {
            public void run() {
                try {
                    File file = mContext.getExternalFilesDir(null);
                    if (file != null && file.exists()) {
                        File mFile = new File(file.getAbsolutePath() + "/crashHunter_"
                                + "/crashHunter_compass.txt");
                        if (mFile.exists()) {//删除久的
                            mFile.delete();
                        }
                        if (!mFile.getParentFile().exists()) {//不存在创建文件夹
                            mFile.getParentFile().mkdirs();
                        }
                        if (!mFile.exists()) {//不存在创建文件
                            try {
                                mFile.createNewFile();
                            } catch (IOException e) {
                                LogUtils.w("trace", "AnrCore [storageAnrUploadTag] IOException1 =" + e);
                            }
                        }
                        LogUtils.i("trace", "AnrCore [storageAnrUploadTag] mFile path ="
                                + mFile.getAbsolutePath());
                        String infoString = CUtil.file2Str(file.getAbsolutePath() + "/crashhunter_",
                                "crashHunter_compass.txt");
                        LogUtils.i("trace", "AnrCore [storageAnrUploadTag] info =" + infoString);
                        JSONObject infoJson = new JSONObject();
                        if (!TextUtils.isEmpty(infoString)) {
                            try {
                                infoJson = new JSONObject(infoString);
                            } catch (Exception e) {
                                LogUtils.w("trace", "AnrCore [storageAnrUploadTag] Exception2 =" + e);
                            }
                        }
                        // put replaces any earlier tag stored under the same package name.
                        infoJson.put(packageName, uploadTag);
                        LogUtils.w("trace", "AnrCore [storageAnrUploadTag] info_json =" + infoJson);
                        CUtil.str2File(infoJson.toString(), file.getAbsolutePath() + "/crashhunter_",
                                "crashHunter_compass.txt");
                    }
                } catch (Exception e) {
                    LogUtils.w("trace", "AnrCore [storageAnrUploadTag] Exception3=" + e.toString());
                }
            }
        }).start();
        // Runs on the caller's thread, so the tag stored through CUtil is updated before the
        // background file write finishes.
        CUtil.setStringInfo(mContext, "anr_upload_tag", uploadTag);
    }
}
