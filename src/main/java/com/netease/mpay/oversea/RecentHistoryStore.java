/*
 * Keeps JSON strings in a SharedPreferences file under caller-chosen keys, plus a key order list
 * saved as a JSON array under "head", newest first. The constructor loads that list, and each
 * writer updates the in-memory list and stores the entry and the new "head" in one apply. All
 * methods are synchronized on the instance.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class RecentHistoryStore implements AccountStore {
    private SharedPreferences prefs;
    private ArrayList<String> keyOrder = new ArrayList<>();
    private static final String KEY_SEQ_HEAD = "head";

    public RecentHistoryStore(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String headKey = prefs.getString(KEY_SEQ_HEAD, "");
        // A malformed "head" value is only logged, which leaves the list empty or partly filled.
        try {
            if (!TextUtils.isEmpty(headKey)) {
                JSONArray headArray = new JSONArray(headKey);
                for (int i = 0; i < headArray.length(); i++) {
                    keyOrder.add((String) headArray.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String serializeKeyOrder() {
        JSONArray array = new JSONArray(keyOrder);
        return array.toString();
    }

    @Override
    public synchronized ArrayList<String> getAll() {
        ArrayList<String> accounts = new ArrayList<>();
        // Keys whose stored value is missing or empty are skipped, so the result can be shorter
        // than the key list.
        for (String key : keyOrder) {
            String jsonStr = prefs.getString(key, "");
            if (!TextUtils.isEmpty(jsonStr)) {
                accounts.add(jsonStr);
            }
        }
        return accounts;
    }

    @Override
    public synchronized ArrayList<String> getAccounts() {
        // Returns the store's own list, not a copy.
        return keyOrder;
    }

    @Override
    public synchronized boolean matches(String key, String jsonString) {
        // Inserts only new keys, at the front. It returns false without writing anything when the
        // key already exists.
        if (keyOrder.contains(key)) {
            return false;
        }
        keyOrder.add(0, key);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(key, jsonString);
        prefsEditor.putString(KEY_SEQ_HEAD, serializeKeyOrder());
        prefsEditor.apply();
        return true;
    }

    @Override
    public synchronized boolean remove(String key, String jsonString) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Works as an upsert: an existing key gets the new value and moves to the front, and a new
        // key is added at the front. It always returns true. For example, order [b, a] with key a
        // becomes [a, b].
        if (keyOrder.contains(key)) {
            prefsEditor.remove(key);
            prefsEditor.putString(key, jsonString);
            keyOrder.remove(key);
            keyOrder.add(0, key);
            prefsEditor.putString(KEY_SEQ_HEAD, serializeKeyOrder());
            prefsEditor.apply();
        } else {
            prefsEditor.putString(key, jsonString);
            keyOrder.add(0, key);
            prefsEditor.putString(KEY_SEQ_HEAD, serializeKeyOrder());
            prefsEditor.apply();
        }
        return true;
    }

    @Override
    public synchronized boolean hasAccount(String key) {
        // Deletes the key's entry and removes the key from the order. It returns false when the
        // key is unknown.
        if (!keyOrder.contains(key)) {
            return false;
        }
        keyOrder.remove(key);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.remove(key);
        prefsEditor.putString(KEY_SEQ_HEAD, serializeKeyOrder());
        prefsEditor.apply();
        return true;
    }
}
