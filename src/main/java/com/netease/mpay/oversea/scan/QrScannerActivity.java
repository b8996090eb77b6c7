/*
 * Hosts either the scan screen or the confirm screen, and forwards each lifecycle, permission,
 * result, back and touch callback to the ActivityHandler picked from the launch_type extra. The
 * static launchers set the launch type, the target class and the caller's current orientation,
 * then start the activity for result. onCreate makes the window fullscreen, applies the passed
 * orientation and Consts.language, and adds RTL direction when forced. Because state saving always
 * stores NEED_REBUILD, a recreated instance finishes instead of restoring.
 */
package com.netease.mpay.oversea.scan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.netease.mpay.oversea.auth.SDKContext;
import com.netease.mpay.oversea.scan.tasks.handlers.ActivityHandler;
import com.netease.mpay.oversea.scan.tasks.handlers.ConfirmHandler;
import com.netease.mpay.oversea.scan.tasks.handlers.ScannerHandler;
import com.netease.mpay.oversea.scan.tools.Logging;
import com.netease.mpay.oversea.scan.tools.Utils;
import com.netease.mpay.oversea.scan.widgets.ViewUtils;

public class QrScannerActivity extends Activity {
	public static class SavedInstanceArgs {
		public static final String NEED_REBUILD = "need_rebuild";
	}

	public static class LaunchType {
		public static final int INVALID = -1;
		public static final int SCAN = 1;
		public static final int CONFIRM = 2;
	}

	/**
	 * Intent extra keys read in onCreate and in handleIntent.
	 */
	protected static final String PARAM_ACTIVITY_ORIENTATION = "activity_orientation";
	protected static final String PARAM_LAUNCH_TYPE = "launch_type";

	private ActivityHandler mActivityHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		// Window features must be requested before any content view is set, which is why this
		// comes before the handler's onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			// A missing extra gives SCREEN_ORIENTATION_UNSPECIFIED. A failure to set the
			// orientation is only logged, and onCreate continues.
			final int requestedOrientation = intent.getIntExtra(PARAM_ACTIVITY_ORIENTATION,
					ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			setRequestedOrientation(requestedOrientation);
		} catch (Exception e) {
			Logging.logStackTrace(e);
		}

		Utils.changeLanguage(this, Consts.language);

		// The pre-draw listener is never removed, so RTL direction is applied again before every
		// draw and also reaches views the handler adds later. Returning true lets the draw go
		// ahead.
		if (SDKContext.getInstance().isForceRTL()) {
			final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
			ViewTreeObserver vto = rootView.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					ViewUtils.setViewTextDirection(rootView, View.TEXT_DIRECTION_RTL);
					return true;
				}
			});
		}

		// The handler is created before the rebuild check, so the callbacks that follow have one
		// even when this instance finishes at once.
		mActivityHandler = handleIntent(intent);
		// Any recreation that comes with saved state finishes immediately, and the handler's
		// onCreate is skipped.
		if (needRebuild(savedInstanceState)) {
			finish();
			return;
		}

		mActivityHandler.onCreate(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mActivityHandler.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flag is written before the handler and super save state, so it is in the same
		// bundle.
		saveInstanceState(outState);
		mActivityHandler.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		mActivityHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mActivityHandler.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mActivityHandler.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivityHandler.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mActivityHandler == null) {
			return;
		}
		mActivityHandler.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mActivityHandler.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActivityHandler.onPause();
	}

	@Override
	public void onBackPressed() {
		// The default back behaviour runs only when the handler returns false.
		if (!mActivityHandler.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Consts.language is applied again before the handler receives the configuration change.
		Utils.changeLanguage(this, Consts.language);
		mActivityHandler.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mActivityHandler.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch handling belongs entirely to the handler; super is never called.
		return mActivityHandler.onTouchEvent(event);
	}

	protected ActivityHandler handleIntent(Intent intent) {
		// A missing or unknown launch type falls back to the base ActivityHandler.
		switch (intent.getIntExtra(PARAM_LAUNCH_TYPE, LaunchType.INVALID)) {
			case LaunchType.SCAN:
				return new ScannerHandler(this);
			case LaunchType.CONFIRM:
				return new ConfirmHandler(this);
			default:
				return new ActivityHandler(this);
		}
	}

	public static void launchScannerActivity(Activity activity, Intent extras) {
		extras.putExtra(PARAM_LAUNCH_TYPE, LaunchType.SCAN);
		extras.setClass(activity, QrScannerActivity.class);
		// The request code equals the launch type (1 for scan, 2 for confirm), so the caller can
		// tell the results apart.
		startActivityForResult(activity, extras, LaunchType.SCAN);
	}

	public static void launchConfirmActivity(Activity activity, Intent extras) {
		extras.putExtra(PARAM_LAUNCH_TYPE, LaunchType.CONFIRM);
		extras.setClass(activity, QrScannerActivity.class);
		startActivityForResult(activity, extras, LaunchType.CONFIRM);
	}

	/**
	 * Any orientation other than landscape, undefined included, maps to portrait.
	 */
	private static int getOrientation(Activity activity) {
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	protected static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		// The new activity opens fixed to the orientation the caller had.
		intent.putExtra(PARAM_ACTIVITY_ORIENTATION, getOrientation(activity));
		activity.startActivityForResult(intent, requestCode);
	}

	private void saveInstanceState(Bundle outState) {
		outState.putBoolean(SavedInstanceArgs.NEED_REBUILD, true);
	}

	private boolean needRebuild(Bundle savedInstanceState) {
		return savedInstanceState != null
				&& savedInstanceState.getBoolean(SavedInstanceArgs.NEED_REBUILD, false);
	}
}
