/*
 * Builds the device-registration request sent to /api/devices/init and parses its reply. getParams
 * collects brand, model, a tablet-or-mobile type, system name and version, and a uuid. The uuid
 * comes from the SDK context or, when that is empty, from PathUtils. parseResponse reads the
 * device object back into a NamedData holding the id and the hex-decoded enc_key bytes.
 * resolveDeviceType falls back to probing telephony system properties when screen size alone does
 * not decide the type.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdRequest extends ApiRequest<NamedData> {

    private final String systemName = "Android";
    private final String mobileType = "mobile", tabletType = "tablet";
    private final String emptyValue = "";

    public DeviceIdRequest() {
        super(1, "/api/devices/init");
    }

    private String resolveDeviceType(Context context) {
        // Screen layouts of size LARGE or above count as tablets whatever the radio; a normal-size
        // layout falls through to the modem check.
        boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isTablet) {
            return tabletType;
        }

        // A smaller screen with no detectable modem is still reported as a tablet.
        return hasCellularModem() ? mobileType : tabletType;
    }

    // Reads the baseband and RIL properties through the hidden SystemProperties API
    private boolean hasCellularModem() {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

            Method getMethod = systemPropertiesClass.getMethod("get", new Class[]{String.class, String.class});

            String baseband = (String) getMethod.invoke(null, "gsm.version.baseband", "");
            String rilImpl = (String) getMethod.invoke(null, "gsm.version.ril-impl", "");

            // Both properties blank means no modem; a value in either one is enough to report
            // true.
            if (baseband.trim().equals("") && rilImpl.trim().equals("")) {
                return false;
            }

            return true;

        } catch (SecurityException securityException) {
        } catch (NoSuchMethodException noSuchMethodException) {
        } catch (ClassNotFoundException classNotFoundException) {
        } catch (IllegalAccessException illegalAccessException) {
        } catch (IllegalArgumentException illegalArgumentException) {
        } catch (InvocationTargetException invocationTargetException) {
        }

        // Any reflection failure, such as the class or method being absent, is swallowed and
        // treated as no modem.
        return false;
    }

    @Override
    protected NamedData parseResponse(Context context, JSONObject original) throws JSONException {
        JSONObject object = getObject(original, "device");
        String deviceId = getString(object, "id");
        // enc_key is optional, so hexToBytes receives whatever getOptionalString returns when the
        // key is missing.
        String sEncKey = getOptionalString(object, "enc_key");
        return new NamedData(deviceId, CryptoUtils.hexToBytes(sEncKey));
    }

    @Override
    protected ArrayList<NameValue> getParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        // Null Build fields become an empty string; MODEL fills both device_name and device_model.
        params.add(new NamedValue("device_brand", Build.BRAND == null ? emptyValue : Build.BRAND));
        params.add(new NamedValue("device_name", Build.MODEL == null ? emptyValue : Build.MODEL));
        params.add(new NamedValue("device_type", resolveDeviceType(context)));
        params.add(new NamedValue("device_model", Build.MODEL == null ? emptyValue : Build.MODEL));
        params.add(new NamedValue("system_name", systemName));
        // An empty udid from the SDK context falls back to the uuid derived by PathUtils.
        String udid = SdkContext.getInstance().getUdid();
        if (TextUtils.isEmpty(udid)) {
            udid = PathUtils.getDeviceUuid(context);
        }
        params.add(new NamedValue("uuid", udid));
        params.add(new NamedValue("system_version", Build.VERSION.RELEASE));
        return params;
    }
}
