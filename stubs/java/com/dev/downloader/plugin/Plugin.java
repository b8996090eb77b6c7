/*
 * Stand-in for the downloader library's plug-in base, which is not in this build: the downloader checks each plug-in
 * it is handed and keeps the state the check leaves.
 */
package com.dev.downloader.plugin;

import com.dev.downloader.constant.PluginState;

public abstract class Plugin {
    protected PluginState state = PluginState.NotReady;

    protected abstract void check();
}
