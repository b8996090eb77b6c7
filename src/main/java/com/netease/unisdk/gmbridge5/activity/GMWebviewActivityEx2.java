package com.netease.unisdk.gmbridge5.activity;

/** The GM page with a translucent theme (THEME_TRANSLUCENT); see the manifest. */
public class GMWebviewActivityEx2 extends GMWebviewActivity {
}
