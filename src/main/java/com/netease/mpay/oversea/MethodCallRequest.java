/*
 * Wraps a method id and its JSON request data into one JSON object under the keys methodId and
 * reqData.
 */
package com.netease.mpay.oversea;

import org.json.JSONObject;

public class MethodCallRequest extends JsonModel{

    private String methodId;
    private JSONObject reqData;

    public MethodCallRequest(String methodId,JSONObject reqData) {
        this.methodId = methodId;
        this.reqData = reqData;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Any put failure is swallowed, so a partly filled object is still returned.
        try {
            json.put("methodId",this.methodId);
            json.put("reqData",this.reqData);
        } catch (Exception e) {
        }
        return json;
    }
}
