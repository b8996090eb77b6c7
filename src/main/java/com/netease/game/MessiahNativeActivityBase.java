/*
 * Thin NativeActivity subclass whose onCreate only defers to the platform implementation.
 */
package com.netease.game;

import android.app.NativeActivity;
import android.os.Bundle;

public class MessiahNativeActivityBase extends NativeActivity
{
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
