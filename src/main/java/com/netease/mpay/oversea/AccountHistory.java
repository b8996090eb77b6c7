/*
 * Plain holder for an update time, the last account and a list of accounts.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

public class AccountHistory {
    public long updateTime = 0;
    public String lastAccount = "";
    public ArrayList<String> accounts = new ArrayList<String>();
}
