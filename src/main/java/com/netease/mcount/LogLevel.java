/*
 * Ordered severity levels; MCountAgent compares their ordinals to decide which log events pass.
 */
package com.netease.mcount;

public enum LogLevel {
    DISABLED, FATAL, ERROR, WARNING, INFO;
}
