/*
 * Adapts ngplugin to the SDK base: it sets the plugin's text server at startup and forwards an
 * updateConfig extension call, while its login, logout, payment and account methods are empty or
 * return null. init picks a server flag from debug state, the SdkMgr channel name or properties.
 * It passes that flag to PluginManager as a string and as a numeric publish area, then reports
 * success. setDebugMode has to be called before init for its flag to count.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNgplugin extends SdkBase {
	private static final String TAG = "UniSDK Ngplugin";
	public final static String VERSION = "1.6.2";
	private final static String CHANNEL = "channel_ngplugin";
	/**
	 * Property key; a non-empty value overrides any flag init chooses, including the debug flag.
	 */
	private static final String DYNAMIC_TEXT_DOMAIN = "DYNAMIC_TEXT_DOMAIN";	//设置ngplugin文案下载-子渠道：设置后以该子渠道为准，不再按sdk渠道设置

	private boolean debugMode = false;

	public SdkNgplugin(Context context) {
		super(context);
		this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
		this.setFeature("INNER_MODE_NO_PAY", true);
	}

	@Override
	public void setDebugMode(boolean enable) {
		super.setDebugMode(enable);
		this.debugMode = enable;
	}

	public void init(OnFinishInitListener listener) {
		// Debug is on if setDebugMode enabled it or the marker file checked by isDebug exists.
		boolean selfDebugMode = debugMode || isDebug();
		UniSdkUtils.d(TAG, "selfDebugMode: " + selfDebugMode);

		String channel = SdkMgr.getInst().getChannel();
		String dyCh = SdkMgr.getInst().getPropStr(DYNAMIC_TEXT_DOMAIN, "");				//设置服务器-子渠道
		String teCh;	//文本服务器标识
		PluginLogger.setDebug(selfDebugMode);
		if (selfDebugMode) {
			teCh = "10";			//调试模式
		} else if (channel.contains("netease_global")) {
			teCh = "9";				//网易全球服 渠道
		} else if (channel.contains("netease")) {
			teCh = "8";				//网易国服 渠道
		} else {
			//海外渠道：读取 OVERSEA_CHANNEL 配置
			teCh = SdkMgr.getInst().getPropStr("OVERSEA_CHANNEL");
		}
		if (!TextUtils.isEmpty(dyCh)) {
			teCh = dyCh;			//当子渠道 有设置，则以子渠道为准
		}
		PluginManager.setTextServerFlag(myCtx, teCh);   //设置文本服务器
		// A numeric flag such as "9" becomes publish area 9; a non-numeric flag, or a null one
		// when OVERSEA_CHANNEL is unset, lands in the catch and gives -1.
		try {
			int regionCode = Integer.parseInt(teCh);
			PluginManager.setPublishArea(regionCode);
		} catch (Exception e) {
			PluginManager.setPublishArea(-1);
		}

		UniSdkUtils.d(TAG, "set ngplugin server flag: " + teCh);

		// 此处务必回调初始化完成
		int ret = 0;
		// Success (0) is reported unconditionally; listener must be non-null.
		listener.finishInit(ret);
	}

	/**
	 * 扩展接口：methodId 为 updateConfig 时更新配置
	 *
	 * @param jsonStr 含 methodId 的 JSON 字符串
	 */
	@Override
	public void extendFunc(String jsonStr) {
		try {
			//获取参数
			JSONObject jsonObject = new JSONObject(jsonStr);
			String methodId = jsonObject.optString("methodId");
			UniSdkUtils.i(TAG, "extendFunc:" + methodId);
			// Any other methodId is only logged.
			if ("updateConfig".equals(methodId)) {
				PluginManager.updateConfig(jsonObject);
			}
		} catch (JSONException e) {
			UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
		} catch (NullPointerException e) {
			UniSdkUtils.d(TAG, "extendFunc NullPointerException:" + e.getMessage());
		}
	}


	/**
	 * True only when external storage is mounted and the debug_log marker path exists; any
	 * exception yields false.
	 */
	private static boolean isDebug() {
		try {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
						+ ".data" + File.separator + "ntUniSDK" + File.separator + "ngplugin" + File.separator + "debug_log";
				return new File(path).exists();
			}
		} catch (Exception e) {
			// IGNORE
		}
		return false;
	}

	@Override
	public String getSDKVersion() {
		return VERSION;
	}

	//获取uniSDK的对应版本
	protected String getUniSDKVersion() {
		return VERSION;
	}

	public String getLoginUid() {
		return null;
	}

	public String getLoginSession() {
		return null;
	}

	@Override
	public void checkOrder(OrderInfo orderInfo) {
	}

	public void login() {
	}

	public void openManager() {
	}

	public void upLoadUserInfo() {
	}

	public void logout() {
	}

	/**
	 * A fixed name, unrelated to the SdkMgr channel read in init.
	 */
	@Override
	public String getChannel() {
		return CHANNEL;
	}
}
