/*
 * Connects the unified game SDK base (SdkBase) to the MpayOverseaApi account library. init reads
 * props into a GameConfig, creates the api instance, and wires up client logging and a trace
 * monitor. Login, bind, unbind, user-center and extendFunc requests go to the api together with
 * one of four shared callback objects. Those callbacks write the result into SdkBase props (UIN,
 * SESSION, bound types, minor status) and then report through loginDone or logoutDone. checkConfig
 * re-syncs language, RTL and publish area from props before user-facing calls. Payment, sharing,
 * ranks and friend queries go to sibling channel instances in sdkInstMap or loginSdkInstMap when
 * those are packaged.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.clientlog.ClientLogHandle;
import com.netease.mpay.oversea.Callback;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.CheckAutoLoginCallback;
import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.MpayBindCallback;
import com.netease.mpay.oversea.MpayFeedbackResult;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.OnCPTCallback;
import com.netease.mpay.oversea.OnLVUCallback;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.PaymentRequest;
import com.netease.mpay.oversea.RefreshCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.UnBindCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.trackers.Monitor;
import com.netease.mpay.oversea.widget.OnSpanClickListener;
import com.netease.ntunisdk.base.JfGas;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.QueryRankInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.clientlog.ClientLog;
import com.netease.ntunisdk.modules.deviceinfo.DeviceUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every user-facing entry point needs mSdkInstance, which exists only after init has run. State is
 * spread over fields declared throughout the class, including the publish-area fields near
 * checkConfig and the api and config fields near the end.
 */
public class SdkNeteaseGlobal extends SdkBase {

	/**
	 * Works in two ways: as an extendFunc methodId, and as a boolean field inside setLanguage and
	 * updateConfig JSON. Both paths OR the new value with the current config, so once the button
	 * is hidden no later request shows it again.
	 */
	public static final String 	HIDE_LOGIN_CLOSE_BUTTON 				= 	"hideLoginCloseButton";
	/**
	 * Used the same way as HIDE_LOGIN_CLOSE_BUTTON, for the close button of the register-birthday
	 * dialog. The setLanguage branch ORs it with the old config; the dedicated methodId branch
	 * always sets it to true.
	 */
	public static final String 	HIDE_REGISTER_BIRTHDAY_CLOSE_BUTTON 	= 	"hideRegisterBirthdayCloseButton";
	public static final String 	AUTO_LINK_ACCOUNT						= "AUTO_LINK_ACCOUNT";

	/**
	 * Prop holding the user's region ISO code. Login start, logout and login failure set it to "".
	 * Successful login or dialog results fill it from User.region, and registerBirthday can
	 * overwrite it.
	 */
	public static final String 	MINOR_ISO_CODE                       = "MINOR_ISO_CODE";
	/**
	 * Int prop shared with the api. login, logout and onUserLogout write 102. Every reader
	 * defaults to 300. registerBirthday opens its dialog only when the value is 300 or 301.
	 */
	private static final String MINOR_STATUS                         = "MINOR_STATUS";
	/**
	 * These names are the strings getUniAuthTypeName returns and getMpayLoginType accepts, so a
	 * name read back from bound types can be passed straight into bind or forbid-channel calls.
	 */
	private static final String 	NT_AUTH_NAME_PASSPORT 	= 	"ospassport";
	private static final String 	NT_AUTH_NAME_DISCORD 	= 	"discord";
	private static final String 	NT_AUTH_NAME_TIKTOK 	= 	"tiktok";
	private static final String 	NT_AUTH_NAME_EMAIL 		= 	"email";
	private static final String 	NT_AUTH_NAME_HYDRA_EMAIL 	= 	"hydra_email";
	private static final String 	NT_AUTH_NAME_HUAWEI = 	"huawei";
	private static final String 	NT_AUTH_NAME_NAVER 	= 	"naver";
	private static final String 	NT_AUTH_NAME_APPLE 		= 	"apple";
	private static final String NT_AUTH_NAME_PN         = "pn";

	private static final String NT_AUTH_NAME_ENYI_PASSPORT ="enyi_passport";
	private static final String NT_AUTH_NAME_LY_PASSPORT = "ly_passport";

	/**
	 * Each value equals what getUniAuthType returns for the same name; for example library type 24
	 * ("discord") becomes 37. That switch uses literals, so editing a constant here does not
	 * change the mapping.
	 */
	private static final int 		AUTH_PASSPORT 	= 	38;
	private static final int 		AUTH_DISCORD 	= 	37;
	private static final int 		AUTH_TIKTOK 	= 	34;
	private static final int 		AUTH_EMAIL 		= 	35;
	private static final int 		AUTH_HYDRA_EMAIL 	= 	32;
	private static final int 		AUTH_NAVER 	= 	 31;
	private static final int 		AUTH_HUAWEI = 	 33;
	private static final int 		AUTH_APPLE 		= 	27;
	private static final int 		AUTH_PN     = 42;
	private static final int 		AUTH_ENYI_PASSPORT = 40;
	private static final int 		AUTH_LY_PASSPORT= 41;
	private static final String TAG = "UniSDK netease_global";
	/**
	 * FACEBOOK_SDK is only a key into loginSdkInstMap. getMpayLoginType matches the literal
	 * "facebook" instead, so the two strings are not interchangeable.
	 */
	private static final String FACEBOOK_SDK= "facebook_sdk";
	private static final String TWITTER 	= "twitter";
	private static final String DMM 		= "dmm";
	private static final String STEAM 		= "steam";
	private static final String AMAZON 		= "amazon";
	private static final String LINE 		= "line";
	private static final String LINEGAME 	= "linegame";
	private static final String KAKAO 		= "kakao";

	private static final String GOOGLE 		= "google";
	private static final String PSN 		= "psn";
	private static final String WECHAT 		= "wechat";
	private static final String VK 			= "vk";

	/**
	 * Keys into sdkInstMap that checkOrder tries when it looks for a packaged payment channel.
	 */
	private static final String GOOGLE_PLAY = "google_play";
	private static final String MYCARD = "mycard";

	/**
	 * Default AUTH_CHANNEL when getMpayLoginType gets an empty name; it maps to library type 1.
	 */
	private static final String NT_AUTH_NAME_TW_GUEST ="guest";

	/**
	 * Returned by getChannel. Also used as the DRPF "source" and inside child-protect client-log
	 * names.
	 */
	private static final String CHANNEL 				= "netease_global";
	private static final String VER 				= "3.9.0";
	/**
	 * checkOrder walks this array in order when the order's own channel is not packaged, and the
	 * first packaged entry wins. For example, with only mycard and google_play packaged, orders go
	 * to mycard.
	 */
	private static final String[] PAY_CHANNELS_ORDER = {AMAZON, MYCARD, GOOGLE_PLAY};
	/**
	 * Client-log endpoint used when the JF_CLIENT_LOG_URL prop is empty.
	 */
	private static final String OVERSEA_CLIENT_LOG_URL = "https://applog.matrix.easebar.com";
	/**
	 * init reads this prop with default 0, but the extendFunc "enableRequestSdcardPermission"
	 * branch reads it with default 1.
	 */
	private static final String ENABLE_REQUEST_SDCARD_PERMISSION = "ENABLE_REQUEST_SDCARD_PERMISSION";

	/**
	 * Last language code that getLanguage accepted. It is compared ignoring case to decide whether
	 * currentGameLanguage must be rebuilt.
	 */
	private String currentLanguageCode=null;
	/**
	 * mBoundTypes and mBoundTypeNames are parallel arrays indexed the same way. setLoginType and
	 * processCurrentUser rebuild them, and they are null until the first login. hasAuthTypeName
	 * treats null as "nothing bound".
	 */
	private int[] mBoundTypes = null;
	/**
	 * Unified auth code (the output of getUniAuthType) of the current login. It starts at 0, and
	 * no code in this class sets it back to 0.
	 */
	private int mLoginType = 0;
	private String[] mBoundTypeNames = null;
	private String mLoginTypeName = "unlogin";

	/**
	 * LINE game account id. Empty or "0" means none, and getJfPaylMap adds the sub_channel entry
	 * only for other values.
	 */
	private String lineGameMid  = "";

	private static final String MODE_HAS_LVU_DIALOG = "FEATURE_HAS_LVU_DIALOG";

	/**
	 * Read once in init, both for GameConfig and for enableDebugMode, so setDebugMode only has
	 * effect if it is called before init.
	 */
	private boolean debugMode = false;
	/**
	 * Cached result of getLanguage. The checkConfig call inside init fills it before any
	 * GameConfig is built, and extendFunc passes it into rebuilt configs.
	 */
	GameLanguage currentGameLanguage;
	private String jfGameId = "";
	/**
	 * True only when the WRITE_EXTERNAL_STORAGE prop is exactly "1". In that case it overrides
	 * ENABLE_REQUEST_SDCARD_PERMISSION during init.
	 */
	private boolean  isNeedWriteExternalStorage = false;

	/**
	 * Only stores the context through SdkBase. The api instance is created later in init.
	 */
	public SdkNeteaseGlobal(Context appctx) {
		super(appctx);
	}

