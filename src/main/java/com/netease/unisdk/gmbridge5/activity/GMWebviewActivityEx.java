package com.netease.unisdk.gmbridge5.activity;

/** The GM page for Android 8.0 with a newer target, where a fixed orientation and a translucent theme can't be combined; see the manifest. */
public class GMWebviewActivityEx extends GMWebviewActivity {
}
