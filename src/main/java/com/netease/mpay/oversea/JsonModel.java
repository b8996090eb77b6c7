/*
 * Base model with a type code; toJson returns an empty JSONObject here.
 */
package com.netease.mpay.oversea;

import org.json.JSONObject;

public class JsonModel {
    protected int type;

    public int getType() {
        return type;
    }

    public JSONObject toJson() {
        return new JSONObject();
    }
}