	/**
	 * The order of steps matters. Hosts are updated before any GameConfig exists. The publish area
	 * is read before checkConfig, so its first comparison sees no change. The GameConfig needs the
	 * language that checkConfig computes. The api instance needs the GameConfig. finishInit(0)
	 * runs last and synchronously, and any exception thrown on the way reaches the caller without
	 * it.
	 */
	@Override
	public void init(OnFinishInitListener listener) {

		UniSdkUtils.i(TAG, "try netease init current thread:" + Thread.currentThread().getId());

		// Feature flags tell SdkBase callers which optional calls this channel supports.
		setFeature("FEATURE_HAS_GUEST", true);
		setFeature("FEATURE_HAS_GUEST_BIND", true);
		setFeature("FEATURE_HAS_SHARE", true);
		setFeature("FEATURE_NEED_UNITED_LOGIN", true);
		setFeature("FEATURE_HAS_QUERYSKUDETAILS",true);
		setFeature("FEATURE_HAS_ACHIEVEMENT", true);
		setFeature("FEATURE_HAS_MANAGER",true);
		setFeature("FEATURE_HAS_SWITCH_ACCOUNT",true);
		setFeature("FEATURE_HAS_LOGOUT",true);
		setFeature("FEATURE_HAS_FRIEND",true);	
		setFeature("FEATURE_HAS_RANK",true);
		setFeature(MODE_HAS_LVU_DIALOG,true);
		setFeature("MODE_HAS_MCOUNT_CLIENT_LOG_INITED", true);

		configMpayHosts();

		jfGameId = getPropStr("JF_GAMEID");

		String appid = getPropStr("APPID");
		String domain = getPropStr("DOMAIN");

		String jsWriteExternalStorage = getPropStr("WRITE_EXTERNAL_STORAGE");
		UniSdkUtils.i(TAG, "writeExternalStorage: " + jsWriteExternalStorage);

		// Becomes 1 when the PlayGamesSdk class can be loaded at runtime, and 0 otherwise.
		setPropInt("GOOGLE_PGS_V2_ENABLE", isGoogleGamesV2Available() ? 1 : 0);

		// 域名
		boolean customeUrl = ! TextUtils.isEmpty(domain) &&
				(domain.startsWith("http://") || domain.startsWith("https://"));

		// Debug turns on if setDebugMode(true) came first, or if a marker file is present in the
		// app-specific external files directory.
		boolean debug = debugMode || new File(myCtx.getExternalFilesDir(null), "netease_global_debug_on").exists();
		isNeedWriteExternalStorage = jsWriteExternalStorage != null && jsWriteExternalStorage.equals("1");

		// readOriginPublishArea writes MIDDLE_EAST_PUBLISH so that it agrees with publishArea. The
		// checkConfig call that follows therefore keeps a manifest area such as 2 instead of
		// forcing it to 1.
		readOriginPublishArea();
		// Here checkConfig mainly fills currentGameLanguage, because the api instance that it also
		// touches is created further down.
		checkConfig();

		if ( !customeUrl) {
			UniSdkUtils.i(TAG, "invalid domain: " + domain + ", use default,publishArea:"+publishArea);
			mGameConfig = GameConfig.genDefaultConfig(appid, getAppChannel(), currentGameLanguage, debug).setPublishArea(publishArea);
			mGameConfig.setJfGameId(jfGameId);
		} else {
			// 使用自定义域名
			UniSdkUtils.i(TAG, "use custom domain: " + domain);
			mGameConfig = new GameConfig(appid, getAppChannel(), domain, currentGameLanguage, debug);
			mGameConfig.setJfGameId(jfGameId);
		}

		UniSdkUtils.i(TAG, "jsGameId: " + mGameConfig.jfGameId);
		initClientLog();

		// The context given to the constructor must be an Activity. The api gets SdkBase's device
		// id, not the override below that returns the logged-in DEVICE_ID prop.
		mSdkInstance = new MpayOverseaApi((Activity) this.myCtx, super.getDeviceId(), mGameConfig);
		// Trace events from the api arrive at MonitorCallback, which copies them into the client
		// log and DRPF.
		mSdkInstance.addTraceCallback(mMonitorCallback);

		mSdkInstance.initMCountTracker();

		// 设置屏幕方向
		int scrOrientation = getPropInt("SCR_ORIENTATION", -1);
		// Maps SCR_ORIENTATION values 1 to 6 onto Activity orientations. -1 (absent) and unknown
		// values such as 7 leave the api's orientation unchanged.
		if (scrOrientation != -1) {
			UniSdkUtils.i(TAG, "SCR_ORIENTATION: " + scrOrientation);
			int orientation = -1;
			if (scrOrientation == 5) { // sensor landscape
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			} else if (scrOrientation == 6) { // sensor portrait
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			} else if (scrOrientation == 1) { // 竖屏
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else if (scrOrientation == 2) { // 横屏
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else if (scrOrientation == 3) { // reverse landscape
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			} else if (scrOrientation == 4) { // sensor
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			}
			if (orientation != -1) {
				mSdkInstance.setOrientation(orientation);
			}
		}

		UniSdkUtils.i(TAG, "openDebug=" + debug);
		mSdkInstance.enableDebugMode(debug);

		// When WRITE_EXTERNAL_STORAGE is "1" that setting wins. Otherwise
		// ENABLE_REQUEST_SDCARD_PERMISSION decides, and only a value of 1 enables the request.
		if (isNeedWriteExternalStorage) {
			mSdkInstance.enableRequestSdcardPermission(isNeedWriteExternalStorage);
		} else {
			int needWriteExternalStorage = getPropInt(ENABLE_REQUEST_SDCARD_PERMISSION, 0);
			mSdkInstance.enableRequestSdcardPermission(needWriteExternalStorage == 1);
		}

		// line地区
		String region = myCtx.getResources().getConfiguration().locale.getCountry();
		// Country of the current locale, for example "JP". getJfQueryOrderlMap later sends it as
		// "region".
		SdkMgr.getInst().setPropStr("line_region",region);

		// support static ui resources
		String skinType = getPropStr("SKIN_TYPE");
		if (!TextUtils.isEmpty(skinType)) {
			mSdkInstance.setSkinPath(skinType);
		}

		// Logged only once every step above has finished without throwing.
		saveClientLog("func", "init", "step", "onInitDone");

		if (listener != null) {
			listener.finishInit(0);
		}

	}


	/**
	 * When the MIDDLE_EAST_PUBLISH prop is 1, the area is forced to 3. Otherwise the area comes
	 * from manifest meta-data (0 if missing), and the prop is written back as 1 only when that
	 * area is 3. Example: meta-data 3 with prop 0 gives area 3 and sets the prop to 1.
	 */
	private void readOriginPublishArea(){
		isMiddleEastPublish = SdkMgr.getInst().getPropInt("MIDDLE_EAST_PUBLISH",0) == 1;
		if(!isMiddleEastPublish){
			publishArea = getPublishArea(myCtx);
			isMiddleEastPublish = publishArea == 3 ? true : false;
			SdkMgr.getInst().setPropInt("MIDDLE_EAST_PUBLISH", isMiddleEastPublish ? 1 : 0);
		}else {
			publishArea = 3;
		}
		UniSdkUtils.i(TAG, "publishArea:" + publishArea+",isMiddleEastPublish:"+isMiddleEastPublish);
	}


	/**
	 * Registers the handle that ClientLogAgent uses to read props, transaction ids and common
	 * fields, then sets the upload endpoint. isBaseNCLSupported is checked once here, so later
	 * changes in the base do not switch between the shared and the local transaction id.
	 */
	private void initClientLog() {

		final boolean isBaseNCLSupported = isSupportNewClientLog();

		ClientLogAgent.getInst().init(new ClientLogHandle() {
			// Local transaction id. It is used only when the base lacks the newer ClientLog, and
			// stays "" until startUniTransaction runs.
			private String mUniTransactionId = "";

			@Override
			public boolean isEnabled() {
				// Logging stays on unless UNISDK_LOG_STATUS is explicitly 0; an absent prop counts
				// as 1.
				return SdkMgr.getInst().getPropInt("UNISDK_LOG_STATUS", 1) != 0;
			}

			@Override
			public String getPropStr(String key, String defValue) {
				return SdkMgr.getInst().getPropStr(key, defValue);
			}

			@Override
			public String getTransId() {
				return UniSdkUtils.getTransid(myCtx);
			}

			@Override
			public String getUniTransactionId() {
				// The same id source is used here as in startUniTransaction, so the id a caller
				// reads back is the one that was started.
				if (isBaseNCLSupported) {
					return ClientLog.getInst().getUniTransactionId();
				}
				return mUniTransactionId;
			}

			@Override
			public void startUniTransaction() {
				if (isBaseNCLSupported) {
					ClientLog.getInst().startUniTransaction(myCtx);
				} else {
					mUniTransactionId = genUniTransactionId();
					UniSdkUtils.d(TAG, "startUniTransaction: " + mUniTransactionId);
				}
			}

			/**
			 * 生成交易唯一标示
			 */
			private String genUniTransactionId() {

				// Format is UDID, epoch millis and a nine-digit zero-padded random number joined
				// by underscores. For example, random 42 gives a last part of "000000042".
				return String.format("%s_%s_%s", DeviceUtils.getDeviceUDID(myCtx,
						SdkMgr.getInst().hasFeature("NO_ANDROIDID"), SdkMgr.getInst()
								.hasFeature("ENABLE_FAKE_ABOUT_ID")),
						System.currentTimeMillis(),
						String.format(Locale.US, "%09d", new Random().nextInt(1000000000)));
			}

			@Override
			public JSONObject wrapClientLogInfo(String originRawInfo) {

				// Never returns null: bad or empty input becomes an empty object, and the common
				// fields are added to it.
				JSONObject jsonInfo = buildCustomCLInfo(originRawInfo);
				appendCommonCLInfo(jsonInfo);

				try {
					// When DISABLE_UPLOAD_LOCAL_IP is 1, IP values are stripped after the common
					// fields are added. Any error there is swallowed so the log entry is still
					// returned.
					int disableUploadLocalIp = SdkMgr.getInst().getPropInt("DISABLE_UPLOAD_LOCAL_IP", 0);

					if (disableUploadLocalIp == 1) {
						UniSdkUtils.traverseJSONObject2removeIP(jsonInfo);
					}
				} catch (Exception e) {
					// do nothing!
				}

				return jsonInfo;
			}

			private JSONObject buildCustomCLInfo(String originRawInfo) {

				// Parse errors are printed and replaced by an empty object, so a malformed string
				// loses its own fields but still produces a log.
				JSONObject jsonInfo = null;
				if (!TextUtils.isEmpty(originRawInfo)) {
					try {
						jsonInfo = new JSONObject(originRawInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (jsonInfo == null) {
					jsonInfo = new JSONObject();
				}
				return jsonInfo;
			}

			private void appendCommonCLInfo(JSONObject jsonInfo) {
				try {
					// res_code defaults to 200 only if the caller did not set it. Every field
					// below overwrites any value with the same name in the raw info.
					if (!jsonInfo.has("res_code")) {
						jsonInfo.put("res_code", 200);
					}
					jsonInfo.put("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID"));
					jsonInfo.put("uid", SdkMgr.getInst().getPropStr("UIN"));
					jsonInfo.put("aid", SdkMgr.getInst().getPropStr("USERINFO_AID"));
					jsonInfo.put("roleid", SdkMgr.getInst().getPropStr("USERINFO_UID"));
					jsonInfo.put("hostid", SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));
					jsonInfo.put("transid", UniSdkUtils.getTransid(myCtx));
					jsonInfo.put("packagename", UniSdkUtils.getAppPackageName(myCtx));
					jsonInfo.put("channel", SdkMgr.getInst().getChannel());
					jsonInfo.put("app_channel", SdkMgr.getInst().getAppChannel());
					jsonInfo.put("platform", SdkMgr.getInst().getPlatform());
					jsonInfo.put("version", SdkMgr.getInst().getSDKVersion(SdkMgr.getInst().getChannel()));
					jsonInfo.put("uni_version", getUniSDKVersion());
					jsonInfo.put("base_version", SdkMgr.getBaseVersion());
					jsonInfo.put("UDID", SdkMgr.getInst().getUdid());
					jsonInfo.put("unisdk_deviceid", UniSdkUtils.getUnisdkDeviceId(myCtx));
					// logtime 日志时间格式 yyyy-MM-dd HH:mm:ss
					String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
					// logtime and timestamp hold the same string in device local time. Locale.US
					// keeps the digits ASCII.
					jsonInfo.put("logtime", nowTime);
					jsonInfo.put("timestamp", nowTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		String jrfUrl = SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL");
		String finalClientLogUrl;
		// A configured URL is cut to its scheme and authority, so any path or query in the prop is
		// dropped.
		if (! TextUtils.isEmpty(jrfUrl)) {
			finalClientLogUrl = getTopLevelDomain(jrfUrl);
		} else {
			finalClientLogUrl = OVERSEA_CLIENT_LOG_URL; // oversea default
		}
		ClientLogAgent.getInst().setClientLogUrl(finalClientLogUrl);

	}

	/**
	 * Rebuilds only scheme and authority from the parsed Uri; host and port survive, and path,
	 * query and fragment are discarded.
	 */
	public static String getTopLevelDomain(String url) {
		Uri myUri = Uri.parse(url);
		return myUri.getScheme() + "://" + myUri.getAuthority();
	}

	/**
	 * The CHANNEL_ANALYSIS_HOST prop goes to a static GameConfig method, so it must run before
	 * GameConfig instances are created in init.
	 */
	private void configMpayHosts() {
		String chaHost = getPropStr("CHANNEL_ANALYSIS_HOST");
		UniSdkUtils.d(TAG, String.format("Enter updateMpayHosts : %s", chaHost));
		GameConfig.updateMpayHosts(chaHost);
	}

	/**
	 * Asks SdkBase to load WRITE_EXTERNAL_STORAGE from config JSON into props, where init reads
	 * it.
	 */
	@Override
	protected void doSepcialConfigVal(JSONObject obj) {
		doConfigVal(obj, "WRITE_EXTERNAL_STORAGE");
	}

	/**
	 * A null user is ignored, so no loginDone fires. The order is: setLoginType (bound arrays and
	 * props), the LINE id lookup, session props, then loginDone(13). That code separates bind and
	 * dialog results from the 0 of a normal login.
	 */
	private void didBind(User user) {
		if(user==null)return;
		final String tag = "onBindSuccess,";
		String log1 = "boundTypes="+Arrays.toString(user.boundTypes);
		UniSdkUtils.i(TAG, tag + log1);
		setLoginType(user);
		getLineGameUid();
		setPropStr("UIN", user.uid);
		setPropStr("SESSION", user.token);
		setPropStr("DEVICE_ID", user.deviceId);
		setPropInt("LOGIN_STAT", 1);

		setPropInt(MINOR_STATUS, user.minorStatus);
		SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, user.region);

		saveClientLog("func", "MpayLoginCallback.onDialogFinish", "step", "loginDone", "unisdk_code", "13", "raw_code", "onDialogFinish", "raw_msg",
				log1);
		loginDone(13);
	}

	/**
	 * Synchronized because language state is shared between callbacks and extendFunc. An empty
	 * code becomes "EN" and is written back to the prop. The result is cached while the code stays
	 * the same ignoring case. Codes outside the list below, for example "IT", give EN.
	 */
	private GameLanguage getLanguage() {
		synchronized (this){
			String code = getPropStr(GAME_LANGUAGE_CODE);
			if(TextUtils.isEmpty(code)){
				setPropStr(GAME_LANGUAGE_CODE,"EN");//没有取到语言code就默认为EN
				code="EN";
			}

			// Rebuilds when the code changed or nothing is cached yet. Otherwise it returns the
			// cached value and clears isGameLanguageChanged, which checkConfig reads right after.
			if(!code.equalsIgnoreCase(currentLanguageCode)||currentGameLanguage==null){
				currentLanguageCode=code;
			}else {
				isGameLanguageChanged=false;
				return currentGameLanguage;
			}

			GameLanguage language = GameLanguage.EN;
			// Two codes share each Chinese variant: ZH_HANS and ZH_CN give ZH_CN, while ZH_HANT
			// and ZH_HK give ZH_HK.
			if(GAME_LANGUAGE_ZH_HANS.equals(code)||GAME_LANGUAGE_ZH_CN.equals(code)){
				language = GameLanguage.ZH_CN;
			}else if(GAME_LANGUAGE_ZH_HANT.equals(code)||GAME_LANGUAGE_ZH_HK.equals(code)){
				language = GameLanguage.ZH_HK;
			}else if(GAME_LANGUAGE_ZH_TW.equals(code)){
				language = GameLanguage.ZH_TW;
			} else if(GAME_LANGUAGE_EN.equals(code)){
				language = GameLanguage.EN;
			}else if(GAME_LANGUAGE_PT.equals(code)){
				language = GameLanguage.PT;
			}else if(GAME_LANGUAGE_RU.equals(code)){
				language = GameLanguage.RU;
			}else if(GAME_LANGUAGE_DE.equals(code)){
				language = GameLanguage.DE;
			}else if(GAME_LANGUAGE_ES.equals(code)){
				language = GameLanguage.ES;
			}else if(GAME_LANGUAGE_FR.equals(code)){
				language = GameLanguage.FR;
			}else if(GAME_LANGUAGE_HI.equals(code)){
				language = GameLanguage.HI;
			}else if(GAME_LANGUAGE_IN.equals(code)){
				language = GameLanguage.IN;
			}else if(GAME_LANGUAGE_JA.equals(code)){
				language = GameLanguage.JA;
			}else if(GAME_LANGUAGE_KO.equals(code)){
				language = GameLanguage.KO;
			}else if(GAME_LANGUAGE_TH.equals(code)){
				language = GameLanguage.TH;
			}else if(GAME_LANGUAGE_VI.equals(code)){
				language = GameLanguage.VI;
			}else if(GAME_LANGUAGE_TR.equals(code)){
				language = GameLanguage.TR;
			}else if(GAME_LANGUAGE_AR.equals(code)){
				language = GameLanguage.AR;
			}

			currentGameLanguage=language;
			// checkConfig reads this flag to decide whether to switch RTL layout on or off.
			isGameLanguageChanged = true;
			UniSdkUtils.i(TAG, "currentLanguage:" + language.getLanguage());
			return language;

		}
	}

	/**
	 * Results arrive through mLoginCallback, just like a login. Failures, including a call made
	 * before init, are only logged here.
	 */
	@Override
	public void switchAccount() {
		UniSdkUtils.i(TAG, "switchAccount");
		try {
			mSdkInstance.presentAccountSwitch(mLoginCallback);
			saveClientLog("func", "switchAccount", "step", "switchAccount_start");
		} catch (Exception e) {
			UniSdkUtils.w(TAG, e.getMessage());
		}
	}

	@Override
	public void setDebugMode(boolean isDebug) {
		UniSdkUtils.i(TAG, "setDebugMode to " + isDebug);
		// Affects the next init only.
		debugMode = isDebug;
	}

	/**
	 * Returns "not_login" before init and while logged out; otherwise the SESSION token stored by
	 * the login callbacks.
	 */
	@Override
	public String getLoginSession() {
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return "not_login";
		}
		if (this.hasLogin()) {
			return getPropStr("SESSION");
		} else {
			return "not_login";
		}
	}

	/**
	 * Returns "" before init or while logged out; otherwise the UIN that the login and bind
	 * callbacks store.
	 */
	@Override
	public String getLoginUid() {
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return "";
		}
		if (this.hasLogin()) {
			return getPropStr("UIN");
		} else {
			return "";
		}
	}

	/**
	 * Returns the DEVICE_ID that login stored from User.deviceId, not SdkBase's device id, and ""
	 * while logged out.
	 */
	@Override
	public String getDeviceId() {
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return "";
		}
		if (this.hasLogin()) {
			return getPropStr("DEVICE_ID");
		} else {
			return "";
		}
	}

	public String getChannel() {
		return CHANNEL;
	}

	@Override
	public String getSDKVersion() {
		return VER;
	}

	/*
	 * lineGameMid
	 */
	@Override
	public Map<String, String> getJfPaylMap(OrderInfo payInfo) {
		// Queries the api for the LINE game account on each call and caches it in lineGameMid. It
		// adds sub_channel=line only when the id is neither empty nor "0"; otherwise the map stays
		// empty.
		Map<String, String> outMap = new HashMap<String, String>();
		lineGameMid = this.mSdkInstance.getLineGameAccount();

		if ( ! (TextUtils.isEmpty(lineGameMid) || lineGameMid.equals("0"))) {
			outMap.put("sub_channel", LINE);
			UniSdkUtils.d(TAG, "getJfPaylMap mid: " + lineGameMid);
		} else {
			UniSdkUtils.d(TAG, "getJfPaylMap mid: 0");
		}
		return outMap;
	}

	@Override
	public Map<String, String> getJfQueryOrderlMap(OrderInfo orderInfo) {
		Map<String, String> outMap = new HashMap<String, String>();
		// Region comes from the line_region prop set in init. mid is sent as the api returns it,
		// even when empty.
		outMap.put("region", SdkMgr.getInst().getPropStr("line_region"));

		lineGameMid = this.mSdkInstance.getLineGameAccount();

		UniSdkUtils.d(TAG, "getJfQueryOrderlMap mid: " + lineGameMid);

		outMap.put("mid", lineGameMid);
		return outMap;
	}

	/**
	 * Public pass-through to SdkBase's DRPF.
	 */
	public int DRPF(String rawInfo) {
		return super.DRPF(rawInfo);
	}

	/**
	 * Routing order: the order's own channel if packaged, then the first packaged entry of
	 * PAY_CHANNELS_ORDER, then the api payment wall. Example: order channel "steam" with only
	 * google_play packaged is rewritten to google_play and handed to that instance.
	 */
	@Override
	public void checkOrder(final OrderInfo orderInfo) {
		UniSdkUtils.i(TAG, "checkOrder: " + OrderInfo.obj2Json(orderInfo));

		String channel = orderInfo.getOrderChannel();
		if (sdkInstMap.containsKey(channel)) {
			UniSdkUtils.i(TAG, channel + " checkOrder");
			orderInfo.setOrderChannel(channel);
			sdkInstMap.get(channel).checkOrder(orderInfo);
		} else {
			for (String payChannel : PAY_CHANNELS_ORDER) {
				if (sdkInstMap.containsKey(payChannel)) {
					UniSdkUtils.i(TAG, payChannel + " checkOrder");
					orderInfo.setOrderChannel(payChannel);
					sdkInstMap.get(payChannel).checkOrder(orderInfo);
					return;
				}
			}
			// Without an api instance nothing is sent, and checkOrderDone is never called for this
			// order.
			if (mSdkInstance != null) {
				UniSdkUtils.i(TAG, CHANNEL + " payment-wall");
				PaymentRequest.Builder builder = new PaymentRequest.Builder();
				builder.setCurrency(orderInfo.getOrderCurrency());
				builder.setGoodsCount(orderInfo.getCount());
				builder.setGoodsID(orderInfo.getProductId());
				builder.setGoodsName(orderInfo.getProductName());
				builder.setOrderID(orderInfo.getOrderId());
				// Price sent is the total, unit current price times count; for example a price of
				// 5 with count 3 sends 15.
				builder.setPrice(orderInfo.getProductCurrentPrice() * orderInfo.getCount());
				builder.setOrderInfo(OrderInfo.obj2Json(orderInfo));
				// The USE_BOACOMPRA_PAYMENT feature selects pay method 6. Otherwise the builder's
				// default method applies.
				if(hasFeature("USE_BOACOMPRA_PAYMENT")){
					builder.setPayMethod(6);
				}
				try {
					mSdkInstance.pay(builder.build(), new PaymentCallback() {
						@Override
						public void onPaymentFinish(int code) {
							UniSdkUtils.i(TAG, "onPaymentFinish: " + code);
							// Result mapping: 2000 gives order status 2, 2002 gives 11, and any
							// other code gives 3 with the raw code as the reason. For example,
							// 2005 becomes status 3 with reason "2005".
							switch (code) {
								case 2000:
									orderInfo.setOrderStatus(2);
									break;
								case 2002:
									orderInfo.setOrderStatus(11);
									break;
								default:
									orderInfo.setOrderStatus(3);
									orderInfo.setOrderErrReason("" + code);
									break;
							}
							saveClientLog("func", "PaymentCallback.onPaymentFinish", "step", "checkOrderDone", "unisdk_code", ""+orderInfo.getOrderStatus(), "raw_code", ""+code);
							checkOrderDone(orderInfo);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void login() {

		UniSdkUtils.i(TAG, "login");

		// Minor state is cleared before the init check, so even a call made too early resets it.
		setPropInt(MINOR_STATUS, 102);
		SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, "");

		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return;
		}

		try {
			JSONObject protocolConfig = new JSONObject();
			protocolConfig.put("methodId", "updateProtocolConfig");
			// Asks SdkMgr to refresh protocol config before the login UI appears. Any failure is
			// ignored so login still goes ahead.
			SdkMgr.getInst().ntExtendFunc(protocolConfig.toString());
		}catch (Exception e){

		}

		// Pulls the latest language and publish area into the api before any login UI opens.
		checkConfig();

		try {
			// AUTO_LINK_ACCOUNT defaults to 1, and here only exactly 1 enables it. openManager
			// treats any non-zero value as enabled, so 2 means off here and on there.
			boolean autoLink = (getPropInt("AUTO_LINK_ACCOUNT", 1) == 1);
			UniSdkUtils.i(TAG, "AUTO_LINK_ACCOUNT:" + autoLink);
			mSdkInstance.setAcceptLinkAccount(autoLink);
			// LOGIN_TYPE: 0 manual, 1 auto-login when the library allows it, 2 AUTH_CHANNEL login,
			// 3 migrate-code login, 4 new guest. Other values start nothing but still write
			// login_start.
			int authType = getPropInt("LOGIN_TYPE", 0);
			switch (authType) {
			case 1: // 自动登录
				// Asynchronous. If the library says no, onFailure(-1) runs, which takes the
				// default branch of LoginCallback.onFailure and reports loginDone(10).
				mSdkInstance.shouldAutoLogin(new CheckAutoLoginCallback() {
					@Override
					public void shouldAutoLogin(boolean b) {
						UniSdkUtils.i(TAG, "shouldAutoLogin: " + b);
						if (b) {
							try {
								mSdkInstance.autoLogin(mLoginCallback);
							} catch (Exception e) {
								e.printStackTrace();
								// An autoLogin exception becomes error 1005, which also maps to
								// loginDone(10).
								mLoginCallback.onFailure(1005, e.getMessage(), 102);
							}
						} else {
							mLoginCallback.onFailure(-1, "shouldAutoLogin=false", 102);
						}
					}
				});
				break;

			case 2: // 非游客登录
				String authName = "";
				// The empty name makes getMpayLoginType use the AUTH_CHANNEL prop, which defaults
				// to guest (type 1).
				int libLoginType = getMpayLoginType(authName);
				// Google and LINE game logins need their SDKs packaged. When one is missing only a
				// warning is logged, and no callback or loginDone follows.
				if (is3rdLibValid(libLoginType)) {
					mSdkInstance.channelLogin(libLoginType, mLoginCallback);
				} else {
					UniSdkUtils.w(TAG, "library not support this channel login type");
				}
				break;
			case 3: // 兑换码登录
				mSdkInstance.migrateCodeLogin(mLoginCallback);
				break;

			case 4: // 游客登录
				mSdkInstance.loginNewGuest(mLoginCallback);
				break;

			case 0: // 手动登录
				mSdkInstance.login(mLoginCallback);
				break;
			}

			saveClientLog("func", "login", "step", "login_start", "loginType", "" + authType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * BIND_TYPE 0 opens the bind center with mCenterCallback, whose failures are ignored. Any
	 * other value binds the AUTH_CHANNEL account directly through mBindCallback, which reports
	 * success through didBind as loginDone(13).
	 */
	@Override
	public void guestBind() {

		UniSdkUtils.i(TAG, "bind guest");
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return;
		}
		int bindType = getPropInt("BIND_TYPE", 0);

		try {
			if (bindType == 0) {
				mSdkInstance.openBindCenter(mCenterCallback);
			} else {
				String authName = "";
				int libBindType = getMpayLoginType(authName);
				if (is3rdLibValid(libBindType)) {
					mSdkInstance.bind(libBindType, mBindCallback);
				} else {
					UniSdkUtils.w(TAG, "library not support this channel bind type");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The channel comes from the AUTH_CHANNEL prop. A successful unbind also goes through didBind,
	 * so the game receives loginDone(13) with the reduced bound types.
	 */
	private void unBind() {

		UniSdkUtils.i(TAG, "unBind");
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return;
		}
		int libBindType = getMpayLoginType("");
		try {
			mSdkInstance.unBind(libBindType, mUnbindCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checks unified names from the last login, bind or refresh, using a case-sensitive match. For
	 * example, "google" is true when library type 3 was among the bound types.
	 */
	@Override
	public boolean isBinded(String channel) {
		return hasAuthTypeName(channel);
	}

	/**
	 * True when the packaged Facebook or Twitter SDK reports the platform, and false when neither
	 * is packaged.
	 */
	@Override
	public boolean hasPlatform(String channel) {
		boolean isFbSupport  = false,isTwSupport = false;
		if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
			isFbSupport = loginSdkInstMap.get(FACEBOOK_SDK).hasPlatform(channel);
		}
		if(loginSdkInstMap.containsKey(TWITTER)){
			isTwSupport = isFbSupport || loginSdkInstMap.get(TWITTER).hasPlatform(channel);
		}

		return isFbSupport||isTwSupport;
	}

	/**
	 * Pushes minor status (default 300) into the api before the center opens. Results come through
	 * mCenterCallback: a login success there also sets GLOBAL_SWITCH_ACCOUNT=1, and failures
	 * produce nothing.
	 */
	@Override
	public void openManager() {
		UniSdkUtils.i(TAG, "user center");
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return;
		}


		checkConfig();

		try {
			boolean autoLink = (getPropInt("AUTO_LINK_ACCOUNT", 1) != 0);
			UniSdkUtils.i(TAG, "AUTO_LINK_ACCOUNT:" + autoLink);
			mSdkInstance.setAcceptLinkAccount(autoLink);
			int minorStatus = SdkMgr.getInst().getPropInt(MINOR_STATUS, 300);
			mSdkInstance.updateMinorStatus(minorStatus);
			mSdkInstance.openUserCenter(mCenterCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Written even when opening threw, since the exception is caught above.
		saveClientLog("func", "openManager", "step", "open_manager_start");

	}


	/**
	 * isMiddleEastPublish mirrors the MIDDLE_EAST_PUBLISH prop, and publishArea is 3 when it is
	 * set. Each checkConfig call rewrites isPublishAreaChanged. extendFunc reads it to pick the
	 * default host for the new area instead of the current config's host.
	 */
	private boolean isMiddleEastPublish =false;
	private int publishArea = 1;
	private boolean isPublishAreaChanged = false;

	/**
	 * Runs at init, login, openManager and at the start of every string extendFunc. Example: the
	 * prop flips from 0 to 1, so the area becomes 3, the flag turns true and the config is pushed.
	 * Flipping back gives area 1, not the original manifest value. Every error, including a
	 * missing api instance, is swallowed.
	 */
	private void checkConfig(){
		boolean isNowMiddleEasy = (SdkMgr.getInst().getPropInt("MIDDLE_EAST_PUBLISH",0)) == 1;
		if(isNowMiddleEasy!=isMiddleEastPublish){
			isPublishAreaChanged=true;
			isMiddleEastPublish = isNowMiddleEasy;
			publishArea = isMiddleEastPublish?3:1;
		}else {
			isPublishAreaChanged = false;
		}
		UniSdkUtils.i(TAG, "publishArea:" + publishArea + ",isMiddleEastPublish:" + isMiddleEastPublish + ",isPublishAreaChanged:" + isPublishAreaChanged);

		try {
			// The old language is kept so that leaving Arabic can be detected after getLanguage
			// replaces the cache.
			GameLanguage oldGameLanguage = currentGameLanguage;
			GameLanguage gameLanguage = getLanguage();
			// The cached font path (null until a font is set, "" for the system font) is applied
			// on every call, so a language rebuilt by getLanguage gets the same font.
			gameLanguage.setFontPath(mCachedFontPath);
			mSdkInstance.setLanguage(gameLanguage);
			// Acts only when the language changed. Switching to AR turns RTL on and sets
			// ENABLE_RTL to 1. Leaving AR resets the layout. Any non-AR change sets ENABLE_RTL to
			// 0.
			if(isGameLanguageChanged){
				if(GameLanguage.AR==gameLanguage) {
					mSdkInstance.changeGameLanguage((Activity) myCtx);
					SdkMgr.getInst().setPropInt("ENABLE_RTL", 1);
				}else {
					if(GameLanguage.AR ==oldGameLanguage){
						mSdkInstance.resetGameLanguage((Activity) myCtx);
					}
					SdkMgr.getInst().setPropInt("ENABLE_RTL", 0);
				}
			}
			// The publish area is pushed only on a change, so repeated calls do not rebuild the
			// api config.
			if(isPublishAreaChanged) {
				mGameConfig.setPublishArea(publishArea);
				mSdkInstance.updateConfig(mGameConfig);
			}
		}catch (Throwable throwable){

		}

	}

	/**
	 * Reapplies RTL when the window regains focus, for Arabic or when enableRTL forced it.
	 */
	@Override
	public void handleOnWindowFocusChanged(boolean hasFocus) {
		super.handleOnWindowFocusChanged(hasFocus);
		if(hasFocus&&((GameLanguage.AR == currentGameLanguage)||isForceRTL)){
			mSdkInstance.changeGameLanguage((Activity) myCtx);
		}
	}

	/**
	 * Set only by the extendFunc "enableRTL" branch. It keeps RTL active on focus changes even for
	 * non-Arabic languages.
	 */
	private boolean isForceRTL = false;
	/**
	 * Called at the start of login, logout and bind results. It resets the layout unless the
	 * current language is AR, and getLanguage may rebuild the cache here if the prop changed.
	 */
	private void resetGameLanguage(){
		try {
			GameLanguage gameLanguage = getLanguage();
			if (GameLanguage.AR != gameLanguage){
				mSdkInstance.resetGameLanguage((Activity) myCtx);
			}
		}catch (Throwable throwable){

		}
	}

	/**
	 * Logs out locally and reports logoutDone(0) right away, without waiting for an api callback.
	 */
	@Override
	public void logout() {

		UniSdkUtils.i(TAG, "logout");
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return;
		}
		mSdkInstance.logout();
		setPropInt(MINOR_STATUS, 102);
		SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, "");
		resetCommonProp();
		logoutDone(0);
		saveClientLog("func", "logout", "step", "logoutDone");
	}

	/**
	 * Each role field comes from a USERINFO_* or region prop. The uid is getLoginUid, which is ""
	 * while logged out.
	 */
	@Override
	public void upLoadUserInfo() {

		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK not init.");
			return;
		}

		UniSdkUtils.i(TAG, "call upLoadUserInfo...");
		Map<String, String> roleInfo = new HashMap<String, String>();
		roleInfo.put("role_id", getPropStr("USERINFO_UID"));
		roleInfo.put("nickname", getPropStr("USERINFO_NAME"));
		roleInfo.put("grade", getPropStr("USERINFO_GRADE"));
		roleInfo.put("host_id", getPropStr("USERINFO_HOSTID"));
		roleInfo.put("host_name", getPropStr("USERINFO_HOSTNAME"));
		roleInfo.put("type_id", getPropStr("USERINFO_ROLE_TYPE_ID"));
		roleInfo.put("type_name", getPropStr("USERINFO_ROLE_TYPE_NAME"));
		roleInfo.put("menpai_id", getPropStr("USERINFO_MENPAI_ID"));
		roleInfo.put("menpai_name", getPropStr("USERINFO_MENPAI_NAME"));
		roleInfo.put("capability", getPropStr("USERINFO_CAPABILITY"));
		roleInfo.put("vip", getPropStr("USERINFO_VIP"));
		roleInfo.put("gang_id", getPropStr("USERINFO_GANG_ID"));
		roleInfo.put("gang_name", getPropStr("USERINFO_ORG"));
		roleInfo.put("region_id", getPropStr("region_id"));
		roleInfo.put("region_name", getPropStr("region_name"));

		// The api receives its own copy of the map, so the logging line below reads the same
		// values.
		mSdkInstance.syncRoleInfo(getLoginUid(), new HashMap<String, String>(roleInfo));
		UniSdkUtils.i(TAG, "upLoadUserInfo roleInfo:" + roleInfo);
		
		saveClientLog("func", "upLoadUserInfo", "step", "uploadUserInfo_start");
	}

	/**
	 * Unified code set by setLoginType; 0 until the first successful login or bind.
	 */
	@Override
	public int getAuthType() {
		return mLoginType;
	}

	@Override
	public String getAuthTypeName() {
		return mLoginTypeName;
	}

	@Override
	public String getUniSDKVersion() {
		return getSDKVersion();
	}

	/**
	 * Only handles "updateActivity", and only when the first extra argument is an Activity. Other
	 * methodIds and bad JSON are ignored.
	 */
	@Override
	public void extendFunc(String info, Object... params) {
		UniSdkUtils.i(TAG, "extendFunc: " + info);

		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "sdk not init successfully");
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(info);
			String methodId = jsonObject.optString("methodId");
			if ("updateActivity".equalsIgnoreCase(methodId)) {
				if ((params != null) && (params.length >= 1) && (params[0] instanceof Activity)) {
					UniSdkUtils.i(TAG, "updateActivity:" + params[0]);
					mSdkInstance.updateActivity((Activity) params[0]);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Continuation for internal callers. On success it replaces the extendFuncCall reply; on
	 * failure getThirdPartyCredentials still replies through extendFuncCall.
	 */
	public interface UniThirdPartyCredentialsCallback{
		void callback(String uid, String result);
	}

	/**
	 * checkConfig runs before dispatch so every branch sees the current language and publish area.
	 * Most branches answer by adding fields to the request JSON and passing it to extendFuncCall.
	 * Some only start flows whose results reach mLoginCallback. Invalid JSON, or an exception in a
	 * branch, ends silently with no reply.
	 */
	@Override
	public void extendFunc(final String info) {
		UniSdkUtils.i(TAG, "extendFunc: " + info);

		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "sdk not init successfully");
			return;
		}

		try {
			final JSONObject jsonObject = new JSONObject(info);
			final String methodId = jsonObject.optString("methodId");
			checkConfig();
			// Font path rules: an absent path means "system" and clears the cache. A value
			// containing "/" or starting with "assets" is kept as given. A bare file name such as
			// "a.ttf" becomes "assets/a.ttf". An explicitly empty path keeps any cached font.
			if ("setLanguage".equalsIgnoreCase(methodId)||"setFontPath".equalsIgnoreCase(methodId)) {
				String fontPath = jsonObject.optString("path", "system");
				if (!TextUtils.isEmpty(fontPath)) {
					if (fontPath.equalsIgnoreCase("system")) {
						mCachedFontPath = "";
					} else if (fontPath.contains("/") || fontPath.startsWith("assets")) {
						mCachedFontPath = fontPath;
					} else {
						mCachedFontPath = "assets/" + fontPath;
					}
					UniSdkUtils.e(TAG, "fontPath:" + mCachedFontPath);
					currentGameLanguage.setFontPath(mCachedFontPath);
				} else if(!TextUtils.isEmpty(mCachedFontPath)){
					currentGameLanguage.setFontPath(mCachedFontPath);
				}
				// Each field defaults to the current config. The host defaults to the new area's
				// default domain when checkConfig has just seen the publish area change.
				String gameId = jsonObject.optString("gameId", mGameConfig.gameId);
				String host = jsonObject.optString("host", isPublishAreaChanged?GameConfig.getDefaultDomain(publishArea):mGameConfig.host);
				String appChannel = jsonObject.optString("appChannel", mGameConfig.appChannel);
				boolean debug = jsonObject.optBoolean("debug", mGameConfig.debug);
				// Both close-button flags are ORed with the old config, so a request cannot show a
				// hidden button again.
				boolean hiddenCloseBtn = jsonObject.optBoolean(HIDE_LOGIN_CLOSE_BUTTON, false)
						|| mGameConfig.isHiddenCloseBtn();
				boolean hideBirthdayCloseBtn = jsonObject.optBoolean(HIDE_REGISTER_BIRTHDAY_CLOSE_BUTTON, false)
						|| mGameConfig.isHiddenRegisterBirthdayCloseBtn();
				String jfGameid = getPropStr("JF_GAMEID");
				Set<Integer> channels = mGameConfig.forbidChannels;
				// A new GameConfig replaces the old one. Only forbidChannels, the JF game id and
				// the two close-button flags are copied onto it from outside its constructor.
				mGameConfig = new GameConfig(gameId, appChannel, host, currentGameLanguage, debug);
				mGameConfig.forbidChannels = channels;
				mGameConfig.setJfGameId(jfGameid);
				mGameConfig.setHiddenCloseBtn(hiddenCloseBtn);
				mGameConfig.setHiddenRegisterBirthdayCloseBtn(hideBirthdayCloseBtn);
				UniSdkUtils.i(TAG, "hidden_close_button: " + String.valueOf(hiddenCloseBtn));
				UniSdkUtils.i(TAG, HIDE_REGISTER_BIRTHDAY_CLOSE_BUTTON + ": " + String.valueOf(hideBirthdayCloseBtn));
				mSdkInstance.setLanguage( currentGameLanguage);
				mSdkInstance.updateConfig(mGameConfig);
			}else if ("enableRequestSdcardPermission".equalsIgnoreCase(methodId)) {
				// Here an absent prop defaults to enabled (1), unlike init's default of 0.
				int needWriteExternalStorage = getPropInt(ENABLE_REQUEST_SDCARD_PERMISSION, 1);
				mSdkInstance.enableRequestSdcardPermission(needWriteExternalStorage == 1);
			} else if ("enableRTL".equalsIgnoreCase(methodId)) {
				// Force flag, prop and api layout are set together. The flag also drives
				// handleOnWindowFocusChanged.
				isForceRTL = jsonObject.optBoolean("enabled", false);
				SdkMgr.getInst().setPropInt("ENABLE_RTL", isForceRTL ? 1 : 0);
				mSdkInstance.setRLTLayout(isForceRTL);
				mSdkInstance.changeGameLanguage((Activity) myCtx);
			} else if ("setSpwd".equalsIgnoreCase(methodId)) {
				mSdkInstance.setSecondPwd(mLoginCallback);
			} else if ("updateUserProfile".equalsIgnoreCase(methodId)) {
				mSdkInstance.updateAgeInfo(mLoginCallback);
			} else if ("generateMigrateCode".equalsIgnoreCase(methodId)) {
				// Each callback only logs, so the game gets no extendFuncCall reply for this
				// method.
				mSdkInstance.generateMigrateCode(new MpayLoginCallback() {
					@Override
					public void onFinish(String info) {
						UniSdkUtils.i(TAG, "generateMigrateCode-onFinish: " + info);
					}

					@Override
					public void onLoginSuccess(User user) {
						UniSdkUtils.i(TAG, "generateMigrateCode-onLoginSuccess: " + user);
					}

					@Override
					public void onFailure(int code, String msg, int minorStatus) {
						UniSdkUtils.e(TAG, "generateMigrateCode-onFailure: " + code + "/" + msg);
					}

					@Override
					public void onUserLogout() {
						UniSdkUtils.i(TAG, "generateMigrateCode-onUserLogout");
					}

					@Override
					public void onDialogFinish(User user) {
						UniSdkUtils.i(TAG, "generateMigrateCode-onDialogFinish: " + user);
					}
				});
			} else if ("getThirdPartyCredentials".equalsIgnoreCase(methodId)) {
				// A null continuation sends the result back through extendFuncCall on the request
				// JSON.
				getThirdPartyCredentials(jsonObject, null);
			} else if ("isThirdPartyAuthValid".equalsIgnoreCase(methodId)) {
				isThirdPartyAuthValid(jsonObject);
			} else if ("guestBind".equals(methodId)) {
				this.guestBind();
			} else if ("guestLogin".equals(methodId)) {
				// With CLEAR_GUEST_WHEN_LOGOUT=1 a fresh guest is created. Otherwise library type
				// 1, the guest type in getMpayLoginType, logs into the existing guest.
				boolean enableClearGuest = getPropInt("CLEAR_GUEST_WHEN_LOGOUT", 0) == 1;
				if (enableClearGuest) {
					mSdkInstance.loginNewGuest(mLoginCallback);
				} else {
					mSdkInstance.channelLogin(1, mLoginCallback);
				}
			} else if ("unBind".equals(methodId) || "guestUnbind".equals(methodId)) {
				this.unBind();
			} else if ("shouldAutoLogin".equals(methodId)) {
				// Asynchronous. It echoes the request with a boolean "result".
				mSdkInstance.shouldAutoLogin(new CheckAutoLoginCallback() {
					@Override
					public void shouldAutoLogin(boolean b) {
						UniSdkUtils.i(TAG, "shouldAutoLogin: " + b);
						try {
							jsonObject.putOpt("result", b);
							extendFuncCall(jsonObject.toString());
						} catch (Exception e) {
							//ignore
						}
					}
				});
			} else if ("getLastLoginType".equals(methodId)) {
				// Library type becomes the unified name; for example 3 gives "google" and unknown
				// types give "unlogin". The reply is sent at once, before the client log is
				// written.
				int loginType = mSdkInstance.getLastLoginType();
				String loginTypeName = getUniAuthTypeName(loginType);
				jsonObject.putOpt("result", loginTypeName);
				extendFuncCall(jsonObject.toString());
				JSONObject jRawInfo = new JSONObject();
				jRawInfo.put("lastTypeValue", loginType);
				jRawInfo.put("lastTypeName", loginTypeName);
				saveClientLog("func", "getLastLoginType", "step", "getLastLoginTypeDone", "rawInfo", jRawInfo.toString());
			}  else if ("openFeedback".equals(methodId)) {
				// Replies with result true or false and no other detail.
				mSdkInstance.openFeedback(new FeedbackCallback() {
					@Override
					public void onSuccess() {
						UniSdkUtils.i(TAG, "onSuccess");
						try {
							jsonObject.putOpt("result", true);
							extendFuncCall(jsonObject.toString());
						} catch (Exception e) {
							//ignore
						}
					}

					@Override
					public void onFailure() {
						UniSdkUtils.e(TAG, "onFailure");
						try {
							jsonObject.putOpt("result", false);
							extendFuncCall(jsonObject.toString());
						} catch (Exception e) {
							//ignore
						}
					}
				});
			} else if ("uploadEmail".equals(methodId)) {
				// The upload blocks, so it runs in an AsyncTask. The reply is sent from
				// onPostExecute.
				new UploadEmailTask(this).execute(jsonObject);
			} else if ("loginNewGuest".equals(methodId)) {
				mSdkInstance.loginNewGuest(mLoginCallback);
			} else if ("setSkin".equals(methodId)) {
				// "default";
				String path = jsonObject.optString("path", getPropStr("SKIN_TYPE"));
				UniSdkUtils.i(TAG, "set skin: " + path);
				if (!TextUtils.isEmpty(path)) {
					mSdkInstance.setSkinPath(path);
				}
			} else if ("enablePermissionRetry".equals(methodId)) {
				boolean shouldRetry = jsonObject.optBoolean("shouldRetry");
				mSdkInstance.enablePermissionRetry(shouldRetry);
			} else if ("enableSaveImageData".equals(methodId)) {
				boolean enable = jsonObject.optBoolean("enable");
				mSdkInstance.enableSaveImageData(enable);
			} else if ("getCurrentUser".equals(methodId)) {
				// Synchronous read. processCurrentUser replies with result false when no user is
				// cached.
				User user = mSdkInstance.getCurrentUser();
				processCurrentUser(user, jsonObject);
			} else if ("presentUserCenter".equals(methodId)) {
				// This branch and the next behave the same. An empty key opens the full user
				// center through openManager.
				String key = jsonObject.optString("key");
				presentUserCenter(key);
			}  else if ("presentUserCenterDynamicEntry".equals(methodId)) {
				String dynamicEntryKey = jsonObject.optString("key");
				presentUserCenter(dynamicEntryKey);
			} else if ("setGameRegion".equals(methodId)) {
				// Passes the ISO code to the api as given; an absent key sends "".
				String isoCode = jsonObject.optString("isoCode");
				mSdkInstance.setGameRegionISOCode(isoCode);
			} else if ("refreshUser".equals(methodId)) {

				// Success and failure both answer through processCurrentUser, failure with result
				// false. onLogout clears props and reports logoutDone(0) but sends no extendFunc
				// reply.
				mSdkInstance.refresh(new RefreshCallback() {
					@Override
					public void onSuccess(User user) {
						final String tag = getClass().getSimpleName() + "-onSuccess";
						UniSdkUtils.i(TAG, tag);
						processCurrentUser(user, jsonObject);
					}

					@Override
					public void onFailure() {
						final String tag = getClass().getSimpleName() + "-onFailure";
						UniSdkUtils.w(TAG, tag);

						processCurrentUser(null, jsonObject);
					}

					@Override
					public void onLogout() {
						final String tag = getClass().getSimpleName() + "-onLogout";
						UniSdkUtils.i(TAG, tag);

						resetCommonProp();
						logoutDone(0);
						saveClientLog("func", "RefreshCallback.onUserLogout", "step", "logoutDone");
					}
				});
			} else if ("updateConfig".equals(methodId)) {
				// Like the setLanguage branch without font handling. Only the login close-button
				// flag is ORed from the request and copied onto the new config.
				String gameId = jsonObject.optString("gameId", mGameConfig.gameId);
				String host = jsonObject.optString("host", isPublishAreaChanged?GameConfig.getDefaultDomain(publishArea):mGameConfig.host);
				String appChannel = jsonObject.optString("appChannel", mGameConfig.appChannel);
				boolean debugMode = jsonObject.optBoolean("debug", mGameConfig.debug);
				boolean hiddenCloseBtn = jsonObject.optBoolean(HIDE_LOGIN_CLOSE_BUTTON, false)
						|| mGameConfig.isHiddenCloseBtn();
				String jfGameid = getPropStr("JF_GAMEID");
				Set<Integer> channels = mGameConfig.forbidChannels;
				mGameConfig = new GameConfig(gameId, appChannel, host, currentGameLanguage, debugMode);
				mGameConfig.forbidChannels = channels;
				mGameConfig.setJfGameId(jfGameid);
				mGameConfig.setHiddenCloseBtn(hiddenCloseBtn);
				UniSdkUtils.i(TAG, "hide_login_close_button: " + String.valueOf(hiddenCloseBtn));
				UniSdkUtils.i(TAG, "host: " + host);
				mSdkInstance.setLanguage(currentGameLanguage);
				mSdkInstance.updateConfig(mGameConfig);
			} else if ("setForbidChannels".equals(methodId)) {
				// Reads "channels", falls back to "FORBID_CHANNELS", and returns without a reply
				// when both are absent or empty. Names map through getMpayLoginType; for example
				// ["twitter","google"] becomes [5,3], sorted to [3,5]. Unknown names map to 0.
				JSONArray arr = jsonObject.optJSONArray("channels");
				if (arr == null || arr.length() == 0) {
					arr = jsonObject.optJSONArray("FORBID_CHANNELS");
					if (arr == null || arr.length() == 0) {
						UniSdkUtils.w(TAG, "please pass channels");
						return;
					}
				}
				Integer[] channels = new Integer[arr.length()];
				for (int i = 0; i != arr.length(); ++i) {
					String channel = arr.optString(i);
					if (!TextUtils.isEmpty(channel)) {
						int type = getMpayLoginType(channel);
						channels[i] = type;
						UniSdkUtils.i(TAG, type + ":" + channel);
					}
				}
				Arrays.sort(channels);
				UniSdkUtils.i(TAG, "" + Arrays.toString(channels));
				String jfGameid = getPropStr("JF_GAMEID");
				mGameConfig.setJfGameId(jfGameid);
				mGameConfig.setForbidChannels(channels);
				mSdkInstance.updateConfig(mGameConfig);
			} else if ("setSoundVolume".equals(methodId)) {
				// Volume defaults to "1", and a value that cannot be parsed also gives 1.0.
				String value = jsonObject.optString("volume", "1");
				try {
					float volume = Float.parseFloat(value);
					mSdkInstance.setSoundVolume(volume);
				} catch (Exception e) {
					mSdkInstance.setSoundVolume(1.0f);
				}
			} else if (HIDE_LOGIN_CLOSE_BUTTON.equals(methodId)) {
				String jfGameid = getPropStr("JF_GAMEID");
				mGameConfig.setJfGameId(jfGameid);
				mGameConfig.setHiddenCloseBtn(true);
				UniSdkUtils.i(TAG, "hide_login_close_button: true");
				mSdkInstance.updateConfig(mGameConfig);
			} else if(HIDE_REGISTER_BIRTHDAY_CLOSE_BUTTON.equals(methodId)){
				jsonObject.optBoolean("hidden", true);
				String jfGameid = getPropStr("JF_GAMEID");
				mGameConfig.setJfGameId(jfGameid);
				// Always sets the flag to true, whatever the request contains.
				mGameConfig.setHiddenRegisterBirthdayCloseBtn(true);
				UniSdkUtils.i(TAG, HIDE_REGISTER_BIRTHDAY_CLOSE_BUTTON+":true");
				mSdkInstance.updateConfig(mGameConfig);
			}else if("needTransferPNGuest".equals(methodId)){
				// The reply is a fresh object, separate from the request, with errorCode and
				// respCode both 0 and the api's info parsed as "result". If info is not JSON, no
				// reply is sent.
				mSdkInstance.needTransferPNGuest((Activity) myCtx, new Callback<String>() {
					@Override
					public void onFinish(String info) {
						UniSdkUtils.i(TAG, "needTransferPNGuest:"+info);
						try {
							JSONObject jsonObject = new JSONObject();
							JSONObject infoJson = new JSONObject(info);
							jsonObject.put("methodId", methodId);
							jsonObject.put("errorCode", 0);
							jsonObject.put("errorMsg", "success");

							jsonObject.put("respCode", 0);
							jsonObject.put("respMsg", "success");

							jsonObject.put("result", infoJson);
							extendFuncCall(jsonObject.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});


			}else if("transferPNGuest".equals(methodId)){
				// The outcome arrives through mLoginCallback like any login.
				mSdkInstance.transferPNGuest((Activity) myCtx, mLoginCallback);

			}else if ("openLVU".equals(methodId)){
				try{
					// The order comes from the request's "orderInfo" string ("{}" if absent).
					// Failure marks it status 3 and reports it through checkOrderDone. Success
					// hands it to JfGas, built on the SdkMgr instance, to create the order. Parse
					// errors end silently.
					final OrderInfo orderInfo = OrderInfo.jsonStr2Obj(jsonObject.optString("orderInfo", "{}"));
					OnLVUCallback callback = new OnLVUCallback() {
						@Override
						public void onFailed(int status, String message) {
							UniSdkUtils.i(TAG, "openLVU: failed");
							orderInfo.setOrderStatus(3);
							orderInfo.setOrderErrReason("need set birthday");
							checkOrderDone(orderInfo);
						}

						@Override
						public void onSuccess(String userTag, String region) {
							UniSdkUtils.i(TAG, "openLVU[onSuccess]:"+"start to creatOrder");
							new JfGas((SdkBase) SdkMgr.getInst()).createOrder(orderInfo,null);
						}
					};
					mSdkInstance.openLVU(callback);
				}catch (Throwable throwable){

				}
			}else if ("registerBirthday".equals(methodId)){
				try{
					// The failure reply carries the current ISO code and minor status props plus
					// the error code and message, while respCode stays 0.
					OnCPTCallback callback = new OnCPTCallback() {
						@Override
						public void onFailed(int i, String s) {
							UniSdkUtils.i(TAG, "registerBirthday: failed");
								try {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("methodId", methodId);
									JSONObject result = new JSONObject();
									result.put("iso_code", SdkMgr.getInst().getPropStr(MINOR_ISO_CODE, ""));
									result.put("minor_status", SdkMgr.getInst().getPropInt(MINOR_STATUS, 300));
									jsonObject.put("result", result);
									jsonObject.put("errorCode", i);
									jsonObject.put("errorMsg", s);


									jsonObject.put("respCode", 0);
									jsonObject.put("respMsg", "success");
									extendFuncCall(jsonObject.toString());
								} catch (Exception e) {
								}
						}

						@Override
						public void onSuccess(int i) {

						}

						@Override
						public void onSuccess(String s, String s1, String s2) {
							// The third argument is JSON with iso_code (default: second argument)
							// and minor_status (default 300), stored in props. If it is not JSON,
							// only the ISO code from the second argument is stored, and building
							// the reply below also throws, so nothing is sent.
							UniSdkUtils.i(TAG, "registerBirthday[onSuccess]:" + s2);
							try {
								JSONObject result = new JSONObject(s2);
								String isoCode = result.optString("iso_code", s1);
								int minorStatus = result.optInt("minor_status", 300);
								SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, isoCode);
								SdkMgr.getInst().setPropStr(MINOR_STATUS, String.valueOf(minorStatus));

							}catch (Exception e){
								SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, s1);
							}
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("methodId", methodId);
								jsonObject.put("errorCode", 0);
								jsonObject.put("errorMsg", "success");

								jsonObject.put("respCode", 0);
								jsonObject.put("respMsg", "success");
								jsonObject.put("result", new JSONObject(s2));
								extendFuncCall(jsonObject.toString());
							}catch (Exception e){
							}
						}
					};
					// Only minor status 300 or 301 (300 when unset) opens the birthday dialog. Any
					// other value, for example 102 after a logout, fails at once with code 1.
					int minorStatus = SdkMgr.getInst().getPropInt(MINOR_STATUS, 300);
					if(minorStatus==300||minorStatus==301) {
						mSdkInstance.openCPT(callback);
					}else{
						callback.onFailed(1,"You have registered birthday!");
					}
				}catch (Throwable throwable){

				}
			}else if("registerBirthdayForPay".equalsIgnoreCase(methodId)){
				try {
                     // The region goes to the api before the dialog opens; an absent key sends "".
                     String region = jsonObject.optString("region", "");
                    mSdkInstance.setGameRegion(region);
					OnCPTCallback callback = new OnCPTCallback() {
						@Override
						public void onFailed(int i, String s) {
							UniSdkUtils.i(TAG, "registerBirthdayForPay: failed");
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("methodId", methodId);
								JSONObject result = new JSONObject();
								result.put("has_age", false);
								jsonObject.put("result", result);
								jsonObject.put("errorCode", i);
								jsonObject.put("errorMsg", s);


								jsonObject.put("respCode", 0);
								jsonObject.put("respMsg", "success");
								extendFuncCall(jsonObject.toString());
							} catch (Exception e) {
							}
						}

						// has_age is true only for 1. The three-argument success forwards to
						// onSuccess(1), so it always replies true, and onFailed always replies
						// false.
						@Override
						public void onSuccess(int i) {
							UniSdkUtils.i(TAG, "registerBirthdayForPay[onSuccess]:" + i);
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("methodId", methodId);
								jsonObject.put("errorCode", 0);
								jsonObject.put("errorMsg", "success");

								jsonObject.put("respCode", 0);
								jsonObject.put("respMsg", "success");
								JSONObject result = new JSONObject();
								jsonObject.put("result", result);
								result.put("has_age", i == 1);
								extendFuncCall(jsonObject.toString());
							}catch (Exception e){
							}
						}

						@Override
						public void onSuccess(String s, String s1, String s2) {
							UniSdkUtils.i(TAG, "registerBirthdayForPay[onSuccess]:" + s2);
							onSuccess(1);
						}
					};
					mSdkInstance.openCPTByPay(callback);

				}catch (Throwable throwable){

				}
			}else if("showAASDialog".equals(methodId)){
				// Both texts default to "", and showAASDialog then runs with those values.
				String aasMessage = jsonObject.optString("message","");
				String aasFfRule = jsonObject.optString("extra","");
				showAASDialog(aasMessage,aasFfRule);
			}
		} catch (Exception e) {
			//ignore
		}
	}

	/**
	 * Shows the message dialog. Clicking its FF-rules span with non-empty text opens a second
	 * dialog showing aasFfRule. Every other span and button handler does nothing, and the method
	 * returns the api's result for the first dialog.
	 */
	protected boolean showAASDialog(final String aasMessage, final String aasFfRule){
		UniSdkUtils.d(TAG, "showAASDialog enter");
		UniSdkUtils.d(TAG, "showAASDialog message:" + aasMessage + ", extra:" + aasFfRule);
		return mSdkInstance.showAASDialog(null, aasMessage, new OnSpanClickListener() {
			@Override
			public void onFFRulesClicked(String s) {
				if(TextUtils.isEmpty(s)){
					UniSdkUtils.d(TAG, "aasFfRule empty");
				}else{
					mSdkInstance.showAASDialog(null,aasFfRule,null,null,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					},null,null);
				}
			}
			@Override
			public void onUrsRealnameClicked(String s) {

			}

			@Override
			public void onOpenProtocol(String s, String s1, String s2) {

			}

			@Override
			public void onRealnameClicked() {

			}

			@Override
			public boolean onOutLinkClicked(String s, String s1, String s2) {
				return false;
			}
		},null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		},null,null);
	}


	/**
	 * An empty key opens the full user center. Otherwise it pushes minor status (default 300) and
	 * opens the page for that key.
	 */
	private void presentUserCenter(String key){
		UniSdkUtils.i(TAG, "presentUserCenter key:" + key);
		if(TextUtils.isEmpty(key)){
			openManager();
		}else {
			try {
				int minorStatus = SdkMgr.getInst().getPropInt(MINOR_STATUS, 300);
				mSdkInstance.updateMinorStatus(minorStatus);
				mSdkInstance.presentUserCenterFromViewController(key, mCenterCallback);
				saveClientLog("func", "openManager", "step", "open_manager_start","key",key);

			} catch (Exception e) {
				e.printStackTrace();
				// CenterCallback.onFailure is empty, so this error reaches no listener.
				mCenterCallback.onFailure(1005, e.getMessage(), 102);
			}
		}
	}


	/**
	 * Replies with result=false for a null user. Otherwise it adds identity fields and
	 * comma-joined bound types. It also replaces mBoundTypes and mBoundTypeNames, so isBinded
	 * follows the refreshed user while the BOUND_TYPES props do not. Example: library types [1,3]
	 * give "2,5" and "guest,google".
	 */
	private void processCurrentUser(User user,  JSONObject jsonObject){
		try {
			jsonObject.putOpt("result", user != null);
			if (user != null) {
				jsonObject.putOpt("uid", user.uid);
				jsonObject.putOpt("token", user.token);
				jsonObject.putOpt("deviceId", user.deviceId);
				jsonObject.putOpt("security_email", user.securityEmail);
				jsonObject.putOpt("authType", getUniAuthType(user.loginType));
				jsonObject.putOpt("authName", getUniAuthTypeName(user.loginType));

				mBoundTypes = new int[user.boundTypes.length];
				mBoundTypeNames = new String[user.boundTypes.length];
				for (int i = 0; i != user.boundTypes.length; ++i) {
					mBoundTypes[i] = getUniAuthType(user.boundTypes[i]);
					mBoundTypeNames[i] = getUniAuthTypeName(user.boundTypes[i]);
				}
				StringBuilder typeBuilder = new StringBuilder();
				for (int type : mBoundTypes) {
					if(typeBuilder.length() > 0) {
						typeBuilder.append(",");
					}
					typeBuilder.append(type);
				}
				jsonObject.putOpt("boundTypes", typeBuilder.toString());

				StringBuilder typeNameBuilder = new StringBuilder();
				for (String typeName : mBoundTypeNames) {
					if(typeNameBuilder.length() > 0) {
						typeNameBuilder.append(",");
					}
					typeNameBuilder.append(typeName);
				}
				jsonObject.putOpt("boundNames", typeNameBuilder.toString());
			}

			extendFuncCall(jsonObject.toString());
		} catch (Exception e) {
			//ignore
		}
	}

	/**
	 * AUTH_CHANNEL in the request picks the channel and defaults to linegame (type 10). The
	 * request JSON is filled in and sent back as the reply.
	 */
	private void getThirdPartyCredentials(final JSONObject json, final UniThirdPartyCredentialsCallback callback) {
		String authChannel = json.optString("AUTH_CHANNEL", LINEGAME);
		final int loginType = getMpayLoginType(authChannel);
		UniSdkUtils.d(TAG, "getThirdPartyCredentials loginType:" + loginType);
		mSdkInstance.getThirdPartyCredentials(loginType, new SyncApiAuthCallback() {
			@Override
			public void onSuccess(String uid, String result, Set<String> permissions) {
				UniSdkUtils.d(TAG, "getThirdPartyCredentials onSuccess uid:" + uid);

				if(callback == null) {

					try {
						json.putOpt("uid", uid);
						json.putOpt("result", result);
						// The same credential string is sent under both "result" and "token".
						json.putOpt("token", result);

						// Permissions are added only when the api supplies a non-empty set.
						if (permissions != null && !permissions.isEmpty()) { // check permissions
							JSONArray permissionArr = new JSONArray(permissions);
							json.putOpt("permissions", permissionArr);
						}
					} catch (JSONException e) {
						UniSdkUtils.d(TAG, "getThirdPartyCredentials JSONException:" + e.getMessage());
					}
					extendFuncCall(json.toString());
				}
				else{
					callback.callback(uid, result);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				UniSdkUtils.d(TAG, "getThirdPartyCredentials onFailure code:" + errorCode);
				int code;

				// Failure codes 202 to 205 pass through unchanged, and any other code becomes 201;
				// for example 500 gives 201. This reply is sent even when a continuation was
				// given.
				switch (errorCode) {
					case 202:
						code = 202;
						break;
					case 203:
						code = 203;
						break;
					case 204:
						code = 204;
						break;
					case 205:
						code = 205;
						break;
					default:
						code = 201;
				}

				try {
					json.putOpt("code", code);
				} catch (JSONException e) {
					UniSdkUtils.d(TAG, "getThirdPartyCredentials JSONException:" + e.getMessage());
				}
				extendFuncCall(json.toString());
			}
		});
	}

	/**
	 * Replies with "status" and "isValid". Status 301 to 304 pass through, and any other value
	 * becomes 300.
	 */
	private void isThirdPartyAuthValid(final JSONObject json) {
		String authChannel = json.optString("AUTH_CHANNEL", LINEGAME);
		int loginType = getMpayLoginType(authChannel);
		UniSdkUtils.d(TAG, "isThirdPartyAuthValid loginType:" + loginType);
		mSdkInstance.isThirdPartyAuthValid(loginType, new CheckApiAuthCallback() {
			@Override
			public void isAuthValid(int status, boolean isValid) {
				UniSdkUtils.d(TAG, "isThirdPartyAuthValid status:" + status + ",isValid:" + isValid);
				int code;
				switch (status) {
					case 301:
						code = 301;
						break;
					case 302:
						code = 302;
						break;
					case 303:
						code = 303;
						break;
					case 304:
						code = 304;
						break;
					default:
						code = 300;
				}
				try {
					json.putOpt("status", code);
					json.putOpt("isValid", isValid);
				} catch (JSONException e) {
					UniSdkUtils.d(TAG, "isThirdPartyAuthValid JSONException:" + e.getMessage());
				}
				extendFuncCall(json.toString());
			}
		});
	}

	/**
	 * Routes on share channel code to the packaged SDK that handles it. The Facebook, LINE and
	 * Twitter routes use loginSdkInstMap, while the kakao and LINE game routes use sdkInstMap. A
	 * missing SDK, or an unlisted code, only logs.
	 */
	@Override
	public void share(final ShareInfo shareInfo) {
		UniSdkUtils.i(TAG, "share: " + ShareInfo.obj2JsonStr(shareInfo));
		int shareType = shareInfo.getShareChannel();
		if (shareType == 108 || shareType == 115
				|| shareType == 116 || shareType == 307) {

			if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
				loginSdkInstMap.get(FACEBOOK_SDK).share(shareInfo);
			} else {
				UniSdkUtils.w(TAG, "没有打包facebook sdk");
			}
		} else if (shareType == 114) { // line social, not game
			if (loginSdkInstMap.containsKey(LINE)) {
				loginSdkInstMap.get(LINE).share(shareInfo);
			} else {
				UniSdkUtils.w(TAG, "没有打包line sdk");
			}
		} else if (shareType == 202 || shareType == 111 || shareType == 306) {   // twitter sdk
			if (loginSdkInstMap.containsKey(TWITTER)) {
				loginSdkInstMap.get(TWITTER).share(shareInfo);
			} else {
				UniSdkUtils.w(TAG, "没有打包twitter sdk");
			}
		} else if (shareType == 110) { // kakao
			if (sdkInstMap.containsKey(KAKAO)) {
				sdkInstMap.get(KAKAO).share(shareInfo);
			} else {
				UniSdkUtils.w(TAG, "没有打包kakao sdk");
			}
		} else if (shareType == 300) { // lineGame
			UniSdkUtils.d(TAG, "NT_SHARE_TYPE_LINE_GAME");
			if (sdkInstMap.containsKey(LINEGAME)) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("methodId", "getThirdPartyCredentials");
				} catch (JSONException e) {
				}

				// LINE game sharing waits for credentials. If the fetch fails, the share never
				// runs and the game gets a getThirdPartyCredentials reply with an error code
				// instead.
				getThirdPartyCredentials(obj, new UniThirdPartyCredentialsCallback() {
					@Override
					public void callback(String uid, String result) {
						sdkInstMap.get(LINEGAME).share(shareInfo);
					}
				});
			} else {
				UniSdkUtils.e(TAG, "no pack linegame");
			}
		} else {
			UniSdkUtils.w(TAG, "没有设置分享渠道：shareInfo.setShareChannel");
		}
	}


	/**
	 * Turns a unified channel name into a library login type. An empty name reads the AUTH_CHANNEL
	 * prop (default guest, type 1). Both "google" and "native" give 3, and unknown names give 0.
	 * getUniAuthTypeName has to stay its inverse for bound names to round-trip.
	 */
	private int getMpayLoginType(String channel) {
		if (TextUtils.isEmpty(channel)) {
			channel = getPropStr("AUTH_CHANNEL", NT_AUTH_NAME_TW_GUEST);
		}

		if (GOOGLE.equals(channel) || "native".equals(channel)) {
			return 3;
		} else if ("facebook".equals(channel)) {
			return 4;
		} else if (TWITTER.equals(channel)) {
			return 5;
		} else if (DMM.equals(channel)) {
			return 6;
		} else if (STEAM.equals(channel)) {
			return 7;
		} else if (AMAZON.equals(channel)) {
			return 8;
		} else if (LINE.equals(channel)) {
			return 9;
		} else if (LINEGAME.equals(channel)) {
			return 10;
		} else if (PSN.equals(channel)) {
			return 11;
		} else if (WECHAT.equals(channel)) {
			return 14;
		} else if ("nintendo".equals(channel)) {
			return 13;
		} else if (VK.equals(channel)) {
			return 17;
		} else if (NT_AUTH_NAME_HUAWEI.equals(channel)) {
			return 18;
		} else if (KAKAO.equals(channel)) {
			return 19;
		} else if (NT_AUTH_NAME_NAVER.equals(channel)) {
			return 20;
		} else if (NT_AUTH_NAME_HYDRA_EMAIL.equals(channel)) {
			return 21;
		} else if (NT_AUTH_NAME_TW_GUEST.equals(channel)) {
			return 1;
		} else if (NT_AUTH_NAME_EMAIL.equals(channel)) {
			return 22;
		} else if (NT_AUTH_NAME_TIKTOK.equals(channel)) {
			return 23;
		} else if (NT_AUTH_NAME_DISCORD.equals(channel)) {
			return 24;
		} else if (NT_AUTH_NAME_APPLE.equals(channel)) {
			return 16;
		} else if (NT_AUTH_NAME_PASSPORT.equals(channel)) {
			return 25;
		}else if (NT_AUTH_NAME_ENYI_PASSPORT.equals(channel)) {
			return 28;
		}else if (NT_AUTH_NAME_LY_PASSPORT.equals(channel)) {
			return 29;
		} else if(NT_AUTH_NAME_PN.equals(channel)) {
			return 30;
		}
		return 0;
	}

	/**
	 * 设置登录类型
	 * @param user
	 */
	private void setLoginType(User user) {

		// The user must be non-null because it is dereferenced at once. Three props are written:
		// SAUTH_LOGIN_TYPE keeps raw library types (for example "1,3"), BOUND_TYPES the unified
		// codes ("2,5"), and BOUND_TYPES_NAME the names ("guest,google").
		mBoundTypes = new int[user.boundTypes.length];
		mBoundTypeNames = new String[user.boundTypes.length];
		setPropStr("GLOBAL_BOUND_IDS",  user.boundIds);

		StringBuilder typeBuilder = new StringBuilder();
		for (int i = 0; i != user.boundTypes.length; ++i) {
			mBoundTypes[i] = getUniAuthType(user.boundTypes[i]);
			mBoundTypeNames[i] = getUniAuthTypeName(user.boundTypes[i]);

			typeBuilder.append(user.boundTypes[i]);
			if (i != (user.boundTypes.length - 1)) {
				typeBuilder.append(",");
			}
		}
		String loginTypes = typeBuilder.toString();
		// With no bound types, SAUTH_LOGIN_TYPE is left as it was instead of being cleared.
		if (!TextUtils.isEmpty(loginTypes)) {
			setPropStr("SAUTH_LOGIN_TYPE", loginTypes);
		}

		mLoginType = getUniAuthType(user.loginType);
		mLoginTypeName = getUniAuthTypeName(user.loginType);
		setPropStr("USR_NAME", user != null ? user.nickName : null);

		StringBuilder allTypes = new StringBuilder();
		for (int type : mBoundTypes) {
			if(allTypes.length() > 0) {
				allTypes.append(",");
			}
			allTypes.append(type);
		}

		// An empty or null security email gives flag 0 and "", so readers never see a stale
		// address.
		if (TextUtils.isEmpty(user.securityEmail)) {
			setPropInt("SECURITY_EMAIL_SET", 0);
			setPropStr("SECURITY_EMAIL", "");
		} else {
			setPropInt("SECURITY_EMAIL_SET",1);
			setPropStr("SECURITY_EMAIL", user.securityEmail);
		}

		setPropStr("BOUND_TYPES", allTypes.toString());

		StringBuilder allTypeNames = new StringBuilder();
		for (String typeName : mBoundTypeNames) {
			if(allTypeNames.length() > 0) {
				allTypeNames.append(",");
			}
			allTypeNames.append(typeName);
		}

		setPropStr("BOUND_TYPES_NAME", allTypeNames.toString());

	}

	/**
	 * 得到line用户的uid
	 */
	private void getLineGameUid() {
		// Reads the LINE game account from the api. For null or "0" with a LINE game login, it
		// checks auth and then fetches credentials asynchronously, so lineGameMid changes after
		// this method returns and the log below still shows the old value. For other logins it
		// becomes "".
		UniSdkUtils.d(TAG, "getLineGameUid");
		lineGameMid = this.mSdkInstance.getLineGameAccount();
		
		if (lineGameMid == null || lineGameMid.equals("0")) {
			if (LINEGAME.equalsIgnoreCase(getAuthTypeName())) {
				String authChannel = LINEGAME;
				final int loginType = getMpayLoginType(authChannel);

				UniSdkUtils.d(TAG, "getThirdPartyCredentials loginType:" + loginType);
				mSdkInstance.isThirdPartyAuthValid(loginType, new CheckApiAuthCallback() {
					@Override
					public void isAuthValid(int status, boolean isValid) {

						if (isValid) {
							mSdkInstance.getThirdPartyCredentials(loginType, new SyncApiAuthCallback() {
								@Override
								public void onSuccess(String uid, String result, Set<String> permissions) {
									UniSdkUtils.d(TAG, "getChannelUid by getThirdPartyCredentials onSuccess uid:" + uid);
									lineGameMid = uid;
								}

								@Override
								public void onFailure(int errorCode) {
									UniSdkUtils.d(TAG, "getChannelUid by getThirdPartyCredentials onFailure code:" + errorCode);
								}
							});
						}else{
							UniSdkUtils.d(TAG, "getChannelUid by getThirdPartyCredentials onFailure code:" + status);
						}
					}
				});
			} else {
				lineGameMid = "";
			}
		}

		UniSdkUtils.d(TAG, "getLineGameUid mid:" + lineGameMid);
	}
	
	/**
	 * Library type becomes the unified auth code; for example 19 (kakao) gives 13. Types 2, 12,
	 * 15, 26, 27 and anything unlisted give 0.
	 */
	private int getUniAuthType(int authType) {
		switch (authType) {
        case 1:
		    return 2; // "guest"
		case 3:
		    return 5; // google
        case 4:
		    return 4; // "facebook"
		case 5:
		    return 14; // "twitter"
		case 6:
		    return 15; // "dmm"
		case 7:
		    return 16; // "steam"
		case 8:
		    return 17; // "amazon"
		case 9:
		    return 18; // "line",
		case 10:
		    return 19; // "linegame"
		case 11:
		    return 22; // "psn"
		case 13:
		    return 24; // "nintendo"
		case 14:
		    return 8; // "wechat"
		case 16:
			return 27; // "apple"
		case 17:
			return 28; // "vk"
		case 18:
		    return 33; // "huawei"
		case 19:
			return 13; // "kakao"
		case 20:
		    return 31; // "naver"
		case 21:
		    return 32; // "hydra_email"
		case 22:
		    return 35; // "email"
		case 23:
		    return 34; // "tiktok"
		case 24:
		    return 37; // "discord"
		case 25:
		    return 38; // "ospassport"
		case 28:
			return 40; // "enyi_passport"
		case 29:
			return 41; // "ly_passport"
		case 30:
			return 42; // "pn"
		default:
		    return 0; // "unlogin"
		}
	}
	
	/**
	 * Library type becomes the unified name. For every listed type t,
	 * getMpayLoginType(getUniAuthTypeName(t)) returns t, and unlisted types give "unlogin", which
	 * maps back to 0.
	 */
	private String getUniAuthTypeName(int authType) {
		switch (authType) {
			case 1:
				return "guest";
			case 3:
				return "google";
			case 4:
				return "facebook";
			case 5:
				return "twitter";
			case 6:
				return "dmm";
			case 7:
				return "steam";
			case 8:
				return "amazon";
			case 9:
				return "line";
			case 10:
				return "linegame";
			case 11:
				return "psn";
			case 13:
				return "nintendo";
			case 14:
				return "wechat";
			case 16:
				return "apple";
			case 17:
				return "vk";
			case 18:
				return "huawei";
			case 19:
				return "kakao";
			case 20:
				return "naver";
			case 21:
				return "hydra_email";
			case 22:
				return "email";
			case 23:
				return "tiktok";
			case 24:
				return "discord";
			case 25:
				return "ospassport";
			case 28:
				return NT_AUTH_NAME_ENYI_PASSPORT;
			case 29:
				return NT_AUTH_NAME_LY_PASSPORT;
			case 30:
				return NT_AUTH_NAME_PN;
			default:
				return "unlogin";
		}
	}

	/**
	 * 是否有授权
     */
	private boolean hasAuthTypeName(String channel) {
		// Null means no login or bind has filled the names yet. An exact, case-sensitive match is
		// required.
		if (mBoundTypeNames == null) {
			return false;
		}

		for (String authType : mBoundTypeNames) {
			if (authType.equals(channel)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * This and the following Google methods forward only when the Google SDK is in
	 * loginSdkInstMap, and otherwise do nothing silently.
	 */
	@Override
	public void updateRank(String leaderboardId, double score) {
		if (loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).updateRank(leaderboardId, score);
		}
	}

	@Override
	public void displayLeaderboard(String leadboardId) {
		if (loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).displayLeaderboard(leadboardId);
		}
	}

	@Override
	public void displayAchievement() {
		if (loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).displayAchievement();
		}
	}

	@Override
	public void updateAchievement(String achievementId, int steps) {
		if (loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).updateAchievement(achievementId, steps);
		}
	}

	@Override
	public void updateEvent(String eventId, int incrementDelta) {
		if (loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).updateEvent(eventId, incrementDelta);
		}
	}

	@Override
	public void displayQuests(int[] qId) {
		if (loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).displayQuests(qId);
		}
	}

	@Override
	public void queryFriendList() {
		UniSdkUtils.d(TAG, "queryFriendList");

		// AUTH_CHANNEL defaults to "facebook". For LINE game, the friend query runs only after
		// credentials are fetched; any other channel goes to the packaged Facebook SDK.
		String channel = getPropStr("AUTH_CHANNEL", "facebook");
		if (LINEGAME.equals(channel)) {
			UniSdkUtils.e(TAG, "linegame queryFriendList");
			if (sdkInstMap.containsKey(LINEGAME)) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("methodId", "getThirdPartyCredentials");
				} catch (JSONException e) {
				}

				getThirdPartyCredentials(obj, new UniThirdPartyCredentialsCallback() {
					@Override
					public void callback(String uid, String result) {
						sdkInstMap.get(LINEGAME).queryFriendList();
					}
				});
			} else {
				UniSdkUtils.e(TAG, "no pack linegame");
			}
		} else {

			if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
				UniSdkUtils.e(TAG, "fb queryFriendList");
				loginSdkInstMap.get(FACEBOOK_SDK).queryFriendList();
			}
		}
	}

	@Override
	public void queryFriendListInGame() {
		UniSdkUtils.d(TAG, "queryFriendListInGame");

		// Same routing as queryFriendList: LINE game after a credential fetch, otherwise Facebook.
		String channel = getPropStr("AUTH_CHANNEL", "facebook");
		if (LINEGAME.equals(channel)) {
			UniSdkUtils.e(TAG, "linegame queryFriendListInGame");
			if (sdkInstMap.containsKey(LINEGAME)) {

				JSONObject obj = new JSONObject();
				try {
					obj.put("methodId", "getThirdPartyCredentials");
				} catch (JSONException e) {
				}

				getThirdPartyCredentials(obj, new UniThirdPartyCredentialsCallback() {
					@Override
					public void callback(String uid, String result) {
						UniSdkUtils.e(TAG, "getThirdPartyCredentials, uid:[" + uid + "]");
						sdkInstMap.get(LINEGAME).queryFriendListInGame();
					}
				});
			} else {
				UniSdkUtils.e(TAG, "no pack linegame");
			}
		} else {
			if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
				UniSdkUtils.e(TAG, "fb queryFriendListInGame");
				loginSdkInstMap.get(FACEBOOK_SDK).queryFriendListInGame();
			}
		}
	}

	@Override
	public void queryAvailablesInvitees() {
		// Only the Facebook SDK handles invitees; without it nothing happens.
		if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
			loginSdkInstMap.get(FACEBOOK_SDK).queryAvailablesInvitees();
		}
	}

