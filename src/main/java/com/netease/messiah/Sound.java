/*
 * Holds an empty sound hook: the constructor and initialize do nothing.
 */
package com.netease.messiah;

import android.app.Activity;

public class Sound {
    public Sound(Activity activity) {

    }

    public void initialize() {

    }

}
