/*
 * Logging helper whose log, logObject and logError bodies are empty, so every call, including
 * logSection's banner and loop, produces no output.
 */
package com.netease.mpay.oversea.web;

class DebugLog {
    public static void log(String msg) {
    }

    private static void logObject(Object obj){
    }

    public static void logSection(String section, Object... messages) {
        log("\n\n\n=========== " + section + " ===========\n");
        for (Object message : messages) {
            logObject(message);
        }

    }

    public static void logError(Throwable error) {
    }
}