	/**
	 * Rank queries are not handled by this channel.
	 */
	@Override
	public void queryRank(QueryRankInfo info) {

	}

	@Override
	public void queryMyAccount() {
		UniSdkUtils.d(TAG, "queryMyAccount");

		// Same routing as queryFriendList, applied to the account query.
		String channel = getPropStr("AUTH_CHANNEL", "facebook");
		if (LINEGAME.equals(channel)) {
			UniSdkUtils.e(TAG, "linegame queryMyAccount");
			if (sdkInstMap.containsKey(LINEGAME)) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("methodId", "getThirdPartyCredentials");
				} catch (JSONException e) {
				}

				getThirdPartyCredentials(obj, new UniThirdPartyCredentialsCallback() {
					@Override
					public void callback(String uid, String result) {
						sdkInstMap.get(LINEGAME).queryMyAccount();
					}
				});
			} else {
				UniSdkUtils.e(TAG, "no pack linegame");
			}
		} else {
			if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
				UniSdkUtils.e(TAG, "fb queryMyAccount");
				loginSdkInstMap.get(FACEBOOK_SDK).queryMyAccount();
			}
		}
	}

	/**
	 * Only Google (3) and LINE game (10) need a packaged SDK, and every other type is allowed
	 * through.
	 */
	private boolean is3rdLibValid(int libLoginType) {
		switch (libLoginType) {
			case 3:
				return loginSdkInstMap.containsKey(GOOGLE);

			case 10:
				return sdkInstMap.containsKey(LINEGAME);
		}

		return true;
	}

	/**
	 * Arguments are key/value pairs. An odd trailing key is dropped, so five arguments make two
	 * pairs, and putOpt skips pairs whose value is null. Errors are logged as warnings so that
	 * logging never breaks the caller.
	 */
	private void saveClientLog(String... keyValues) {
		JSONObject obj = new JSONObject();
		try {
			if(keyValues!=null&&1 < keyValues.length) {
				for (int i = 0; i < keyValues.length - 1; i = i + 2) {
					obj.putOpt(keyValues[i], keyValues[i + 1]);
				}
			}
			super.saveClientLog(null, obj.toString());
		} catch (Throwable throwable) {
			UniSdkUtils.w(TAG, throwable.getMessage());
		}
	}

	/**
	 * Clears USR_NAME in addition to SdkBase's common props; the logout and failure paths use it.
	 */
	private void resetProp() {
		setPropStr("USR_NAME", null);
		resetCommonProp();
	}

	/*===========================mpay============================*/
	private static final String GAME_LANGUAGE_CODE = "LANGUAGE_CODE";
	/**
	 * getLanguage matches these exactly.
	 */
	private static final String GAME_LANGUAGE_ZH_HANS = "ZH_HANS";
	private static final String GAME_LANGUAGE_ZH_CN = "ZH_CN";
	private static final String GAME_LANGUAGE_ZH_HANT = "ZH_HANT";
	private static final String GAME_LANGUAGE_ZH_HK = "ZH_HK";
	private static final String GAME_LANGUAGE_ZH_TW = "ZH_TW";
	private static final String GAME_LANGUAGE_EN = "EN";
	private static final String GAME_LANGUAGE_PT = "PT";
	private static final String GAME_LANGUAGE_RU = "RU";
	private static final String GAME_LANGUAGE_DE = "DE";
	private static final String GAME_LANGUAGE_ES = "ES";
	private static final String GAME_LANGUAGE_FR = "FR";
	private static final String GAME_LANGUAGE_HI = "HI";
	private static final String GAME_LANGUAGE_IN = "IN";
	private static final String GAME_LANGUAGE_JA = "JA";
	private static final String GAME_LANGUAGE_KO = "KO";
	private static final String GAME_LANGUAGE_TH = "TH";
	private static final String GAME_LANGUAGE_VI = "VI";
	private static final String GAME_LANGUAGE_TR = "TR";
	private static final String GAME_LANGUAGE_AR = "AR";
	/**
	 * Null until extendFunc sets a font. "" selects the system font, and checkConfig reapplies the
	 * value to every computed language.
	 */
	private  String mCachedFontPath;
	/**
	 * Written by getLanguage and read by checkConfig right after, so it only holds for the latest
	 * call.
	 */
	boolean isGameLanguageChanged=false;
	/**
	 * Null before init. Public entry points test it, or catch the failure, before using it.
	 */
	private MpayOverseaApi mSdkInstance;
	/**
	 * setLanguage and updateConfig replace it with a new config. The forbid-channel, close-button
	 * and publish-area paths change it in place before pushing it to the api.
	 */
	private GameConfig mGameConfig;


	/**
	 * Mirrors the api's protocol silent flag into PROTOCOL_SILENT_MODE as 1 or 0. Most callbacks
	 * call it first so the prop is current before results are reported.
	 */
	private void updateProtocolSilentMode() {
		SdkMgr.getInst().setPropInt("PROTOCOL_SILENT_MODE", mSdkInstance.isProtocolSilentMode() ? 1 : 0);
	}

	/**
	 * A successful unbind is handled like a bind: didBind reports loginDone(13) with the reduced
	 * bindings. Failure is only logged, and onLogout clears props and reports logoutDone(0).
	 */
	private class UniUnbindCallback implements UnBindCallback {
		@Override
		public void onSuccess(User user) {
			UniSdkUtils.i(TAG, "UnBindCallback-onSuccess: " + user);
			if(user != null){
				String log = String.format(Locale.US, "UnBindCallback-onSuccess, thread=%d, uid=%s, devId=%s", Thread.currentThread().getId(), user.uid, user.deviceId);
				UniSdkUtils.i(TAG, log);
			}

			didBind(user);
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			String log =  String.format(Locale.US, "UnBindCallback-onFailure, code=%d, msg=%s", errCode, errMsg);
			UniSdkUtils.w(TAG, log);
			saveClientLog("func", "UnBindCallback.onFailure", "step", "loginDone", "raw_code", "" + errCode, "raw_msg", errMsg);
		}

		@Override
		public void onLogout() {
			UniSdkUtils.w(TAG, "onLogout");
			resetGameLanguage();
			resetProp();
			logoutDone(0);
			saveClientLog("func", "UnBindCallback.onUserLogout", "step", "logoutDone");
		}
	}

	/**
	 * Checks by class lookup, so the result depends only on whether Play Games v2 is in the app.
	 */
	private static boolean isGoogleGamesV2Available() {
		try {
			Class.forName("com.google.android.gms.games.PlayGamesSdk");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Shared by login, account switch, migrate-code, guest and several extendFunc flows. Props are
	 * always written before loginDone or logoutDone, so listeners read fresh values.
	 */
	private class LoginCallback implements MpayLoginCallback {
		@Override
		public void onLoginSuccess(User user) {
			// The order is silent mode, language reset, session props, bound types, minor state,
			// JF sauth device id and LINE id, with loginDone(0) last.
			updateProtocolSilentMode();
			resetGameLanguage();
			String log = String.format(Locale.US, "%s-onLoginSuccess, uid=%s, devId=%s", getClass().getSimpleName(), user.uid, user.deviceId);
			UniSdkUtils.i(TAG, log);
			String log2 = ", boundTypes=" + Arrays.toString(user.boundTypes) + ", loginType=" + user.loginType;
			UniSdkUtils.i(TAG, "onLoginSuccess" + log2);

			setPropStr("UIN", user.uid);
			setPropStr("SESSION", user.token);
			setPropStr("DEVICE_ID", user.deviceId);

			setLoginType(user);

			setPropInt("LOGIN_STAT", 1);

			setPropInt(MINOR_STATUS, user.minorStatus);
			SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, user.region);

			setJFSauth("deviceid", user.deviceId, false);

			getLineGameUid();

			log2 = log + log2;
			saveClientLog("func", "MpayLoginCallback.onLoginResult", "step", "loginDone", "unisdk_code", "0", "raw_code", "onLoginSuccess", "raw_msg", log2);
			loginDone(0);
		}

		/**
		 * A null user logs hasBindChanged=false and then reaches didBind, which returns without
		 * reporting anything.
		 */
		@Override
		public void onDialogFinish(User user) {
			updateProtocolSilentMode();
			UniSdkUtils.i(TAG, getClass().getSimpleName() + ": " + user);
			resetGameLanguage();
			boolean hasBindChanged = false;
			if (user != null) {
				String log = String.format(Locale.US, "%s-onDialogFinish, thread=%d, uid=%s, devId=%s", getClass().getSimpleName(), Thread.currentThread().getId(), user.uid, user.deviceId);
				UniSdkUtils.i(TAG, log);
				hasBindChanged = true;

				setPropInt(MINOR_STATUS, user.minorStatus);
				SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, user.region);
			}

			saveClientLog("func", "onDialogFinish", "step", "open_manager_done", "hasBindChanged", "" + hasBindChanged);
			didBind(user);
		}

		/**
		 * The raw code and message are kept in NETEASE_GLOBAL_LOGIN_* props. Mapping: 1000 gives 1
		 * with props reset; 1008 gives 14 with props kept; anything else, for example 1005 from
		 * autoLogin, gives 10 and clears mBoundTypes as well.
		 */
		@Override
		public void onFailure(int errCode, String message, int minorStatus) {
			UniSdkUtils.w(TAG, String.format(Locale.US, "%s-onFailure, code=%d, msg=%s, minor_status=%d", getClass().getSimpleName(), errCode, message, minorStatus));

			updateProtocolSilentMode();
			resetGameLanguage();
			setPropInt("NETEASE_GLOBAL_LOGIN_CODE", errCode);
			setPropStr("NETEASE_GLOBAL_LOGIN_MSG", message);

			setPropInt(MINOR_STATUS, minorStatus);
			SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, "");

			int code;
			switch (errCode) {
				case 1000:
					code = 1;
					resetProp();
					break;

				case 1008:
					code = 14;
					break;

				default:
					code = 10;
					mBoundTypes = null;
					resetProp();
					break;
			}
			loginDone(code);
			saveClientLog("func", "MpayLoginCallback.onFailure", "step", "loginDone", "unisdk_code", "" + code,"raw_code", "" + errCode,"raw_msg", message,"minaStatus",""+minorStatus);
		}


		/**
		 * Logout coming from the library UI: minor state and props are reset before logoutDone(0).
		 */
		@Override
		public void onUserLogout() {
			UniSdkUtils.i(TAG, getClass().getSimpleName() + "-onUserLogout");
			resetGameLanguage();

			setPropInt(MINOR_STATUS, 102);
			SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, "");
			resetProp();
			logoutDone(0);
			saveClientLog("func", "MpayLoginCallback.onUserLogout", "step", "logoutDone");
		}

		/**
		 * Forwards the api's info JSON to the game unchanged, except when methodId is exactly
		 * "UpdateAgeInfo". Info that is not JSON is dropped.
		 */
		@Override
		public void onFinish(String info) {
			updateProtocolSilentMode();
			resetGameLanguage();
			try {
				JSONObject jsonObject = new JSONObject(info);
				String methodId = jsonObject.optString("methodId");
				if(!"UpdateAgeInfo".equals(methodId)){
					extendFuncCall(info);
					saveClientLog("func", methodId, "step", "" + methodId + "_done");
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}

	/**
	 * Used for the user center and bind center. A login there also sets GLOBAL_SWITCH_ACCOUNT=1
	 * before the normal success handling.
	 */
	private class CenterCallback extends LoginCallback {
		@Override
		public void onLoginSuccess(User user) {
			setPropInt("GLOBAL_SWITCH_ACCOUNT", 1);
			super.onLoginSuccess(user);
		}

		@Override
		public void onFailure(int errCode, String message, int minorStatus) {
			// failures from the user center are ignored
		}
	}

	/**
	 * Used for direct binds. Success goes through didBind, giving loginDone(13). Failure only logs
	 * and refreshes silent mode, so the game receives no result.
	 */
	private class SingleBindCallback implements MpayBindCallback {
		@Override
		public void onBindSuccess(User user) {
			UniSdkUtils.i(TAG, getClass().getSimpleName() + ": " + user);
			updateProtocolSilentMode();
			if (user != null) {
				String log = String.format(Locale.US, "%s-onBindSuccess, thread=%d, uid=%s, devId=%s", getClass().getSimpleName(), Thread.currentThread().getId(), user.uid, user.deviceId);
				UniSdkUtils.i(TAG, log);
			}
			didBind(user);
		}

		@Override
		public void onFailure(int errCode, String message) {
			UniSdkUtils.w(TAG, String.format(Locale.US, "%s-onFailure, code=%d, msg=%s", getClass().getSimpleName(), errCode, message));
			updateProtocolSilentMode();
		}

		@Override
		public void onUserLogout() {
			UniSdkUtils.i(TAG, getClass().getSimpleName() + "-onUserLogout");
			resetProp();
			logoutDone(0);
			saveClientLog("func", "MpayBindCallback.onUserLogout", "step", "logoutDone");
		}
	}

	/**
	 * Single shared instances. They hold no state of their own, so concurrent flows share only the
	 * outer fields they write.
	 */
	private LoginCallback mLoginCallback = new LoginCallback();
	private CenterCallback mCenterCallback = new CenterCallback();
	private SingleBindCallback mBindCallback = new SingleBindCallback();
	private UniUnbindCallback mUnbindCallback = new UniUnbindCallback();

	/**
	 * Must match the class checked by isSupportNewClientLog, or the handle falls back to its local
	 * transaction id.
	 */
	private static final String NEW_CLIENT_LOG_CLS = "com.netease.ntunisdk.base.utils.clientlog.ClientLog";

    /**
     * 判断基础模块是否支持新的ClientLog
     */
    public static boolean isSupportNewClientLog() {
        // Both conditions must hold. For example, BASE_VERSION_CODE 187 returns false even when
        // the class exists, and an absent prop counts as 0.
        final int BASE_SDK_SUPPORT_NEW_CLIENT_LOG_VERSION_CODE = 188;
        // 客户端版本判断+类是否存在
        return SdkMgr.getInst().getPropInt("BASE_VERSION_CODE", 0) >=
                BASE_SDK_SUPPORT_NEW_CLIENT_LOG_VERSION_CODE && isClassInstalled(NEW_CLIENT_LOG_CLS);
    }

    /**
     * Catches Throwable, so linkage errors during class loading also return false instead of
     * crashing.
     */
    public static boolean isClassInstalled(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the publish area from an int manifest meta-data entry.
     */
    private static int getPublishArea(Context context){
		return getMetaDataInt(context, "com.netease.global.publish.area");
	}

    /**
     * Returns 0 when the key is absent or anything in the lookup throws, which
     * readOriginPublishArea treats as not area 3.
     */
    private static int getMetaDataInt(Context context, String key) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData.getInt(key);
		} catch (Throwable ignore) {

		}
		return 0;
	}

	/**
	 * Registered on the api in init so that trace events reach logging.
	 */
	private MonitorCallback mMonitorCallback = new MonitorCallback();

	/**
	 * onTrace always logs a non-null rawInfo to the client log. DRPF is sent only when
	 * UNISDK_DRPF_PROJECT is set, with type "unisdk_" plus the link name; for example link "login"
	 * gives "unisdk_login".
	 */
	private class MonitorCallback implements Monitor.Callback {

		@Override
		public void onTrace(String linkName, int stage, JSONObject rawInfo) {
			UniSdkUtils.i(TAG, "onTrace:" + linkName + ", status:" + stage + ", content:" + rawInfo);
			//touch client log
			if (rawInfo != null) {
				saveClientLog("func", "channel_login_flow", "step", "channel_login_flow", "raw_info", rawInfo.toString());
			}

			String project = SdkMgr.getInst().getPropStr("UNISDK_DRPF_PROJECT");
			if (TextUtils.isEmpty(project)) { // touch DRPF
				UniSdkUtils.i(TAG, "project is null");
				return;
			}
			JSONObject jsonViewTrack = new JSONObject();

			try {
				jsonViewTrack.put("project", project);
				jsonViewTrack.put("source", CHANNEL);

				String type = "unisdk_" + linkName;
				jsonViewTrack.put("type", type);
				jsonViewTrack.put("raw_info", rawInfo);

				SdkMgr.getInst().DRPF(jsonViewTrack.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTraceUserAction(String actionName, JSONObject rawInfo) {

			// Only actions whose name starts with "child_protect" and that carry info are written
			// to the client log; all others are only printed.
			UniSdkUtils.i(TAG, "onTrace:" + actionName + ", content:" + rawInfo);
			if (TextUtils.isEmpty(actionName)) {
				return;
			}

			if (actionName.startsWith("child_protect")) {
				if (rawInfo == null) {
					return;
				}
				saveClientLog("func", "child_protect_" + CHANNEL, "step", "child_protect_" + CHANNEL, "raw_info", rawInfo.toString());
			}
		}
	}

	// 在后台上传邮箱，结果通过extendFuncCall回调
	private static class UploadEmailTask extends AsyncTask<Object, Void, JSONObject> {
		/**
		 * A weak reference, so a pending upload does not keep the SDK object alive. Both steps
		 * check it before use.
		 */
		private WeakReference<SdkNeteaseGlobal> mRef;

		UploadEmailTask(SdkNeteaseGlobal ref) {
			mRef = new WeakReference<SdkNeteaseGlobal>(ref);
		}

		/**
		 * Returns the request unchanged when the email is empty or the SDK is gone. Otherwise it
		 * adds result, code and message from the blocking upload, made with the current uid (""
		 * while logged out).
		 */
		@Override
		protected JSONObject doInBackground(Object... params) {
			if ((params == null) || (1 > params.length)) {
				return null;
			}

			SdkNeteaseGlobal mgr = mRef.get();
			JSONObject obj = (JSONObject) params[0];
			String email = obj.optString("email");
			if ((!TextUtils.isEmpty(email)) && (mgr != null)) {
				MpayFeedbackResult ret = mgr.mSdkInstance.uploadEmail(mgr.getLoginUid(), email);
				try {
					obj.putOpt("result", ret.isOK());
					obj.putOpt("code", ret.getCode());
					obj.putOpt("message", ret.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return obj;
		}

		/**
		 * Runs on the main thread and replies even when nothing was uploaded, in which case the
		 * reply is the request without result fields.
		 */
		@Override
		protected void onPostExecute(JSONObject json) {
			SdkNeteaseGlobal mgr = mRef.get();
			if (mgr != null) {
				mgr.extendFuncCall(json.toString());
			}
		}
	}

}
