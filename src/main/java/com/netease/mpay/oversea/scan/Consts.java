/*
 * Constants and mutable process-wide settings for the scanner. CodeScannerApi writes the public
 * static fields, which start with the defaults given here.
 */
package com.netease.mpay.oversea.scan;

public class Consts {
	public static final String SDK_NAME = "NetEaseQRScanner";
	public static final String SDK_VERSION = "2.5.0";
	/**
	 * Evaluates to "a2.5.0".
	 */
	public static final String VERSION_CODE = "a" + SDK_VERSION;
	public static boolean isDebug = false;
	public static final String GAME_AUTH = "game_auth";
	public static final String SCAN_REG = "https?://.*\\.(scan-service|scan-alt|scan-legacy)\\.example/";
	public static final int DEVICE_TYPE_LIMIT = 50;
	public static final String PRODUCTION_DEFAULT_HOST = "https://qr.scan-service.example";
	public static final String AR_DEFAULT_HOST = "https://qr-ar.scan-service.example";
	private static final String TEST_DEFAULT_HOST = "https://qrcode-dev.scan-service.example/";
	/**
	 * Starts as the production host and is replaced by setHost or setHostRegion.
	 */
	public static String API_PREFIX = PRODUCTION_DEFAULT_HOST; //Server API URL
	public static MpayConfig.GameLanguage language = MpayConfig.GameLanguage.EN;

	public static String LOGIN_CHANNEL = null;
	public static String APP_CHANNEL = null;
	public static String APP_ID = null;
	public static String UDID = null;

	/**
	 * Both are null until set. confirmPay requires both and resets them to null when the outcome
	 * is final.
	 */
	public static String CONFIRM_PAY_URL = null;
	public static String QRCODE_UUID = null;
}
