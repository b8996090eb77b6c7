/*
 * Opens a game help web page and drives a floating button and a loading dialog around it. A page
 * opens either in an in-app webview activity, or in an external webview reached through SdkMgr's
 * extend call. openGMPage launches at once when given an http URL; otherwise it asks DataManager
 * for a full URL on a worker thread. If none is ready it records a pending action, shows the
 * dialog and calls the token request, and setGenTokenResponse later stores the token and repeats
 * the open. State is shared through static GmSettings fields, mRefer and the pending-action field,
 * so setTokenRequest must be called before any path can reach doRequest.
 */
package com.netease.unisdk.gmbridge5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx2;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx3;
import com.netease.unisdk.gmbridge5.aidl.IPCBridgeManager;
import com.netease.unisdk.gmbridge5.data.DataManager;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.task.TaskExecutor;
import com.netease.unisdk.gmbridge5.view.FloatWindow;
import com.netease.unisdk.gmbridge5.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmBridge {
	private static final String TAG = "gm_bridge";
	/**
	 * Last visibility asked for through setFloatBtnVisible; sdkOnResume re-shows the button only
	 * while this is true, so a hidden button stays hidden across resume.
	 */
	private boolean mVisible = true;
	private Context mContext;
	private DataManager mDataManager;
	
	private FloatWindow mFloatWindow;
	
	private LoadingDialog mLoadingDialog;
	
	private ITokenRequest mTokenRequest;
	
	/**
	 * Pending-action codes for when the token arrives; 0 means nothing pending, and
	 * gotoGMWebviewActivity sets it back to 0 after a launch.
	 */
	private static final int SHOW_MENUS_AFTER_SETGENTOKENRESPONSE = 1;
	private static final int OPEN_PAGE_AFTER_SETGENTOKENRESPONSE = 2;
	private int mTodoAfterSetGenTokenResponse;
	
	private IPCBridgeManager mIPCManager;
	
	/**
	 * Static, so setWebCloseListener on any instance replaces the listener for every instance.
	 */
	public static IWebCloseListener sWebCloseListener;
	
	public GmBridge(Context context) {
		mContext = context;
		// The shared executor must be initialised before any method below posts work to it;
		// destroy shuts it down.
		TaskExecutor.init(2, 5, 0);
		mDataManager = new DataManager(context);
	}

	public void sdkOnResume() {
		if (mFloatWindow != null && mVisible) {
			mFloatWindow.show();
		}
	}

	public void sdkOnPause() {
		if (mFloatWindow != null) {
			mFloatWindow.hide();
		}
	}

	public void setDebug(boolean isDebug) {
		NgLog.isDebug = isDebug;
	}
	
	public void setTokenRequest(ITokenRequest tokenRequest) {
		mTokenRequest = tokenRequest;
	}

	public void setWebCloseListener(IWebCloseListener webCloseListener) {
		sWebCloseListener = webCloseListener;
	}
	
	/**
	 * 设置角色ID
	 * @param roleId 角色ID
	 */
	public void setRoleId(String roleId) {
		mDataManager.setRoleId(roleId);
	}
	
	/**
	 * Called by the host once the token request answers; storing the response first lets
	 * getWholeUrl build a URL when the open is repeated.
	 */
	public void setGenTokenResponse(String response) {
		hideLoadingDialog();
		mDataManager.setGenTokenResponse(response);
		NgLog.d(TAG, "mTodoAfterSetGenTokenResponse: "+mTodoAfterSetGenTokenResponse);
		if (mTodoAfterSetGenTokenResponse == OPEN_PAGE_AFTER_SETGENTOKENRESPONSE) {
			NgLog.d(TAG, "mTodoAfterSetGenTokenResponse == OPEN_PAGE_AFTER_SETGENTOKENRESPONSE");
			TaskExecutor.runTaskOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					NgLog.d(TAG, "openGMPage from setGenTokenResponse");
					// openGMPage(refer) set this flag on the first attempt and would skip the
					// retry if it stayed true.
					GmSettings.IS_HAS_START_UP = false;
					// The retry goes by the global settings and mRefer, not by the arguments of
					// the call that requested the token.
					if (GmSettings.IS_OPEN_BY_NGWEBVIEW) {
						openGMPage(mRefer, GmSettings.NGWEBVIEW_PARAM);
					} else {
						openGMPage(mRefer);
					}
				}
			});
		} else if (mTodoAfterSetGenTokenResponse == SHOW_MENUS_AFTER_SETGENTOKENRESPONSE) {
			NgLog.d(TAG, "mTodoAfterSetGenTokenResponse == SHOW_MENUS_AFTER_SETGENTOKENRESPONSE");
			//如果是打开的目录
			if (mFloatWindow != null) {
				mFloatWindow.showExpandLayout();
			}
		}
	}

	/*获取token，并回调setGenTokenResponse方法，然后在那里面调用该方法*/
	private String mRefer;
	/**
	 * Casts mContext to Activity for the cutout query, so the bridge must be built with an
	 * Activity. IS_HAS_START_UP lets only one open through until setGenTokenResponse clears it.
	 */
	public void openGMPage(String refer) {
		NgLog.d(TAG, "ntOpenGMPage : "+refer);
		boolean hasCutout = CutoutUtil.hasCutout((Activity)mContext);
		final int cutoutWidth = CutoutUtil.getCutoutWidthHeight((Activity)mContext)[0];
		final int cutoutHeight = CutoutUtil.getCutoutWidthHeight((Activity)mContext)[1];
		NgLog.d(TAG, "hasCutout : "+hasCutout);
		mRefer = refer;
		NgLog.d(TAG, "GmSettings.IS_HAS_START_UP : "+GmSettings.IS_HAS_START_UP);
		
		if (!GmSettings.IS_HAS_START_UP) {
			GmSettings.IS_HAS_START_UP = true;
			// A refer starting with "http" (https too) counts as a finished URL and launches on
			// the calling thread; e.g. "menu1" instead goes through getWholeUrl.
			if (!TextUtils.isEmpty(refer) && refer.startsWith("http")) {
				gotoGMWebviewActivity(refer, hasCutout, cutoutWidth, cutoutHeight);
			} else {
				TaskExecutor.executeTask(new Runnable() {
					
					@Override
					public void run() {
						String url = mDataManager.getWholeUrl(refer);
						// An empty URL means no usable token yet: the open is deferred to
						// setGenTokenResponse instead of failing.
						if (TextUtils.isEmpty(url)) {
							//request token
							mTodoAfterSetGenTokenResponse = OPEN_PAGE_AFTER_SETGENTOKENRESPONSE;
							showLoadingDialog();
							mTokenRequest.doRequest();
						} else {
							TaskExecutor.runTaskOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									gotoGMWebviewActivity(url, hasCutout, cutoutWidth, cutoutHeight);
								}
							});
						}
					}
				});
				
			}
		}
	}
	
	/**
	 * Unlike openGMPage(refer) this overload has no IS_HAS_START_UP guard, so every call opens or
	 * requests a token.
	 */
	public void openGMPage(String refer, final String ngwebviewParam) {
		NgLog.d(TAG, "ntOpenGMPage : "+refer);
		boolean hasCutout = CutoutUtil.hasCutout((Activity)mContext);
		final int cutoutWidth = CutoutUtil.getCutoutWidthHeight((Activity)mContext)[0];
		final int cutoutHeight = CutoutUtil.getCutoutWidthHeight((Activity)mContext)[1];
		NgLog.d(TAG, "hasCutout : "+hasCutout);
		mRefer = refer;
		NgLog.d(TAG, "GmSettings.IS_HAS_START_UP : "+GmSettings.IS_HAS_START_UP);
		if (!TextUtils.isEmpty(refer) && refer.startsWith("http")) {
			gotoNgWebview(refer, ngwebviewParam);
		} else {
			TaskExecutor.executeTask(new Runnable() {

				@Override
				public void run() {
					String url = mDataManager.getWholeUrl(refer);
					if (TextUtils.isEmpty(url)) {
						// request token
						mTodoAfterSetGenTokenResponse = OPEN_PAGE_AFTER_SETGENTOKENRESPONSE;
						showLoadingDialog();
						mTokenRequest.doRequest();
					} else {
						TaskExecutor.runTaskOnUiThread(new Runnable() {

							@Override
							public void run() {
								gotoNgWebview(url, ngwebviewParam);
								// Hidden after the launch because a token wait may have shown the
								// dialog; the direct http branch does not hide it.
								hideLoadingDialog();
							}
						});

					}
				}
			});
		}
	}
	
	/*use to ngwebview*/
	private void gotoNgWebview(String url, String ngwebviewParam) {
		// Keys set unconditionally below override the same keys in ngwebviewParam; the later has()
		// checks only fill keys the caller left out.
		JSONObject ngwebviewJson;
		try {
			if (!TextUtils.isEmpty(ngwebviewParam)) {
				ngwebviewJson = new JSONObject(ngwebviewParam);
			} else {
				ngwebviewJson = new JSONObject();
			}
			ngwebviewJson.put("methodId", "NGWebViewOpenURL");
			ngwebviewJson.put("URLString", url);
			ngwebviewJson.put("navigationBarVisible", "1");
			ngwebviewJson.put("isGmbridge", "1");
			ngwebviewJson.put("isShowProgressBar", GmSettings.GM_SHOW_LOADING);
			ngwebviewJson.put("gmbridgeVersion", GmSettings.VERSION);
			if (I18nManager.getI18nInfo() != null) {
				ngwebviewJson.put("gmbridgeLauangeInfo", I18nManager.getI18nInfo().toJsonStr());
			}
			ngwebviewJson.put("gmbridgeUseragentExtend", GmSettings.USERAGENT_EXTEND);
			ngwebviewJson.put("noSetScreenOrientationSensorWhenPlayVideo", GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO);
			ngwebviewJson.put("permissionTips", GmSettings.UNISDK_PERMISSION_TIPS);
			ngwebviewJson.put("permissionTipsOfRefuse", GmSettings.UNISDK_PERMISSION_TIPS2);
			ngwebviewJson.put("enablePermissionTip", GmSettings.ENABLE_UNISDK_PERMISSION_TIPS);

			if (!ngwebviewJson.has("orientation")) {
				// Orientation 0 means unset, so no key is sent and the receiving webview keeps its
				// own default.
				if (GmSettings.ORIENTATION != 0) {
					ngwebviewJson.put("orientation", GmSettings.ORIENTATION);
				}
			}
			if (!ngwebviewJson.has("isFullScreen")) {
				// Maps CUTOUT_BLACK_BORDER 0 to "2" and any other value to "1"; with the default 1
				// the result is "1".
				ngwebviewJson.put("isFullScreen", GmSettings.CUTOUT_BLACK_BORDER == 0 ? "2" : "1");
			}

			if (!ngwebviewJson.has("blackBorderColor")
					&& !TextUtils.isEmpty(GmSettings.CUTOUT_BLACK_BORDER_COLOR)) {
				ngwebviewJson.put("blackBorderColor", GmSettings.CUTOUT_BLACK_BORDER_COLOR);
			}
			if (!ngwebviewJson.has("backgroundColor")
					&& !TextUtils.isEmpty(GmSettings.WEBVIEW_BACKGROUND_COLOR)) {
				// The ",1" is appended to the configured colour, e.g. "#000000" becomes
				// "#000000,1".
				ngwebviewJson.put("backgroundColor", GmSettings.WEBVIEW_BACKGROUND_COLOR
						+ ",1");
			}
			if (!ngwebviewJson.has("isSingleProcess")) {
				// Inverted mapping: GM_WEBVIEW_SINGLE_PROCESS 0 (the default) sends "1", any
				// non-zero value sends "0".
				ngwebviewJson.put("isSingleProcess",
						GmSettings.GM_WEBVIEW_SINGLE_PROCESS == 0 ? "1" : "0");
			}
			SdkMgr.getInst().ntExtendFunc(ngwebviewJson.toString());
		} catch (JSONException e2) {
			throw new RuntimeException(e2);
		}
	}
	
	private void gotoGMWebviewActivity(String url, boolean hasCutout, int cutoutWidth, int cutoutHeight) {
		Intent intent;
		// The GmSettings comment marks non-zero as a separate process; static fields are not
		// shared across processes, so every setting and the debug flag travel as extras.
		if (GmSettings.GM_WEBVIEW_SINGLE_PROCESS != 0) {
			intent = new Intent(mContext, GMWebviewActivityEx3.class);
			intent.putExtra("ORIENTATION", GmSettings.ORIENTATION);
			intent.putExtra("THEME_TRANSLUCENT", GmSettings.THEME_TRANSLUCENT);
			intent.putExtra("CUTOUT_MODE_SHORT_EDGES", GmSettings.CUTOUT_MODE_SHORT_EDGES);
			intent.putExtra("CUTOUT_MARGIN", GmSettings.CUTOUT_MARGIN);
			intent.putExtra("BLACK_BORDER_COLOR", GmSettings.CUTOUT_BLACK_BORDER_COLOR);
			intent.putExtra("WEBVIEW_BACKGROUND_COLOR", GmSettings.WEBVIEW_BACKGROUND_COLOR);
			intent.putExtra("BLACK_BORDER", GmSettings.CUTOUT_BLACK_BORDER);
			intent.putExtra("ENABLE_UNISDK_PERMISSION_TIPS", GmSettings.ENABLE_UNISDK_PERMISSION_TIPS);
			intent.putExtra("UNISDK_PERMISSION_TIPS", GmSettings.UNISDK_PERMISSION_TIPS);
			intent.putExtra("UNISDK_GM_PERMISSION_RECORD_TIPS", GmSettings.UNISDK_GM_PERMISSION_RECORD_TIPS);
			intent.putExtra("USERAGENT_CHANNEL", GmSettings.USERAGENT_CHANNEL);
			intent.putExtra("USERAGENT_EXTEND", GmSettings.USERAGENT_EXTEND);
			intent.putExtra("USERAGENT_UDID", GmSettings.USERAGENT_UDID);
			intent.putExtra("USERAGENT_JF_GAME_ID", GmSettings.USERAGENT_JF_GAME_ID);
			intent.putExtra("UNISDK_PERMISSION_TIPS2", GmSettings.UNISDK_PERMISSION_TIPS2);
			intent.putExtra("DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN", GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN);
			intent.putExtra("DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO", GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO);
			intent.putExtra("GM_WEBVIEW_SINGLE_PROCESS", GmSettings.GM_WEBVIEW_SINGLE_PROCESS);
			intent.putExtra("NGLOG_ISDEBUG", NgLog.isDebug);
			intent.putExtra("GM_SHOW_LOADING", GmSettings.GM_SHOW_LOADING);
			intent.putExtra("GM_USE_FONTS", GmSettings.GM_USE_FONTS);
			intent.putExtra("CAMERA_PERMISSION", GmSettings.CAMERA_PERMISSION);
			intent.putExtra("WEBVIEW_ORBIT_VERSION", GmSettings.WEBVIEW_ORBIT_VERSION);
			intent.putExtra("IS_HAS_START_UP", GmSettings.IS_HAS_START_UP);
			I18nInfo i18nInfo = I18nManager.getI18nInfo();
			if (i18nInfo != null) {
				intent.putExtra("GM_I18N_INFO", i18nInfo);
			}
			//bind service
			if (mIPCManager != null) {
				mIPCManager.unbindService(mContext);
				mIPCManager = null;
			}
			mIPCManager = new IPCBridgeManager();
			mIPCManager.bindService(mContext);
		} else {
			int targetSdkValue = mContext.getApplicationInfo().targetSdkVersion;
			// Exactly API level 26 with a target SDK of 27 or more gets GMWebviewActivityEx before
			// the translucent-theme choice is considered.
			if (Build.VERSION.SDK_INT == 26 && targetSdkValue >= 27) {
				intent = new Intent(mContext, GMWebviewActivityEx.class);
			} else {
				if (GmSettings.THEME_TRANSLUCENT != 0) {
					intent = new Intent(mContext, GMWebviewActivityEx2.class);
				} else {
					intent = new Intent(mContext, GMWebviewActivity.class);
				}
			}
		}
		intent.putExtra("GM_WEBVIEW_URL", url);
		intent.putExtra("GM_HASCUTOUT", hasCutout);
		intent.putExtra("CUTOUT_WIDTH", cutoutWidth);
		intent.putExtra("CUTOUT_HEIGHT", cutoutHeight);
		// Required to start an activity from a non-activity context; the launch runs in a new
		// task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		hideLoadingDialog();
		// With the action cleared, a later setGenTokenResponse only hides the dialog and stores
		// the response.
		mTodoAfterSetGenTokenResponse = 0;
	}
	
	/**
	 * mVisible is updated at once, but the window is created lazily on the UI thread, anchored
	 * bottom-left.
	 */
	public void setFloatBtnVisible(final boolean visible) {
		mVisible = visible;
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mFloatWindow == null) {
					mFloatWindow = new FloatWindow(mContext, GmBridge.this, Gravity.BOTTOM
							| Gravity.LEFT);
				}
				if (visible) {
					mFloatWindow.show();
				} else {
					mFloatWindow.hide();
				}
			}
		});
	}
	
	/**
	 * Accepts either {"msgs":[{"menu_id":"a"},{"menu_id":"b"}]}, adding "a" and "b", or a single
	 * object whose menu_id is added. Non-object array entries are skipped.
	 */
	public void receiveMessage(String msgs) {
		if (TextUtils.isEmpty(msgs)) {
			return;
		}
		// Forces the button visible so the red marks have a window to show on.
		setFloatBtnVisible(true);

		try {
			JSONObject json = new JSONObject(msgs);
			JSONArray msgsArray = json.optJSONArray("msgs");
			if (msgsArray != null) {
				int length = msgsArray.length();
				for (int i=0; i<length; i++) {
					JSONObject msgJson = msgsArray.optJSONObject(i);
					if (msgJson != null) {
						mDataManager.addRedIds(msgJson.optString("menu_id"));
					}
				}
			} else {
				mDataManager.addRedIds(json.optString("menu_id"));
			}
			TaskExecutor.runTaskOnUiThread(new Runnable() {
				@Override
				public void run() {
					mFloatWindow.showRed(mDataManager.getRedIds());
				}
			});
		} catch (Exception e) {
			// Parse and other errors are only logged, so a bad message never reaches the caller.
			NgLog.e(TAG, "ntReceiveMessage error : " + e.getMessage());
		}
	}

	/**
	 * Finishes the in-process webview if one exists, otherwise asks the separate-process one to
	 * close over IPC; the executor is shut down last, so call this only when the bridge is done.
	 */
	public void destroy() {
		NgLog.d(TAG, "destroy ##");
		hideLoadingDialog();
		Activity activity = GMWebviewActivity.getInstance();
		if (activity != null) {
			activity.finish();
		} else {
			if (mIPCManager != null) {
				mIPCManager.send("destroy");
			}
		}
		TaskExecutor.shutdown();
	}

	public DataManager getDataManager() {
		return mDataManager;
	}

	public FloatWindow getFloatWindow() {
		return mFloatWindow;
	}
	
	/**
	 * Always requests a token; setGenTokenResponse then expands the float window's menu.
	 */
	public void requestMenus() {
		mTodoAfterSetGenTokenResponse = SHOW_MENUS_AFTER_SETGENTOKENRESPONSE;
		showLoadingDialog();
		mTokenRequest.doRequest();
	}
	
	private void showLoadingDialog() {
		// A value of 1 turns off both showing and hiding, so the dialog never appears.
		if (GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN == 1) {
			return;
		}
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mLoadingDialog == null) {
					mLoadingDialog = new LoadingDialog(mContext);
				}
				mLoadingDialog.show();
			}
		});
	}
	
	/**
	 * Checked before posting and again on the UI thread, since a hide already queued may have
	 * cleared the dialog.
	 */
	private void hideLoadingDialog() {
		Log.d(TAG, "hideLoadingDialog...");
		if (GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN == 1) {
			return;
		}
		if (mLoadingDialog != null) {
			TaskExecutor.runTaskOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mLoadingDialog != null) {
						mLoadingDialog.destroy();
						mLoadingDialog = null;
					}
				}
			});
		}
	}

	/**
	 * Loads language data on a worker thread; until it finishes getI18nInfo may be null, and
	 * launches then leave the language info out.
	 */
	public void setLanguage(final String lang) {
		TaskExecutor.executeTask(new Runnable() {
			
			@Override
			public void run() {
				I18nManager.loadData(mContext, lang);
			}
		});
	}

    public IPCBridgeManager getIPCManager() {
        return mIPCManager;
    }
}
