/*
 * An Activity that starts the dctool SDK when created and, after the SDK reports an upload ID,
 * logs that ID, the SDK log and its version property.
 */
package com.netease.unisdk.dctool;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class DCToolPlugin extends Activity implements unisdkdctoolListener{

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("DCTOOL", "DCToolPlugin onCreate calling.");

		// This Activity is passed twice, as the context and as the listener whose onUploadID gets
		// the result.
		unisdkdctool.ntInitConfigOfdctool(this, this);
	}

	@Override
	public void onUploadID(String s) {
		Log.i("DCTOOL", "DCToolPlugin get uploadId: " + s);

		String str = unisdkdctool.ntGetSDKLog();
		Log.i("DCTOOL", "DCToolPlugin get DCTOOL Log: " + str);

		str = unisdkdctool.ntGetProp("version");
		Log.i("DCTOOL", "DCToolPlugin get DCTOOL Log: " + str);

	}
}
