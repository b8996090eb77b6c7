package com.netease.unisdk.dctool;

/** Stand-in for the dctool library's listener (the library is native and not rebuilt). */
public interface unisdkdctoolListener {
    void onUploadID(String s);
}
