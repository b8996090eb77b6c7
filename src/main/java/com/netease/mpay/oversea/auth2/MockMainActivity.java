package com.netease.mpay.oversea.auth2;

import android.app.Activity;
import android.os.Bundle;

import com.netease.ntunisdk.base.SdkMgr;

/**
 * A screen a link opens in place of the game's main activity: it knows whether this launch started the app (cold)
 * or found the game running, which builds SdkMgr at its start (hot).
 */
public class MockMainActivity extends Activity {
    protected boolean mIsColdLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsColdLaunch = SdkMgr.getInst() == null;
    }
}
