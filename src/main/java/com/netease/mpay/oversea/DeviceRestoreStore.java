/*
 * Keeps one process-wide store for an AccountBundle saved in preferences under "device_restore".
 * Calling getInstance with a different non-null name replaces that store. The first read decodes
 * the stored hex string, decrypts it using the prefs name, rebuilds the bundle and caches it in a
 * volatile field. A save updates the cache, encrypts and hex-encodes the bundle, and writes it in
 * the background with apply.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

public class DeviceRestoreStore extends PrefsBase {
    private static volatile DeviceRestoreStore instance;

    private volatile AccountBundle deviceRestore;

    private DeviceRestoreStore(Context context, String name) {
        super(context, name);
    }

    public static DeviceRestoreStore getInstance(Context context, String name) {
        // The outer test lets the common case skip the lock, and the inner test repeats it under
        // the lock. A null name reuses any existing instance, and a first call with null creates
        // one with a null name.
        if (instance == null || (name != null && !TextUtils.equals(name, instance.name))) {
            synchronized (DeviceRestoreStore.class) {
                if (instance == null) {
                    instance = new DeviceRestoreStore(context, name);
                } else if (name != null && !TextUtils.equals(name, instance.name)) {
                    // 当name变动时，刷新缓存
                    instance = new DeviceRestoreStore(context, name);
                }
            }
        }
        return instance;
    }

    public AccountBundle getDeviceRestore() {
        if (deviceRestore == null) {
            synchronized (DeviceRestoreStore.class) {
                if (deviceRestore == null) {
                    String retrievedBundle = prefs.getString("device_restore", "");
                    // When nothing is stored, or the stored value is empty, the result is a new
                    // empty bundle rather than null.
                    if (TextUtils.isEmpty(retrievedBundle)) {
                        deviceRestore = new AccountBundle();
                    } else {
                        deviceRestore = parseDeviceRestore(retrievedBundle);
                    }
                }
            }
        }
        return deviceRestore;
    }

    public synchronized void saveDeviceRestore(AccountBundle deviceRestore) {
        this.deviceRestore = deviceRestore;
        // The bundle is serialised and encrypted with prefsName as the key, so reads have to
        // decrypt with that same name.
        byte[] priBytes = encrypt(prefsName, deviceRestore.toBytes());
        String retrievedBundle = CryptoUtils.bytesToHex(priBytes);
        prefs.edit().putString("device_restore", retrievedBundle).apply();
    }

    private AccountBundle parseDeviceRestore(String data) {
        byte[] bytes = CryptoUtils.hexToBytes(data);
        if (null == bytes) {
            return new AccountBundle();
        } else {
            return AccountBundle.fromBytes(decrypt(prefsName, bytes));
        }
    }
}
