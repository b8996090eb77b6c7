/*
 * Reads saved account history from a local file and keeps a one-time transferred flag.
 * getHistoryAccounts loads the file and parses it into UserInfo entries. hasTransferred reads a
 * boolean from the sp_nesh_auto_account preferences, defaulting to false, and setTransferred sets
 * it to true; nothing here clears it.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

class InAppAccountStore {

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("sp_nesh_auto_account", Context.MODE_PRIVATE);
    }

    public List<UserHistoryUtils.UserInfo> getHistoryAccounts(Context context) {
        Logger3.logDebug("Boltrend_InApp Enter getHistoryAccounts...");
        List<UserHistoryUtils.UserInfo> userInfos = new ArrayList<UserHistoryUtils.UserInfo>();
        // The file is in the app-private neshusers directory and its name starts with the app id,
        // so each app id has its own history file.
        String userPath = context.getDir("neshusers", Context.MODE_PRIVATE).getAbsolutePath();
        File historyAccountsFile = new File(userPath , (UserHistoryUtils.getAppId(context) +
                "neshhistoryaccounts.dat"));
        if (historyAccountsFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(historyAccountsFile);
                // The buffer is sized to the whole file, and its bytes are decoded as UTF-8 before
                // parsing.
                byte[] buffer = new byte[(int)historyAccountsFile.length()];
                fis.read(buffer);
                String historys = new String(buffer, "UTF-8");
                userInfos = UserHistoryUtils.parseHistoryUsers(historys);

            } catch (Throwable e) {
                // Any failure while opening, reading or parsing is logged, and the method then
                // returns the empty list created above.
                Logger3.logException(e);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {

                }
            }
        }
        return userInfos;
    }

    public boolean hasTransferred(Context context){
        SharedPreferences prefs = getPrefs(context);
        boolean hasTransfer = prefs.getBoolean("__has_transferred", false);
        Logger3.logDebug("Boltrend_InApp Enter hasTransferred... " + hasTransfer);
        return hasTransfer;
    }

    public void setTransferred(Context context) {
        Logger3.logDebug("Boltrend_InApp Enter setTransferred...");
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("__has_transferred", true);

        // apply saves asynchronously; the flag is only ever set to true, never reset.
        editor.apply();
    }
}
