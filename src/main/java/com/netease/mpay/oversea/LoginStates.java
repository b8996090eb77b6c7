package com.netease.mpay.oversea;

/** What the process remembers between calls: the hash of the role info last uploaded ("NONE" before any). */
public class LoginStates {
    public static String defaultState = "NONE";
}
