package com.netease.ntunisdk.external.protocol;

/** Where the agreement is shown: at launch, to be accepted, or opened from the game to be read. */
public enum Scene {
    LAUNCH,
    VIEW
}
