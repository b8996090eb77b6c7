/*
 * Model wrapping a string-to-string map; the given map is stored as is, not copied.
 */
package com.netease.mpay.oversea;

import java.util.HashMap;
import java.util.Map;

public class ParamsHolder extends BaseModel {

    public Map<String, String> params;

    public ParamsHolder(HashMap<String, String> params) {
        this.params = params;
    }
}
