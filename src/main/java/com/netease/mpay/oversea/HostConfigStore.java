/*
 * Stores a list of SessionRecord accounts in the preferences from PrefsBase, under the host key,
 * as a hex string of the PackedItems bytes. Each public method loads and decodes the whole list
 * and works on it in memory. Writes then re-encode and save the whole list. Accounts are matched
 * by token, and the current account is the entry whose token equals SdkContext's currentToken
 * setting.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class HostConfigStore extends PrefsBase {

    public HostConfigStore(Context context, String server) {
        super(context, server);
    }

    private PackedItems loadConfig() {
        PackedItems config = null;
        // A missing or empty entry gives a fresh empty PackedItems rather than null.
        String configStr = prefs.getString("host", "");
        if (!TextUtils.isEmpty(configStr)) {
            config = parseConfig(configStr);
        } else {
            config = new PackedItems();
        }
        return config;
    }

    public void saveAccount(SessionRecord sessionRecord) {
        if (sessionRecord == null) {
            return;
        }
        PackedItems config = loadConfig();
        if (config == null) {
            config = new PackedItems();
        }
        // Removing the entry that has the same token and then appending the new one keeps tokens
        // unique and moves the saved account to the end. The break leaves the loop right after the
        // removal, so iteration never continues over the changed list.
        for (SessionRecord item : config.items) {
            if (item.token.equals(sessionRecord.token)) {
                config.items.remove(item);
                break;
            }
        }
        config.items.add(sessionRecord);
        saveConfig(config);
    }

    public SessionRecord getCurrentAccount() {
        PackedItems config = loadConfig();
        if (config == null) {
            config = new PackedItems();
        }
        if (config.items.isEmpty()){
            return null;
        }
        for (SessionRecord item : config.items) {
            if (item.token.equals(SdkContext.getSettings().currentToken)){
                return item;
            }
        }
        return null;
    }

    public void removeCurrentAccount() {
        PackedItems config = loadConfig();
        if (config == null) {
            config = new PackedItems();
        }
        for (SessionRecord item : config.items) {
            if (item.token.equals(SdkContext.getSettings().currentToken)){
                config.items.remove(item);
                break;
            }
        }
        saveConfig(config);
    }

    private PackedItems parseConfig(String configStr) {
        PackedItems config;
        byte[] bin = CryptoUtils.hexToBytes(configStr);
        // Text that is not valid hex, or bytes that PackedItems cannot read, fall back to an empty
        // list, so the next save overwrites the stored accounts.
        if (bin == null) {
            return new PackedItems();
        }
        config = PackedItems.fromBytes(bin);
        if (config == null) {
            config = new PackedItems();
        }
        return config;
    }

    private void saveConfig(PackedItems config) {
        if (config == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version",1);
        editor.putString("host", CryptoUtils.bytesToHex(config.toBytes()));
        // The version key is written as 1 on every save, and apply writes asynchronously.
        editor.apply();
    }
}
