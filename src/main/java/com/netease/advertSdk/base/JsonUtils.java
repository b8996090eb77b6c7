/*
 * Converts between org.json values, Java maps and lists, and Android Bundles, and checks whether a
 * string looks like a JSON object. The map path through jsonToMap, toMap and toList recurses, so
 * nested objects and arrays become nested Map and List values. The Bundle path handles only one
 * level: nested objects are stored as JSON text and arrays as string arrays. jsonStringToBundle
 * and isJson catch parse errors and return null or false instead.
 */
package com.netease.advertSdk.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {

	public static final String TAG = "JsonUtils";

	public static Map<String, Object> jsonToMap(JSONObject json)
			throws JSONException {
		Map<String, Object> retMap = new HashMap<String, Object>();

		// JSONObject.NULL, the JSON null value, gives an empty map instead of an exception.
		if (json != JSONObject.NULL) {
			retMap = toMap(json);
		}
		return retMap;
	}

	/**
	 * Scalars, including JSONObject.NULL, are kept as they are. Only JSONArray and JSONObject
	 * values are converted, recursively. For example, {"a":[1,{"b":2}]} becomes a -> List[1,
	 * Map{b=2}].
	 */
	private static Map<String, Object> toMap(JSONObject object)
			throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();

		Iterator<String> keysItr = object.keys();
		while (keysItr.hasNext()) {
			String key = keysItr.next();
			Object value = object.get(key);

			if (value instanceof JSONArray) {
				value = toList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}

	private static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if (value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}

			else if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}

	/**
	 * Keeps only String values and JSONObject values, the latter as JSON text. Numbers, booleans,
	 * and the Map or List values made by jsonToMap are dropped, so {a:"x", b:2} gives {a:"x"}. A
	 * null input gives an empty map.
	 */
	public static Map<String, String> obj2str(Map<String, Object> mapObj) {
		Map<String, String> retMap = new HashMap<String, String>();
		if (mapObj == null) {
			return retMap;
		}

		for (Map.Entry<String, Object> entry : mapObj.entrySet()) {
			try {
				if (entry.getValue() instanceof String) {
					retMap.put(entry.getKey(), (String) entry.getValue());
				} else if (entry.getValue() instanceof JSONObject) {
					JSONObject value = (JSONObject) entry.getValue();
					Log.d(TAG, "json value:" + value.toString());
					retMap.put(entry.getKey(), value.toString());
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
		return retMap;
	}

    public static Bundle jsonStringToBundle(String jsonStr){
        try {
            return jsonToBundle(toJsonObject(jsonStr));

        } catch (JSONException e) {

        }
        // Returns null, not an empty Bundle, when jsonStr is not a valid JSON object.
        return null;
    }

    private static JSONObject toJsonObject(String jsonStr) throws JSONException{
        return new JSONObject(jsonStr);
    }

    private static Bundle jsonToBundle(JSONObject json) throws JSONException {
        Bundle retBundle = new Bundle();

        try {
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // A JSON null comes back as JSONObject.NULL, not Java null. It therefore reaches
                // the final else and is stored as the string "null".
                Object value = json.opt(key);

                if(value == null) {
                    continue;
                }

                // The Bundle type follows the parsed Java type: whole numbers that fit an int
                // arrive as Integer, larger ones as Long, and fractions as Double.
                if(value instanceof String) {
                    retBundle.putString(key, (String) value);
                }else if(value instanceof Integer) {
                    retBundle.putInt(key, (Integer) value);
                } else if(value instanceof Long) {
                    retBundle.putLong(key, (Long) value);
                }else if(value instanceof Boolean) {
                    retBundle.putBoolean(key, (Boolean) value);
                }else if(value instanceof Double) {
                    retBundle.putDouble(key, (Double) value);
                }else if(value instanceof Float) {
                    retBundle.putFloat(key, (Float) value);
                }else if(value instanceof JSONObject) {
                    retBundle.putString(key, value.toString());
                } else if(value instanceof JSONArray) {
                    // Each element is stored by its toString, so [1,true,{"k":2}] becomes
                    // {"1","true","{\"k\":2}"}.
                    JSONArray ja = (JSONArray) value;
                    String strArr[] = new String[ja.length()];

                    for (int c = 0; c != ja.length(); ++c) {
                        Object objJa = ja.opt(c);
                        if(objJa != null) {
                            strArr[c] = objJa.toString();
                        }
                        else {
                            strArr[c] = "";
                        }
                    }
                    retBundle.putStringArray(key, strArr);
                }
                else {
                    retBundle.putString(key, String.valueOf(value));
                }
            }
        }catch(Exception e) {
            // A failure partway through is printed, and the entries stored up to that point are
            // returned.
            e.printStackTrace();
        }

        return retBundle;
    }

    /**
     * Copies the bundle's entries one level deep into a new map. A null bundle gives an empty map.
     */
    public static Map<String, Object> bundle2Map(Bundle ba){
        Map<String, Object> retMap = new HashMap<String, Object>();
        if(ba != null) {
            for(String key : ba.keySet()) {
                Object value = ba.get(key);
                retMap.put(key, value);
            }
        }
        return retMap;
    }


    public static boolean isJson(String value) {
        try {
            // Only strings that start with '{' get past this check. "[1]" and " {}" with a leading
            // space both return false before any parsing.
            if(TextUtils.isEmpty(value) || !value.startsWith("{")) {
                return false;
            }

            // nextValue reads only the first value, so text after a complete object, as in "{}x",
            // is not checked.
            Object obj = new JSONTokener(value).nextValue();
            if(obj instanceof JSONObject || obj instanceof JSONArray) {
                return true;
            }else {
                return false;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
