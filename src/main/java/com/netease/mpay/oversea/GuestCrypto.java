/*
 * Decodes and encodes strings using a random code and Base64. decryptGuest first tries a layered
 * format. It falls back to simpleDecrypt whenever that attempt fails or yields something other
 * than a JSON object. simpleEncrypt writes the random code followed by Base64 text, which is the
 * form simpleDecrypt reads back. Empty input, or input that lacks the random code, decodes to
 * "{}".
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

class GuestCrypto {

    private static final String TAG = "GuestEncryptment";

    static String decryptGuest(String recvStr, String randomCode) {
        if (TextUtils.isEmpty(recvStr)) {
            Logger3.logDebug("decrypt error");
            return "{}";
        }
        String simpleDecrypted = null;
        try {
            // Expects the form "count+index+body". First, count '=' characters are put back into
            // body at index. Next, the first len characters plus as many as len has digits are
            // dropped; a 5-character code gives len 4, so 4 + 1 = 5 characters go. Any failure,
            // such as a missing '+', is caught and leads to the fallback.
            int len = randomCode.length() - 1;

            int lIndex = recvStr.indexOf("+");
            String equal = recvStr.substring(0, lIndex);
            StringBuilder equalBuffer = new StringBuilder();
            for (int i = 0; i != Integer.parseInt(equal); i++) {
                equalBuffer.append("=");
            }
            String rest = recvStr.substring(lIndex + 1);

            int rIndex = rest.indexOf("+");
            String rIndexStr = rest.substring(0, rIndex);

            String realStr = rest.substring(rIndex + 1);
            int realIndex = Integer.parseInt(rIndexStr);
            String newRealStr = realStr.substring(0, realIndex) + equalBuffer.toString() + realStr.substring(realIndex);
            simpleDecrypted = "\n" + newRealStr.substring(len + String.valueOf(len).length());
            // Reversing moves the prepended newline to the end of the Base64 text.
            simpleDecrypted = new StringBuilder(simpleDecrypted).reverse().toString();

            simpleDecrypted = new String(Base64.decode(simpleDecrypted, Base64.DEFAULT), "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(simpleDecrypted) || !isJson(simpleDecrypted) ? simpleDecrypt(recvStr, randomCode) : simpleDecrypted;
    }

    static String simpleDecrypt(String recvStr, String randomCode) {
        if (recvStr != null) {
            recvStr = recvStr.trim();
        } else {
            recvStr = "";
        }
        randomCode = randomCode.trim();

        if (TextUtils.isEmpty(recvStr) || !recvStr.contains(randomCode)) {
            Logger3.logDebug("simpleDecrypt error");
            return "{}";
        }
        String simpleDeStr = recvStr;
        try {
            String realStr = "";
            int indexRandomCode = recvStr.indexOf(randomCode);
            if (indexRandomCode >= 0) {
                // Cuts randomCode.length() characters from the front, whatever position indexOf
                // found the code at.
                realStr = recvStr.substring(randomCode.length());
            } else {
                return "{}";
            }
            // If Base64 decoding fails, the trimmed input is returned unchanged.
            simpleDeStr = new String(Base64.decode(realStr, Base64.DEFAULT), "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return simpleDeStr;
    }

    static String simpleEncrypt(String sendStr, String randomCode) {
        String simpleEncrypted = sendStr.trim();
        try {
            // Base64.DEFAULT wraps long output with line breaks, and trim removes only the outer
            // whitespace. If encoding throws, the trimmed sendStr is returned without the code.
            String encoded = Base64.encodeToString(sendStr.getBytes("UTF-8"), Base64.DEFAULT);
            simpleEncrypted = randomCode.trim() + encoded.trim();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return simpleEncrypted;
    }

    /**
     * Only a JSON object counts; a JSON array or plain text gives false.
     */
    private static boolean isJson(String str) {
        boolean likeJson = false;
        try {
            new JSONObject(str);
            likeJson = true;
        } catch (JSONException e) {
            likeJson = false;
        }
        Logger3.logInfo(TAG, "likeJson: " + likeJson);
        return likeJson;
    }
}
