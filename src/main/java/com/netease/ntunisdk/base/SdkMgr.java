/*
 * Runs once per process: init is synchronized and a second call only warns, unless an earlier call
 * found no main channel, which leaves sInst null so a later call tries again. Channels are built
 * in the order of ntunisdk_data. The main one is chosen, set as sInst, and given the config props.
 * Only after that does each channel run doSepcialConfigVal and get filed into the main's maps.
 * Because sInst is set first, the other channels' hasFeature and getPropStr calls in that step
 * already read through to the main channel's config.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.utils.GaidUtils;
import com.netease.ntunisdk.base.utils.StrUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds the channels that the asset ntunisdk_data names (';'-separated class names; a class that is not in the
 * build is skipped). The first one that is not an inner channel (INNER_MODE_SECOND_CHANNEL) is the main channel: it gets
 * the config of the asset ntunisdk_config (or ntunisdk.cfg, maybe base64) as props, the inner channels in sdkInstMap
 * and the other channels, the login SDKs, in loginSdkInstMap.
 */
public class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    private static final String BASE_VERSION = "2.0.0";
    public static final String DATA_FILE = "ntunisdk_data";

    private static SdkBase sInst = null;

    public static String getBaseVersion() {
        return BASE_VERSION;
    }

    public static GamerInterface getInst() {
        return sInst;
    }

    public static synchronized void init(Context ctx) {
        if (sInst != null) {
            UniSdkUtils.w(TAG, "init again");
            return;
        }
        GaidUtils.init(ctx);
        List<SdkBase> others = new ArrayList<>();
        SdkBase main = null;
        for (Object obj : createClasses(ctx, SdkBase.class)) {
            SdkBase sdk = (SdkBase) obj;
            // sInst is still null here, so hasFeature sees only the props a channel set itself
            // (e.g. in its constructor). After main is chosen, any later channel that is not inner
            // goes to others and ends up a login channel.
            if (main == null && !sdk.hasFeature("INNER_MODE_SECOND_CHANNEL")) {
                main = sdk;
            } else {
                others.add(sdk);
            }
        }
        if (main == null) {
            UniSdkUtils.e(TAG, "no main channel in " + DATA_FILE);
            return;
        }
        sInst = main;
        // ntunisdk.cfg is read only when ntunisdk_config is missing or unreadable, not when it is
        // empty.
        String config = readAsset(ctx, "ntunisdk_config");
        if (config == null) {
            config = readAsset(ctx, "ntunisdk.cfg");
        }
        JSONObject json = parseConfig(config);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            main.doConfigVal(json, keys.next());
        }
        main.doSepcialConfigVal(json);
        for (SdkBase sdk : others) {
            sdk.doSepcialConfigVal(json);
            // Unlike the test at 658, this one reads through to the main channel's config. A
            // channel without its own INNER_MODE_SECOND_CHANNEL therefore becomes inner if the
            // config sets that key to 1.
            if (sdk.hasFeature("INNER_MODE_SECOND_CHANNEL")) {
                main.sdkInstMap.put(sdk.getChannel(), sdk);
            } else {
                main.loginSdkInstMap.put(sdk.getChannel(), sdk);
            }
        }
        UniSdkUtils.i(TAG, "main channel " + main.getChannel() + ", inner " + main.sdkInstMap.keySet()
                + ", login " + main.loginSdkInstMap.keySet());
    }

    /** The objects of the classes named in ntunisdk_data that are of the given type, built with their (Context) ctor */
    static List<Object> createClasses(Context ctx, Class<?> type) {
        List<Object> result = new ArrayList<>();
        String data = readAsset(ctx, DATA_FILE);
        if (data == null) {
            UniSdkUtils.e(TAG, DATA_FILE + " not found");
            return result;
        }
        // Names keep their file order. Blanks around a name are trimmed, and empty entries such as
        // the middle one in "a.B; ;c.D" are skipped.
        for (String name : data.split(";")) {
            name = name.trim();
            if (name.isEmpty()) {
                continue;
            }
            try {
                Class<?> cls = Class.forName(name);
                // A class that is not of the given type is skipped without a log.
                if (type.isAssignableFrom(cls)) {
                    result.add(cls.getConstructor(Context.class).newInstance(ctx));
                }
            } catch (ClassNotFoundException e) {
                UniSdkUtils.w(TAG, name + " is not in this build, skipped");
            } catch (Throwable e) {
                UniSdkUtils.e(TAG, "can't create " + name + ": " + e);
            }
        }
        return result;
    }

    private static String readAsset(Context ctx, String name) {
        // try-with-resources closes the stream on every path.
        try (InputStream in = ctx.getAssets().open(name, AssetManager.ACCESS_BUFFER)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            // A missing asset and a read or decode error both give null, so callers cannot tell
            // them apart.
            return null;
        }
    }

    private static JSONObject parseConfig(String config) {
        // null or empty text gives an empty object, so no config props are set.
        if (TextUtils.isEmpty(config)) {
            return new JSONObject();
        }
        try {
            // When StrUtil.isBase64 accepts the text, it is decoded as UTF-8 before parsing.
            if (StrUtil.isBase64(config)) {
                config = new String(Base64.decode(config, Base64.DEFAULT), StandardCharsets.UTF_8);
            }
            return new JSONObject(config);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "config parse to json error: " + e);
            return new JSONObject();
        }
    }
}
