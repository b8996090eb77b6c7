package com.netease.mpay.oversea;

/** The user center's entries in the order its home page lists them; web and game entries the server adds follow. */
public interface ApiCallback {
    String[] entryKeys = {"bind", "security_email", "restore_account", "quick_login", "gen_migrate_code",
            "account_deletion", "logout"};
}
