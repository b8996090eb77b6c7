package com.netease.mpay.oversea;

import java.util.HashMap;

/** The server's answer to a role upload: the role's fields as it stored them. */
public class RoleUploadResult {
    public final HashMap<String, String> roles;

    public RoleUploadResult(HashMap<String, String> roles) {
        this.roles = roles;
    }
}
