/*
 * Reads a history file of user accounts from a per-app folder on external storage, and keeps a
 * marker file there that records that the history has been transferred. The folder and the history
 * file are both named from UserHistoryUtils.getAppId. The history text is decoded as UTF-8 before
 * UserHistoryUtils parses it.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class SdcardStorage {

    /**
     * The folder is created on each lookup if absent; the result of mkdirs isn't checked, so a
     * folder that couldn't be made shows up only later, as a missing file or a failed write.
     */
    private static File getSdcardDir(Context context) {
        File sdcardData = Environment.getExternalStorageDirectory();
        File dir = new File(sdcardData, ".Android/data/npsdk/" + UserHistoryUtils.getAppId(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns an empty list when the file is missing or when reading or parsing throws; failures
     * are logged.
     */
    public List<UserHistoryUtils.UserInfo> getHistoryAccounts(Context context) {
        Logger3.logDebug("Acme_InSdcard Enter getHistoryAccounts...");
        List<UserHistoryUtils.UserInfo> userInfoList = new ArrayList<UserHistoryUtils.UserInfo>();
        String historyPath = getSdcardDir(context).getAbsolutePath();
        File sdcardFile = new File(historyPath, UserHistoryUtils.getAppId(context)
                + "neshhistoryaccounts.dat");

        if (!sdcardFile.exists()) {
            Logger3.logDebug("Acme_InSdcard Exit getHistoryAccounts, sdcardFile not exist.");
            return userInfoList;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(sdcardFile);
            // The buffer is sized to the file length, with the long cast to int.
            byte[] buffer = new byte[(int) sdcardFile.length()];
            fis.read(buffer);
            userInfoList = UserHistoryUtils.parseHistoryUsers(new String(buffer, "UTF-8"));

        } catch (Throwable e) {
            Logger3.logException(e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return userInfoList;
    }

    public boolean hasTransferred(Context context) {
        // Only the marker's existence matters; it is created empty.
        boolean exists = new File(getSdcardDir(context), "X19oYXNfdHJhbnNmZXJyZWQ=").exists();
        Logger3.logDebug("Acme_InSdcard Enter hasTransferred... " + exists);
        return exists;
    }

    /**
     * Creates the marker only if absent, so repeated calls change nothing; an IOException is
     * logged and the marker stays missing.
     */
    public void setTransferred(Context context) {
        Logger3.logDebug("Acme_InSdcard Enter setTransferred...");
        try {
            File file = new File(getSdcardDir(context), "X19oYXNfdHJhbnNmZXJyZWQ=");
            if (!file.exists()) {
                boolean result = file.createNewFile();
                Logger3.logDebug("Acme_InSdcard create file success: " + result);
            }
        } catch (IOException e) {
            Logger3.logException(e);
        }
    }
}
