/*
 * Mutable SDK settings: hosts, language, skin, login mode, orientation, region, and first-run and
 * permission flags, plus a few derived checks (tablet, cutout API level, right-to-left, Stellar
 * skin). saveToBundle and loadFromBundle round-trip a subset of the fields through a Bundle.
 * Fields that are not written, such as nickname, extraInfo, loginMode, orientation, region,
 * loggedIn and currentToken, keep their current values on load. Several of the first-run accessors
 * are synchronized.
 */
package com.netease.mpay.oversea;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class SdkConfig {
	public boolean enableRequestPermission = false;
	public boolean enableRequestPermissionRetry = true;
	public boolean hasRequestPermission = false;
	public boolean debugMode = false;
	public String skinPath = null;
	/**
	 * isFirstOpenFlag returns this field, not isFirstOpen.
	 */
	private boolean isFirstLogin = true;
	private boolean isFirstGuestLogin = true;
	public boolean hasMinor = false;

	/**
	 * host starts equal to defaultHost. setDefaultHost moves both, and resetHost copies
	 * defaultHost back into host.
	 */
	public String defaultHost = "https://api-host.example";
	public String host = "https://api-host.example";
	public GameLanguage language = GameLanguage.EN;// 默认en
	public boolean saveImage = true;
	private boolean isFirstOpen = true;
	public String nickname = "";
	public String extraInfo = "";
	/**
	 * The value 3 is the one isLoginModeThree tests for.
	 */
	public int loginMode = 3;
	// the callers' session state: logged in, the host record in use, storage without asking
	public boolean loggedIn = false;
	public String currentToken = null;
	public boolean ignoreStoragePermission = false;
	private int publishArea = 0;
	private int orientation = 3;  // 3: the screens follow the game's orientation
	public String gameRegion = null;
	public String gameIsoCode = null;

	public void setGameRegion(String gameRegion) {
		this.gameRegion = gameRegion;
	}

	public void setGameRegionISOCode(String gameIsoCode) {
		this.gameIsoCode = gameIsoCode;
	}

	public String getRegion() {
		return gameRegion;
	}

	/** A tablet: the smallest screen side is 600dp or more. */
	public boolean isPad() {
		// Resources.getSystem reads the system configuration, not the app's own. A smallest width
		// of 600 dp or more counts as a tablet.
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/** The screen may have a cutout to keep clear of (Android 9 and later). */
	public boolean isSafeAreaEnabled() {
		return Build.VERSION.SDK_INT >= 28;
	}

	/** The Stellar look comes with the Stellar skin. */
	public boolean isStellarTheme() {
		// A null skinPath gives false. After loadFromBundle with no skin key, skinPath is "",
		// which also gives false.
		return skinPath != null && skinPath.contains("stellar");
	}

	public void setPublishArea(int publishArea) {
		this.publishArea = publishArea;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}
    private int requestCode = 1;

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public boolean isArabic() {
		return language == GameLanguage.AR;
	}

    public boolean isLoginModeThree(){
        return loginMode == 3;
    }
    private boolean forceHiddenLogin = false;

    public void setForceHiddenLogin(boolean forceHiddenLogin) {
        this.forceHiddenLogin = forceHiddenLogin;
    }

    /**
     * BirthdayPickerDialog reads this to decide whether to mirror its layout.
     */
    public boolean isRtlOrForced(){
        return isArabic() || forceHiddenLogin;
    }

    public void resetHost() {
		this.host = defaultHost;
	}

	public void setDefaultHost(String defaultHost) {
        // A null or empty value is ignored, so the current hosts stay. A non-empty value replaces
        // both the default and the current host.
        if (!TextUtils.isEmpty(defaultHost)) {
            this.defaultHost = defaultHost;
            this.host = defaultHost;
        }
	}

    public int getLoginMode() {
        return loginMode;
    }


	public boolean isFirstGuestEnabled() {
		return isFirstGuestLogin;
	}

	public void saveToBundle(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		bundle.putBoolean("enableRequestPermission", enableRequestPermission);
		bundle.putBoolean("enableRequestPermissionRetry", enableRequestPermissionRetry);
		bundle.putBoolean("hasRequestPermission", hasRequestPermission);
		bundle.putString("skinPath", skinPath);
		bundle.putBoolean("isFirstLogin", isFirstLogin);
		bundle.putBoolean("isFirstGuestLogin", isFirstGuestLogin);
		bundle.putString("default_host", defaultHost);
		bundle.putString("host", host);
		// Language is stored as an index and restored through GameLanguage.getInstance.
		bundle.putInt("language", language.index());
		bundle.putBoolean("save_image", saveImage);
		bundle.putBoolean("has_minor", hasMinor);
		bundle.putBoolean("is_first_open", isFirstOpen);
	}

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public synchronized boolean isFirstOpenFlag() {
        return isFirstLogin;
    }

	public synchronized void setFirstOpen(boolean firstOpen) {
		Logger3.logDebug("setFirstOpen:" + firstOpen);
		isFirstOpen = firstOpen;
	}
	
	public synchronized boolean isFirstOpenChecked() {
		Logger3.logDebug("isFirstOpen:" + isFirstOpen);
		return isFirstOpen;
	}

	/**
	 * Besides storing the flag, this passes it to LinkAccountManager as whether an account can be
	 * restored.
	 */
	public synchronized void setFirstLogin(boolean firstLogin) {
		this.isFirstLogin = firstLogin;

		LinkAccountManager.getInstance().setCouldRestoreAccount(isFirstLogin);
	}

	public void setFirstGuestLogin(boolean firstGuestLogin) {
		this.isFirstGuestLogin = firstGuestLogin;
	}

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Missing keys fall back to defaults that differ from the field initializers.
     * hasRequestPermission becomes true, isFirstLogin, isFirstGuestLogin and isFirstOpen become
     * false, and skinPath becomes "" instead of null. Example: loading an empty bundle leaves
     * isFirstLogin false, although a new instance starts with true.
     */
    public void loadFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        enableRequestPermission = bundle.getBoolean("enableRequestPermission");
        enableRequestPermissionRetry = bundle.getBoolean("enableRequestPermissionRetry", true);
        hasRequestPermission = bundle.getBoolean("hasRequestPermission", true);
        skinPath = bundle.getString("skinPath", "");
        isFirstLogin = bundle.getBoolean("isFirstLogin", false);
        isFirstGuestLogin = bundle.getBoolean("isFirstGuestLogin", false);
        defaultHost = bundle.getString("default_host", "https://api-host.example");
        host = bundle.getString("host", "https://api-host.example");
        language = GameLanguage.getInstance(bundle.getInt("language", GameLanguage.EN.index()));
        saveImage = bundle.getBoolean("save_image", true);
        hasMinor = bundle.getBoolean("has_minor");
        isFirstOpen = bundle.getBoolean("is_first_open", false);
	}


}
