/*
 * Builds, on the first init, a fixed set of three tools and an index from each tool's method ids
 * to that tool. extendFunc calls look the id up and go to that one tool, while onActivityResult
 * and onResume go to every tool in registration order. Until init has run the index is empty, so
 * each extendFunc call is dropped.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Routes the extend channel's methods to the tool that offers each (network cards, network card binding, screen
 * brightness)
 */
public class ExtendFuncManager {
    private static final String TAG = "ExtendFuncManager";
    private static final ExtendFuncManager sInstance = new ExtendFuncManager();

    public interface ExtendFuncInterface {
        String[] getMethodIds();

        void extendFunc(String methodId, JSONObject data, SdkBase instance, Context context);

        void extendFunc(String methodId, JSONObject data, SdkBase instance, Context context, Object... args);

        void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase instance, Context context);

        void onResume(SdkBase instance, Context context);
    }

    private final List<ExtendFuncInterface> mTools = new ArrayList<>();
    private final Map<String, ExtendFuncInterface> mMethods = new HashMap<>();

    public static ExtendFuncManager getInstance() {
        return sInstance;
    }

    public synchronized void init(SdkBase sdk) {
        // A non-empty tool list means init already ran, so repeated calls add no duplicate tools.
        if (!mTools.isEmpty()) {
            return;
        }
        mTools.add(NetworkCardInfo.getInstance());
        mTools.add(new NetworkCardManager());
        mTools.add(new ScreenBrightness());
        for (ExtendFuncInterface tool : mTools) {
            for (String methodId : tool.getMethodIds()) {
                // Ids are lowercased here and in tool(), so matching ignores case; if two tools
                // declare the same id, the one added later wins.
                mMethods.put(methodId.toLowerCase(), tool);
            }
        }
    }

    private ExtendFuncInterface tool(String methodId) {
        ExtendFuncInterface tool = mMethods.get(methodId.toLowerCase());
        if (tool == null) {
            UniSdkUtils.d(TAG, "no tool for " + methodId);
        }
        return tool;
    }

    public void extendFunc(String methodId, JSONObject data, SdkBase instance, Context context) {
        ExtendFuncInterface tool = tool(methodId);
        if (tool != null) {
            tool.extendFunc(methodId, data, instance, context);
        }
    }

    public void extendFunc(String methodId, JSONObject data, SdkBase instance, Context context, Object[] args) {
        ExtendFuncInterface tool = tool(methodId);
        if (tool != null) {
            // The varargs overload is called with args passed through as the array.
            tool.extendFunc(methodId, data, instance, context, args);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase instance, Context context) {
        for (ExtendFuncInterface tool : mTools) {
            tool.onActivityResult(requestCode, resultCode, data, instance, context);
        }
    }

    public void onResume(SdkBase instance, Context context) {
        for (ExtendFuncInterface tool : mTools) {
            tool.onResume(instance, context);
        }
    }
}
