/*
 * Application subclass that starts LineGameInitializer lifecycle tracking on creation, plus a
 * static helper that initialises the DmmOlgId SDK on demand.
 */
package com.netease.mpay.oversea;

import android.app.Application;
import android.content.Context;

import com.dmm.android.sdk.olgid.DmmOlgId;
import com.dmm.android.sdk.olgid.error.DmmOlgIdInitializeException;

public class MpayOverseaApplication extends Application {

	public static void initDMM(final Context context, final int ids) {
		// An ids value of -1 skips initialisation; an initialisation exception is logged instead
		// of thrown.
		if(ids == -1) {
			return;
		}
		try {
			DmmOlgId.initializeSDK(context, ids);
		} catch (DmmOlgIdInitializeException e) {
			Logger3.logException(e);
		}
	}

	public static void initLineGame(Application application){
		LineGameInitializer.getInstance().startLifecycleTracking(application);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		onCreate(this);
		initLineGame(this);
 	}

	public static void onCreate(Context context) {
	}
}
