package com.renretor.app.fcount.fcount

/**
 * Implement to make the library use this value in place of the device's android id.
 */
public interface AndroidIdOverrider {

    /**
     * The android id to use whenever requesting / loading the android id.
     */
    public val androidId: String
}
