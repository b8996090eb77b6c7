/*
 * Enumerates five launch stages, declared in order from None to Finish.
 */
package com.netease.mpay.oversea;

enum LaunchStage {
    None,
    Init,
    Start,
    Login,
    Finish
}
