/* Stand-in for the downloader library's plug-in states (see plugin.Plugin). */
package com.dev.downloader.constant;

public enum PluginState {
    Ready,
    NotReady
}
