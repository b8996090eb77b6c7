/*
 * Gathers static helpers for the counting library: clock readings corrected by a stored server
 * sync, date strings built from that clock, JSON assembly from maps, MD5 and HMAC-SHA256 hex
 * digests, Base64 via TextCodec, and permission and class-presence checks. The time helpers all go
 * through getCorrectedTimeMillis, so every date and stamp follows the offset kept in ConfigHolder.
 * The digest helpers share toHexString and toHexChars, which both give lowercase hex with two
 * characters per byte. Most methods catch their own checked exceptions and fall back to an empty,
 * null or false result.
 */
package com.netease.mcount.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.mcount.upload.ConfigHolder;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

    /**
     * Adds the monotonic time elapsed since the sync to the synced wall time, so changes to the
     * device clock after a sync have no effect; e.g. lastSyncTime 1,000,000 recorded at
     * lastCheckTime 5,000 and elapsedRealtime now 8,000 gives 1,003,000.
     */
    public static long getCorrectedTimeMillis() {
    	// return System.currentTimeMillis() if never sync time.
    	if (ConfigHolder.lastSyncTime <= 0) {
    		return System.currentTimeMillis();
    	}
    	
    	long now = SystemClock.elapsedRealtime();
    	return (ConfigHolder.lastSyncTime + now - ConfigHolder.lastCheckTime);
    }
    
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(getCorrectedTimeMillis()));
    }

    /** A stamp for file names: yyyyMMddHHmmss */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(getCorrectedTimeMillis()));
    }

    /** The id of a tracker instance in the preferences: the MD5 of appKey_appSecret */
    public static String getAppUuid(String appKey, String appSecret) {
        // getBytes uses the platform default charset, so keys outside ASCII give ids that depend
        // on that charset.
        return toHexString(md5(joinWithUnderscore(appKey, appSecret).getBytes()));
    }

    /** HttpDNS is off unless its agent is in the build */
    public static boolean isHttpDnsDisabled() {
        // Goes by whether the agent class can be loaded with Class.forName.
        return !isClassAvailable("com.netease.ntunisdk.core.httpdns.HttpDnsAgent");
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(getCorrectedTimeMillis()));
    }
    
    /**
     * Builds {"step": step, "raw_info": {"key": key, "segmentation": {...}}}; if a put fails, the
     * object is returned as far as it got.
     */
    public static JSONObject buildEventJson(String step, String key, Map<String, Object> segmentation) {
        JSONObject json = new JSONObject();

        try {
            json.put("step", step);

            // build raw_info
            JSONObject rawInfo = new JSONObject();
            rawInfo.put("key", key);
            JSONObject segJson = new JSONObject(segmentation);
            rawInfo.put("segmentation", segJson);

            json.put("raw_info", rawInfo);
        } catch (JSONException e) {
            logThrowable(e);
        }

        return json;
    }
    
    public static String joinWithUnderscore(String left, String right) {
        StringBuilder builder = new StringBuilder();
        builder.append(left);
        builder.append("_");
        builder.append(right);

        return builder.toString();
    }
    
    /**
     * Reads the array as key, value, key, value; null or an odd length gives an empty map, e.g.
     * {"a", 1, "b", 2} gives a=1, b=2. Keys go through String.valueOf, so a null key becomes
     * "null", and a repeated key keeps its last value.
     */
    public static Map<String, Object> toMap(Object[] objects) {
        Map<String, Object> map = new HashMap<String, Object>();

        if (objects == null || ((objects.length % 2) != 0)) {
            return map;
        }

        for (int i = 0; i < objects.length; i += 2) {
            map.put(String.valueOf(objects[i]), objects[i + 1]);
        }

        return map;
    }
    
    public static final void logMessage(String msg) {
    }
    
    /**
     * Keys shorter than six characters, or empty, go to logMessage instead; for longer keys the
     * first six characters are added to the log tag, and output appears only when the holder's
     * encrypted flag is set.
     */
    public static final void logDebugTagged(final String appKey, final String tag, final String msg) {
    	if (!TextUtils.isEmpty(appKey) && appKey.length() >= 6) {
            ConfigHolder cfg = com.netease.mcount.upload.ConfigHolder.getInstance(appKey, tag);
    		if (cfg.encrypted) {
	        	Log.v("MCountDebug - " + tag + appKey.substring(0, 6), msg);
    		}
    	} else {
    		logMessage(appKey + " " + msg);
    	}
    }
    
    public static void logThrowable(Throwable e) {
    }

    public static void putOptAll(JSONObject json, Map<String, Object> segmentation) {
        if (segmentation == null) {
            return;
        }
        Set<String> keys = segmentation.keySet();
        for (String key : keys) {
            try {
                // putOpt leaves out an entry whose key or value is null instead of failing.
                json.putOpt(key, segmentation.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Keys are trimmed first, so " a" and "a" fall on the same JSON key and the later entry wins;
     * a failed put skips that entry only.
     */
    public static JSONObject mapToJson(Map<String, Object> paramsMap) {
        if (paramsMap == null) {
            return null;
        }

        JSONObject jsonData = new JSONObject();
        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
        	try {
                jsonData.put(entry.getKey().trim(), entry.getValue());
            } catch (JSONException e) {
                logThrowable(e);
            }
        }
        return jsonData;
    }
    
	public static boolean isEnabled() {
		return true;
	}

	public static boolean isSuccessStatus(int code) {
		// Only 200 and 201 count; any other 2xx code is treated as failure.
		return code == 200 || code == 201;
	}
    
    public static boolean isWifiNetwork(Context context) {
    	// Decided only by the type string from NetworkInfo2 being exactly "wifi".
    	return "wifi".equals(NetworkInfo2.getNetworkType());
    }
    
    public static boolean hasPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any exception from the package manager is logged and reported as not granted.
            return (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            logThrowable(e);
        }

        return false;
    }
    
    public static byte[] md5(byte[] data) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // With no MD5 provider the result is null instead of a digest.
            return null;
        }

        md.update(data);
        return md.digest();
    }
    
    public static String encodeBase64(String text) {
        // NO_WRAP keeps the output on one line with no line breaks; null input gives null.
        return (text == null) ? null : TextCodec.encode(text.getBytes(), Base64.NO_WRAP);
    }

    public static String decodeBase64(String text) {
        return (text == null) ? null : new String(TextCodec.decode(text, Base64.NO_WRAP));
    }
    
    public static String toHexString(byte[] buf) {
        StringBuffer strbuf = new StringBuffer();

        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF turns negative bytes into 0..255; single-digit values get a
            // leading zero, e.g. 0x0a gives "0a" and -1 gives "ff".
            if (Integer.toHexString(0xFF & buf[i]).length() == 1) {
                strbuf.append("0");
            }

            strbuf.append(Integer.toHexString(0xFF & buf[i]));
        }

        return strbuf.toString();
    }
    
    /**
     * Encodes key and data as UTF-8 and returns the MAC as 64 lowercase hex characters; "" is
     * returned only if UTF-8 encoding is refused.
     */
    public static String signHmac(String key, String data) {
        try {
            return hmacSha256(key.getBytes("UTF-8"), data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            logThrowable(e);
        }
        return "";
    }
    
    private static byte[] toHexChars(byte[] mac) {
        byte[] ret = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                'b', 'c', 'd', 'e', 'f'};

        byte[] b2 = new byte[mac.length * 2];

        int v;
        int pos = 0;
        for (int i = 0; i < mac.length; i++) {
            v = 0xff & mac[i];
            // The high nibble goes first, then the low one, e.g. 0xAB gives 'a' then 'b'.
            b2[pos++] = ret[(v >>> 4) & 0xf];
            b2[pos++] = ret[v & 0xf];
        }

        return b2;
    }
    
    private static String hmacSha256(byte[] key, byte[] data) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            return new String(toHexChars(mac.doFinal(data)));
        } catch (Exception e) {
            // Any failure in key setup or MAC lookup is rethrown unchecked, so signHmac does not
            // catch it.
            throw new RuntimeException(e);
        }
    }

    public static String getUriLastSegment(String uri) {
    	return Uri.parse(uri).getLastPathSegment();
    }

    /**
     * Class.forName also initialises the class; ClassNotFoundException gives false, and errors
     * such as a LinkageError are logged and also give false.
     */
    public static boolean isClassAvailable(String className) {
    	boolean ret = true;
    	try{
    		Class.forName(className);
    	}catch(Exception ex){
    		ret = false;
    	}catch(Throwable t) {
    		logThrowable(t);
    		ret = false;
    	}
    	return ret;
    }
 
}
