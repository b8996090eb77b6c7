/*
 * Reads device identifiers from Android system services. On failure it returns an empty string
 * instead of throwing.
 */
package com.netease.advertSdk.base;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AdvertUtils {
	private final static String TAG = "AdvertUtils";
	
	/**
	 * 获取IMEI
	 */
	public static String getMobileIMEI(Context ctx) {
		// Stays empty when getDeviceId throws a SecurityException, for example without the
		// phone-state permission.
		String IMEI = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "getMobileIMEI, IMEI=" + IMEI);
		return IMEI;
	}
	
	public static String getAndroidId(Context _mContext) {
        if(_mContext == null) {
            Log.d(TAG,"context is null");
            return "";
        }

        String id = "";
        try
        {
            // The kind of identifier depends on the context type: an Activity gets
            // Settings.Secure.ANDROID_ID, and any other context gets the telephony device ID.
            if(_mContext instanceof Activity){
                Log.d(TAG, "context instanceof Activity");
                id=Settings.Secure.getString(_mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            else{
                Log.d(TAG,"context is not instanceof Activity");
                TelephonyManager tm = (TelephonyManager)_mContext.getSystemService(Context.TELEPHONY_SERVICE);
                id= tm.getDeviceId();
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a missing service or permission, is logged, and the method
            // returns the empty string.
            Log.w(TAG, "getDeviceUDID Exception=" + e);
        }

        return id;
    }
}
