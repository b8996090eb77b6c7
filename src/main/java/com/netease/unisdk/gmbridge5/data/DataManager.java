package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.log.NgLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * The GM bridge's state: the role, the game's answer to the last token request ({"url": the GM page with its token})
 * and the menus that have unread messages (red dots). A token answer opens one page: it is used up by getWholeUrl.
 */
public class DataManager {
    private static final String TAG = "gm_bridge DataManager";
    private String mRoleId;
    private String mGenTokenResponse;
    private final LinkedHashSet<String> mRedIds = new LinkedHashSet<>();

    public DataManager(Context context) {
    }

    public synchronized void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public synchronized void setGenTokenResponse(String response) {
        mGenTokenResponse = response;
    }

    /** the page for refer, from the token answer; null when a token has to be asked for */
    public synchronized String getWholeUrl(String refer) {
        if (TextUtils.isEmpty(mGenTokenResponse)) {
            return null;
        }
        String response = mGenTokenResponse;
        mGenTokenResponse = null;
        try {
            String url = new JSONObject(response).optString("url");
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (!TextUtils.isEmpty(mRoleId)) {
                builder.appendQueryParameter("role_id", mRoleId);
            }
            if (!TextUtils.isEmpty(refer)) {
                builder.appendQueryParameter("refer", refer);
            }
            return builder.build().toString();
        } catch (Exception e) {
            NgLog.e(TAG, "gen token response is no JSON: " + e.getMessage());
            return null;
        }
    }

    public synchronized void addRedIds(String menuId) {
        if (!TextUtils.isEmpty(menuId)) {
            mRedIds.add(menuId);
        }
    }

    public synchronized List<String> getRedIds() {
        return new ArrayList<>(mRedIds);
    }
}
