package com.netease.ntunisdk.base;

import java.util.List;

/**
 * The game's answers to the friend queries of the login channels
 */
public interface OnQueryFriendListener {
    void onQueryFriendListFinished(List<AccountInfo> friends);

    void onQueryFriendListInGameFinished(List<AccountInfo> friends);

    void onQueryAvailablesInviteesFinished(List<AccountInfo> invitees);

    void onQueryMyAccountFinished(AccountInfo me);
}
