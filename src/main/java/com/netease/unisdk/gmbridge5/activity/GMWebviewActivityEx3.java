package com.netease.unisdk.gmbridge5.activity;

/** The GM page in a process of its own (GM_WEBVIEW_SINGLE_PROCESS), reached through GMRemoteService; see the manifest. */
public class GMWebviewActivityEx3 extends GMWebviewActivity {
}
