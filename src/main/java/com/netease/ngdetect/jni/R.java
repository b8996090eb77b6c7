package com.netease.ngdetect.jni;

public final class R {

    private R() {
    }
}
