/*
 * Keeps one LocalAccount2 per user, encrypted and hex-encoded in SharedPreferences, and copies
 * accounts with minor status 102 into a separate encrypted file store that holds a list of
 * accounts matched by user id. load reads the preferences first. Only when they are empty does it
 * fall back to the file copy, and it writes that copy back through save so later loads find it in
 * the preferences. AccountList nests its encodings: each account's JSON bytes form a list, whose
 * JSON bytes are hex-encoded under key "0" of an outer map.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

class LocalAccountStore extends PrefsBase {
    private static class SdcardAccountStore extends CachedFileStore {
        private final String key;

        public SdcardAccountStore(Context ctx, String userId, String key) {
            super(ctx, userId, "oversea6748624719139167360" , false);
            this.key = key;
        }

        private void saveAccounts(AccountList list) {
            if (list == null)
                return;
            // The whole list is re-encrypted and rewritten on every save, using the key given to
            // the constructor.
            byte[] data = encryptPadded(key, list.serialize());
            writeData(data);
        }

        private AccountList loadAccounts() {
            if (readData() != null) {
                byte[] d = decryptPadded(key, readData());
                return AccountList.deserialize(d);
            } else {
                return null;
            }
        }

        /**
         * Returns the first entry whose user id equals the store's inherited name, and only if its
         * status is 102.
         */
        public LocalAccount2 readAccount() {
            AccountList list = loadAccounts();
            if (list == null || list.accounts == null)
                return null;
            // only the first entry of this user counts
            for (LocalAccount2 a : list.accounts) {
                if (a.userId.equals(name))
                    return a.minorStatus == 102 ? a : null;
            }
            return null;
        }

        public void writeAccount(LocalAccount2 account) {
            AccountList list = loadAccounts();
            if (list != null) {
                for (LocalAccount2 a : list.accounts) {
                    if (a.userId.equals(account.userId)) {
                        // Breaking right after remove stops the for-each from advancing over a
                        // changed list, which would throw ConcurrentModificationException. Only
                        // the first entry with this user id is removed.
                        list.accounts.remove(a);
                        break;
                    }
                }
            } else {
                list = new AccountList();
            }
            // The new or updated account is always appended, so a rewritten user moves to the end
            // of the list.
            list.accounts.add(account);
            saveAccounts(list);
        }
    }

    private SdcardAccountStore store;

    protected LocalAccountStore(Context context, String userId) {
        super(context, userId);
        // The file store gets this store's name both as its user id and as its encryption key.
        store = new SdcardAccountStore(context, this.name, name);
    }

    public static class AccountList {
        private ArrayList<LocalAccount2> accounts = new ArrayList<LocalAccount2>();

        /**
         * Returns null for data that is not a string map, for a NullPointerException inside
         * decoding, and for an empty map.
         */
        public static AccountList deserialize(byte[] bytes) {
            HashMap<String, String> m = null;
            try {
                m = JsonCodec.castMap((HashMap<String, Object>) JsonCodec.fromBytes(bytes),
                        String.class, String.class);
            } catch (ClassCastException e) {
                return null;
            } catch (NullPointerException e) {
                Logger3.logException(e);
                return null;
            }
            if (m == null || m.isEmpty())
                return null;
            AccountList list = new AccountList();
            ArrayList<byte[]> accountBytes = null;
            try {
                // If the inner list fails the cast, accountBytes stays null and the result is an
                // empty list rather than null.
                accountBytes = JsonCodec.castList((ArrayList<Object>) JsonCodec.fromBytes(CryptoUtils.hexToBytes(m.remove("0"))), byte[].class);
            } catch (ClassCastException e) {
            }
            list.accounts = new ArrayList<LocalAccount2>();
            if (accountBytes != null) {
                for (byte[] cell : accountBytes) {
                    // Entries that fail to parse, including any whose status is not 102, are
                    // dropped silently.
                    LocalAccount2 account = LocalAccount2.parse(cell);
                    if (account != null)
                        list.accounts.add(account);
                }
            }
            return list;
        }

        public byte[] serialize() {
            ArrayList<byte[]> accountBytes = new ArrayList<byte[]>();
            for (LocalAccount2 a : accounts) {
                accountBytes.add(a.serialize());
            }
            HashMap<String, String> m = new HashMap<String, String>();
            // The inner JSON bytes are hex-encoded because the outer map holds only string values.
            m.put("0", CryptoUtils.bytesToHex(JsonCodec.toBytes(accountBytes)));
            return JsonCodec.toBytes(m);
        }
    }

    public void save(LocalAccount2 account) {
        if (account == null)
            return;
        // Encrypted with the name as key. apply() writes the preferences asynchronously.
        byte[] data = encrypt(name, account.serialize());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", 1);
        editor.putString("account", CryptoUtils.bytesToHex(data));
        editor.apply();
        // Only accounts with status 102 are copied to the file store, so it never receives other
        // statuses.
        if (account.minorStatus == 102)
            store.writeAccount(account);
        Logger3.logDebug("======write=======\n" + account.toString());
    }

    public LocalAccount2 load() {
        String v = prefs.getString("account", "");
        LocalAccount2 account = null;

        if (TextUtils.isEmpty(v)) {
            account = store.readAccount();
            if (account != null) {
                // Saving the recovered account fills the empty preferences and also rewrites its
                // entry in the file store.
                save(account);
            }
            Logger3.logDebug("======read sdcard=======\n" + (account != null ? account.toString() : "local account is null"));
            return account;
        } else {
            // decode yields null when decryption fails or when parse rejects the record, and this
            // branch does not fall back to the file store.
            account = decode(v);
            Logger3.logDebug("======read internal=======\n" + (account != null ? account.toString() : "local account is null"));
            return account;
        }
    }

    private LocalAccount2 decode(String v) {
        if (TextUtils.isEmpty(v)) {
            return null;
        }
        byte[] bytes = CryptoUtils.hexToBytes(v);
        bytes = decrypt(name, bytes);
        if (bytes == null)
            return null;
        return LocalAccount2.parse(bytes);
    }
}
