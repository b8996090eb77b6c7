package com.netease.ntunisdk.ngplugin.dynamic;

/** An answer of the text server. */
public class Response {
    public byte[] content;
}
