/*
 * Subclasses the imported entry activity unchanged; all behaviour comes from its parent.
 */
package com.netease.h75na.wxapi;

import com.netease.mpay.oversea.thirdapi.WeChatEntryActivity;

public class WXEntryActivity extends WeChatEntryActivity {
}
