package com.netease.ntunisdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer codes of the extend channel's methods
 */
public enum ExtendCode {
    SUCCESS(0, "succ"),
    PARAM_ERROR(2, "param error"),
    UNKNOWN_ERROR(10000, "unknown error");

    private final int code;
    private final String describe;

    ExtendCode(int code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    public int getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }

    /** Puts respCode and respMsg of the code into the answer */
    public static void formatResult(JSONObject result, ExtendCode code) {
        try {
            result.put("respCode", code.getCode());
            result.put("respMsg", code.getDescribe());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
