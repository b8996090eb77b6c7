/*
 * Value record for a locally saved account, stored as a JSON map with numeric string keys: "0"
 * user id, "1" account, "2" type, "3" minor status, "4" age status. parse reverses serialize but
 * only returns records whose minor status is 102.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import java.util.HashMap;

public final class LocalAccount2 {
    public String userId;
    public String account;
    public int accountType;
    public int minorStatus;
    public int ageStatus;

    public LocalAccount2(String userId, String account, int accountType, int minorStatus, int ageStatus) {
        this.userId = userId;
        this.account = account;
        this.accountType = accountType;
        this.minorStatus = minorStatus;
        this.ageStatus = ageStatus;
    }

    public byte[] serialize() {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("1", account);
        m.put("2", Integer.toString(accountType));
        m.put("0", userId);
        m.put("3", Integer.toString(minorStatus));
        m.put("4", Integer.toString(ageStatus));
        return JsonCodec.toBytes(m);
    }

    @Override
    public String toString() {
        // userId is left out of this text.
        return "LocalAccount:{account:" + account + ",type:" + accountType + ",minorStatus:" + minorStatus + ",ageStatus:" + ageStatus + "}\n";
    }

    /**
     * These defaults (status 102, age 2, type 0) are what parse starts from before it reads any
     * field.
     */
    private LocalAccount2() {
        minorStatus = 102;
        ageStatus = 2;
        accountType = 0;
    }

    public static LocalAccount2 parse(byte[] data) {
        HashMap<String, String> m = null;
        try {
            // Data that is not a map of strings gives a ClassCastException and yields null. Other
            // failures are not caught here.
            m = JsonCodec.castMap((HashMap<String, Object>) JsonCodec.fromBytes(data), String.class,
                    String.class);
        } catch (ClassCastException e) {
            return null;
        }
        if (m == null || m.isEmpty())
            return null;
        LocalAccount2 account = new LocalAccount2();
        String s = m.remove("2");
        // Unlike keys "3" and "4", a non-numeric type is not caught, so NumberFormatException
        // reaches the caller.
        if (!TextUtils.isEmpty(s))
            account.accountType = Integer.parseInt(s);
        else
            account.accountType = 0;
        String s2 = m.remove("4");
        s = m.remove("3");
        // A missing or non-numeric minor status falls back to 102, so such records still pass the
        // final check.
        int status = 102;
        if (!TextUtils.isEmpty(s))
            try {
                status = Integer.parseInt(s);
            } catch (Exception e) {
                status = 102;
            }
        int age = 2;
        if (!TextUtils.isEmpty(s2)) {
            try {
                age = Integer.parseInt(s2);
            } catch (Exception e) {
            }
        }
        account.account = m.remove("1");
        account.userId = m.remove("0");
        account.minorStatus = status;
        account.ageStatus = age;
        // For example, a record with "3":"101" returns null even if every other field is valid,
        // while a record without "3" returns an account with status 102.
        if (status == 102)
            return account;
        return null;
    }
}
