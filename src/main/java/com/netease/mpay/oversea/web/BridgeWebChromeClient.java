/*
 * Injects a JavaScript bridge into a WebView and receives the page's calls back through JavaScript
 * alerts. When load progress first reaches a threshold, onProgressChanged reads the bridge script
 * asset, fills in the SDK config and adds token functions only for whitelisted URLs. onJsAlert
 * passes each alert message to InjectedBridgeApi.dispatch, together with whether the URL matches
 * the whitelist regex built in the constructor. ProgressGate is the only state kept between
 * progress callbacks. checkBridgeVersion reads the same asset's version line on its own.
 */
package com.netease.mpay.oversea.web;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BridgeWebChromeClient extends WebChromeClient {
	private ProgressGate progressGate = new ProgressGate();

	// Reports once each time progress reaches the threshold; resets when it drops below.
	private class ProgressGate {
		/**
		 * Inject at full load on API 19 and up, but at 25 percent on older devices.
		 */
		final int threshold = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 100 : 25;
		boolean reported = false;

		/**
		 * Returns true only when progress rises to the threshold. With a threshold of 100, the
		 * sequence 30, 100, 100 reports once. A later drop to 10 and a rise back to 100 reports
		 * again.
		 */
		boolean shouldReport(int progress) {
			if (progress >= threshold) {
				if (reported) {
					return false;
				}
				reported = true;
				return true;
			} else {
				reported = false;
				return false;
			}
		}
	}

	private InjectedJsInterface jsListener;
	private AssetManager assetManager;
	private InjectedBridgeApi bridgeApi;

	/**
	 * Null when the list is null or empty, so that no URL counts as whitelisted.
	 */
	private String whitelistPattern;

	protected BridgeWebChromeClient(Activity activity, AssetManager assetManager, Config config, ArrayList<String> jsWhiteList, InjectedJsInterface jsListener) {
		this.assetManager = assetManager;

		bridgeApi = new InjectedBridgeApi(activity, config, jsListener);
		this.jsListener = jsListener;
		if(jsWhiteList == null || jsWhiteList.isEmpty()){
			whitelistPattern = null;
		}else{
			StringBuilder builder = new StringBuilder();
			// The protocol requirements match
			builder.append("(http|https):\\/\\/");
			// whitelist
			builder.append("(");
			int i=0;
			for (String allow: jsWhiteList) {
				builder.append(allow);
				// A separator goes between entries, never after the last one.
				if(i < jsWhiteList.size()-1){
					builder.append("|");
				}
				i++;
			}
			builder.append("){1}([:/?#].*)?");
			whitelistPattern = builder.toString();
			DebugLog.log("regex:"+whitelistPattern);
		}
	}

	/**
	 * Returns true only when the last line containing version_code holds the code 2.2.0, because
	 * each such line overwrites the earlier result. A read or JSON error stops reading and returns
	 * the result so far.
	 */
	protected static boolean checkBridgeVersion(AssetManager assetManager) {
		boolean versionMatch = false;
		InputStream inputStream = null;
		try {
			inputStream = assetManager.open("netease_mpay_webview_js/netease_mpay_oversea__bridge.data");
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.contains("version_code")) {
					JSONObject obj = new JSONObject(line.trim());
					String code = obj.optString("version_code");
					versionMatch = !TextUtils.isEmpty(code) && TextUtils.equals(code, "2.2.0");
				}
			}

		} catch (Exception e) {
			DebugLog.logError(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return versionMatch;
	}

	@Override
	public void onCloseWindow(WebView window) {
		DebugLog.log("onCloseWindow:");
		jsListener.closeWindow();
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		String url = view.getUrl();
		DebugLog.log("onCreateWindow:" + url);
		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		DebugLog.log("onJsAlert : \nurl:" + url + "\nmessage :" + message);
		// The whitelist check uses the alert's own URL argument and recompiles the pattern on each
		// call.
		boolean whitelistEnable = !TextUtils.isEmpty(whitelistPattern) && !TextUtils.isEmpty(url) && Pattern.compile(whitelistPattern).matcher(url).matches();
		// When dispatch handles the message, the alert is confirmed and consumed. Otherwise it is
		// cancelled.
		if (bridgeApi.dispatch(message, whitelistEnable)) {
			result.confirm();
			return true;
		} else {
			result.cancel();
			return false;
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (view == null) {
			return;
		}

		// The listener gets every progress value, including ones the gate holds back.
		this.jsListener.onProgress(newProgress);
		if (progressGate.shouldReport(newProgress)) {
			// Loading the JS bridge
			String currentUrl = view.getUrl();
			// Here the check uses the view's current URL, because this callback has no URL
			// argument.
			boolean whitelistEnable = !TextUtils.isEmpty(whitelistPattern) && !TextUtils.isEmpty(currentUrl) && Pattern.compile(whitelistPattern).matcher(currentUrl).matches();
			StringBuilder jsSb = new StringBuilder();
			InputStream inputStream = null;
			try {
				inputStream = assetManager.open("netease_mpay_webview_js/netease_mpay_oversea__bridge.data");
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				String line = null;
				while ((line = reader.readLine()) != null) {
					if (line.contains("sdk_config_template")) {
						// Puts the config string from bridgeApi in place of the placeholder in the
						// script line.
						line = line.replace("sdk_config_template", bridgeApi.getSdkConfig());
						jsSb.append(line);
					} else if (line.contains("//getSDKToken")) {
						// For pages that are not whitelisted, the marker line is dropped and no
						// token functions are added.
						if (!whitelistEnable) {
							continue;
						}
						jsSb.append("NMOJSBridgeCommon.prototype.getSDKTokenCallback = null;\n" +
								"        \n" +
								"        NMOJSBridgeCommon.prototype.setSdkToken = function (token) {\n" +
								"            NMOJSBridgeCommon.prototype.getSDKTokenCallback.success(token);\n" +
								"        };\n" +
								"        \n" +
								"        NMOJSBridgeCommon.prototype.getSDKToken = function (callback) {\n" +
								"            NMOJSBridgeCommon.prototype.getSDKTokenCallback = callback;\n" +
								"            alert(JSON.stringify({\n" +
								"                        \"method\": \"getSDKToken\"\n" +
								"                    }));\n" +
								"        };\n" );
						// Skips the trailing newline, since the inserted block already ends with
						// one.
						continue;
					} else {
						jsSb.append(line);
					}

					jsSb.append("\n");
				}

			} catch (Exception e) {
				DebugLog.logError(e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}


			// evaluateJavascript exists from API 19. Older versions run the script through a
			// javascript: URL instead.
			if (Build.VERSION.SDK_INT >= 19) {
				view.evaluateJavascript(jsSb.toString(), null);
				DebugLog.log(view.getUrl() + "\nload javascript:" + jsSb.toString());
			} else {
				view.loadUrl("javascript:" + jsSb.toString());
				DebugLog.log(view.getUrl() + "\nload javascript:" + jsSb.toString());
			}
		}
		super.onProgressChanged(view, newProgress);
	}


}
