/*
 * Holds caller-supplied channel, app id, device id, language and host settings in static Consts
 * fields, then starts QR scan handling and pay confirmation using that shared state. The
 * constructor and setters write global fields, so whichever instance wrote last decides what every
 * later call uses. handlerQrCode validates its inputs and registers the callback and options with
 * ScannerCallbacksManager to get ids. It then packs the user data as JSON and passes everything to
 * ScannerHandler. confirmPay reads the pending QR UUID and confirm URL from Consts, posts the pay
 * status through QrScanConfirmTask, and clears those fields once no retry is needed.
 */
package com.netease.mpay.oversea.scan;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.auth.SDKContext;
import com.netease.mpay.oversea.scan.server.ServerApiCallback;
import com.netease.mpay.oversea.scan.server.modules.ApiError;
import com.netease.mpay.oversea.scan.server.modules.response.StringResponse;
import com.netease.mpay.oversea.scan.tasks.QrScanConfirmTask;
import com.netease.mpay.oversea.scan.tasks.handlers.ScannerHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CodeScannerApi {

	private Activity mActivity;

	public CodeScannerApi(Activity parent, String loginChannel, String appChannel, String appId, String UDID, MpayConfig.GameLanguage language){
		mActivity = parent;
		Consts.LOGIN_CHANNEL = loginChannel;
		Consts.APP_CHANNEL = appChannel;
		Consts.APP_ID = appId;
		Consts.UDID = UDID;
		// The device UDID is fetched from UDIDLib only when the caller passed a null or empty
		// value and the activity is still usable.
		if (mActivity != null && !mActivity.isFinishing() && TextUtils.isEmpty(Consts.UDID)) {
			Consts.UDID = UDIDLib.getUDID(mActivity);
		}
		if (language != null) {
			Consts.language = language;
		}

	}

	/**
	 * 语言设置，可以在任何时间点进行设定
	 * @param language 语言
	 * @return 是否有效
	 */
	public boolean setLanguage(MpayConfig.GameLanguage language) {
		if (language == null)
			return false;
		Consts.language = language;
		return true;
	}

	/**
	 * 自定义SERVER HOST
	 * @param apiUrl 扫码服务接口的url
	 * @return 是否有效
	 */
	public boolean setHost(String apiUrl) {
		if (TextUtils.isEmpty(apiUrl))
			return false;

		Consts.API_PREFIX = apiUrl;
		return true;
	}

	/**
	 * 设置SCAN API HOST
	 * @param useRegion true--> AR_DEFAULT_HOST，false--> PRODUCTION_DEFAULT_HOST
	 * @return 是否有效
	 */
	public boolean setHostRegion(boolean useRegion) {
		// This replaces any URL set earlier through setHost, and the reverse is also true.
		Consts.API_PREFIX = useRegion ? Consts.AR_DEFAULT_HOST : Consts.PRODUCTION_DEFAULT_HOST;
		return true;
	}

	/**
	 * Runs the full overload with null options and debug off, so no action is sent.
	 */
	public void handlerQrCode(String qrCode,String gameUserId,String session,Map<String,String> extraData, ScannerCallback callback) throws Exception {
		handlerQrCode(qrCode, gameUserId, session, extraData, callback, null, false);
	}

	/**
	 * 扫码处理方法
	 * @param qrCodeValue 二维码Url
	 * @param gameUserId 应用的玩家ID
	 * @param session 分配给玩家的session
	 * @param extraData 应用自定义参数
	 * @param callback 扫码结果回调接口
	 * @throws Exception
	 */
	public void handlerQrCode(String qrCodeValue, String gameUserId, String session, Map<String, String> extraData,
							  ScannerCallback callback, ScannerOptions options, boolean isDebug) throws Exception {
		if (mActivity == null || mActivity.isFinishing()) {
			throw new Exception("Error!!! The activity is null or is finishing!");
		}
		if (callback == null) {
			throw new Exception("Error!!! The ScannerCallback is null!");
		}
		if (gameUserId == null) {
			throw new Exception("Error!!! The uid is null");
		}
		if (session == null) {
			throw new Exception("Error!!! The session is null");
		}
		if (extraData == null) {
			extraData = new HashMap<>();
		}
		// Only integer ids reach ScannerHandler, and options is enqueued even when it is null.
		int callbackId = ScannerCallbacksManager.getInstance().enqueue(callback);
		// The caller's map is changed in place, and any user_id or session keys it already had are
		// overwritten.
		extraData.put("user_id", gameUserId);
		extraData.put("session", session);
		String gameUserData = new JSONObject(extraData).toString();
		// Debug mode sends Consts.GAME_AUTH as the action; otherwise the action is null.
		String action = isDebug ? Consts.GAME_AUTH : null;
		ScannerHandler.open(mActivity, qrCodeValue, action, callbackId, ScannerCallbacksManager.getInstance().enqueue(options), gameUserData);
	}

	/**
	 * 二维码支付回调通知
	 * @param payStatus
	 * @param gameUserData 应用自定义参数
	 * @param callback
	 * @throws Exception
	 */
	public void confirmPay(PayStatus payStatus, Map<String, String> gameUserData, final PayConfirmCallback callback) throws Exception {
		if (mActivity == null || mActivity.isFinishing()) {
			throw new Exception("Error!!! The activity is null or is finishing!");
		}
		if (callback == null) {
			throw new Exception("Error!!! The ScannerCallback is null!");
		}
		if (payStatus == null) {
			throw new Exception("Error!!! The payStatus is null");
		}
		// If either pending value is empty, the callback fails at once and no request is sent.
		if (TextUtils.isEmpty(Consts.QRCODE_UUID) || TextUtils.isEmpty(Consts.CONFIRM_PAY_URL)) {
			callback.onFailure();
			return;
		}

		if (gameUserData == null) {
			gameUserData = new HashMap<>();
		}
		// The status is sent as the enum position, so the first PayStatus constant sends "0", and
		// reordering the constants changes what the server receives.
		gameUserData.put("status", String.valueOf(payStatus.ordinal()));
		JSONObject jsonObject = new JSONObject(gameUserData);
		QrScanConfirmTask qrScanConfirmTask = new QrScanConfirmTask(mActivity,
				Consts.QRCODE_UUID,
				Consts.CONFIRM_PAY_URL,
				jsonObject.toString(), new ServerApiCallback<StringResponse>() {
			@Override
			public void onSuccess(StringResponse stringResponse) {
				Consts.QRCODE_UUID = null;
				Consts.CONFIRM_PAY_URL = null;
				callback.onSuccess();
			}

			@Override
			public void onFailure(int errorCode, ApiError error) {
				// Errors that ErrCode marks as not retryable are reported to the caller as success
				// and clear the pending state. Retryable errors keep that state so confirmPay can
				// be called again.
				if (!ErrCode.isNeedRetry(errorCode)) {
					Consts.QRCODE_UUID = null;
					Consts.CONFIRM_PAY_URL = null;
					callback.onSuccess();
				} else {
					callback.onFailure();
				}
			}
		});
		qrScanConfirmTask.execute();
	}

	/**
	 * Passes the right-to-left flag on to SDKContext, which holds it for the whole SDK.
	 */
	public void setRLTLayout(boolean isRTLLayout) {
		SDKContext.getInstance().setForceRTL(isRTLLayout);
	}
}
