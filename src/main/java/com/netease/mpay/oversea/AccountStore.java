/*
 * Interface for a store that checks, lists and removes saved accounts by account and type.
 */
package com.netease.mpay.oversea;

import java.util.List;

public interface AccountStore {
    boolean hasAccount(String account);
    boolean matches(String account, String password);
    List<String> getAccounts();
    List<String> getAll();
    boolean remove(String account, String type);
}
