/*
 * Wraps SdkMgr string property reads and writes so that any Throwable is printed and swallowed; a
 * failed read returns the caller's default.
 */
package com.netease.sdk.notificationkit.common;

import com.netease.ntunisdk.base.SdkMgr;

public class Utils {



    public static String getSdkMgrStr(String key, String default_val) {
        try {
            return  SdkMgr.getInst().getPropStr(key, default_val);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return default_val;
    }

    public static void setSdkMgrStr(String key, String val) {
        try {
            SdkMgr.getInst().setPropStr(key, val);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


}
