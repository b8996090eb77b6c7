/*
 * Holds a user's uid, minor status and ISO code, and at construction turns minor_status and
 * iso_code into a JSON string that toString returns. The uid is left out of the JSON, and if a put
 * fails, the fields already added are kept.
 */
package com.netease.mpay.oversea;

import org.json.JSONObject;

public class MinorStatusInfo extends BaseModel {
    public String uid;
    public int minorStatus;
    public String isoCode;
    public String json;

    public MinorStatusInfo(String uid,int minorStatus,String isoCode){
            this.uid = uid;
            this.minorStatus = minorStatus;
            this.isoCode = isoCode;

            JSONObject object = new JSONObject();
            try {
                object.put("minor_status",this.minorStatus);
                object.put("iso_code",isoCode);

                this.json = object.toString();
            } catch (Exception e){
                this.json = object.toString();
            }

    }

    @Override
    public String toString() {
        return json;
    }
}
