package com.netease.mpay.oversea;

import android.content.Context;

/** The encrypted preferences where the game's role records for an app id are kept. */
public class RoleStore extends PrefsBase {
    public RoleStore(Context context, String appId) {
        super(context, appId);
    }
}
