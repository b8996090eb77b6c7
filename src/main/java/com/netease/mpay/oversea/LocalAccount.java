/*
 * Keeps one process-wide record of the local guest account and converts it to and from JSON for
 * ModelStorage, which is handed this instance as its StorageCallback. The constructor initialises
 * storage, loads the guest and then derives isEmpty from uid. reset wipes every field and saves a
 * fresh timestamp on a background thread.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

class LocalAccount implements ModelStorage.StorageCallback {
    String loginChannel;
    String session;
    String appChannel;
    private long modifyTimestamp;
    String sdkVersion;
    long aid;
    /**
     * True while uid is empty or "0"; both the constructor and setJson recompute it after fields
     * change.
     */
    boolean isEmpty = true;
    String uid;
    boolean hasLogin;
    private boolean isAndroidQ = false;
    String recoveryCode;
    private static LocalAccount instance = null;

    private LocalAccount(Context context) {
        this.isAndroidQ = Build.VERSION.SDK_INT >= 29;
        ModelStorage.init(context);
        ModelStorage.loadGuest(this);
        this.isEmpty = TextUtils.isEmpty(this.uid) || this.uid.equals("0");
    }

    /**
     * Double-checked locking: only the first caller's context is used to initialise storage and
     * load the guest, and contexts passed on later calls are ignored.
     */
    static LocalAccount getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalAccount.class) {
                if (instance == null) {
                    instance = new LocalAccount(context);
                }
            }
        }

        return instance;
    }

    private void registerListener() {
        ModelStorage.archiveGuest(this);
    }

    /**
     * Below API 29 the current guest is first passed to ModelStorage.archiveGuest. Parsing "{}"
     * leaves uid and session at "0", the other strings empty, numbers 0 and hasLogin false. The
     * timestamp update and save then run through ThreadUtils, so the stored copy is written after
     * this method returns.
     */
    public synchronized void reset() {
        if (!this.isAndroidQ) {
            this.registerListener();
        }

        this.setJson("{}");
        this.isEmpty = true;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                LocalAccount.this.updateTimestamp();
            }
        });
    }

    void updateTimestamp() {
        this.modifyTimestamp = System.currentTimeMillis();
        ModelStorage.saveGuest(this);
    }

    @Override
    public String toString() {
        return this.getJson();
    }

    @Override
    public String getJson() {
        // JSONObject.putOpt skips null values, so unset strings are left out of the output, while
        // platform is always "ad".
        JSONObject obj = new JSONObject();

        try {
            obj.putOpt("hasLocalGuest", !this.isEmpty);
            obj.putOpt("uid", this.uid);
            obj.putOpt("session", this.session);
            obj.putOpt("hasLogin", this.hasLogin);
            obj.putOpt("recovery_code", this.recoveryCode);
            obj.putOpt("login_channel", this.loginChannel);
            obj.putOpt("app_channel", this.appChannel);
            obj.putOpt("sdk_version", this.sdkVersion);
            obj.putOpt("platform", "ad");
            obj.putOpt("aid", this.aid);
            obj.putOpt("modifyTimestamp", this.modifyTimestamp);
        } catch (Exception e) {
        }

        return obj.toString();
    }

    @Override
    public void setJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing uid or session defaults to "0", so an empty object yields an account that
            // counts as empty.
            this.uid = jsonObject.optString("uid", "0");
            this.session = jsonObject.optString("session", "0");
            this.hasLogin = jsonObject.optBoolean("hasLogin");
            this.recoveryCode = jsonObject.optString("recovery_code");
            this.loginChannel = jsonObject.optString("login_channel");
            this.appChannel = jsonObject.optString("app_channel");
            this.sdkVersion = jsonObject.optString("sdk_version");
            this.aid = jsonObject.optLong("aid");
            this.modifyTimestamp = jsonObject.optLong("modifyTimestamp");
            this.isEmpty = TextUtils.isEmpty(this.uid) || this.uid.equals("0");
        } catch (Exception e) {
        }

    }
}
