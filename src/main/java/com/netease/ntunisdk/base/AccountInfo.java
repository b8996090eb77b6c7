/*
 * Holds one account's id, nickname, icon, remark and in-game flag, with plain getters and setters.
 * The strings start empty and the flag starts false until they are set.
 */
package com.netease.ntunisdk.base;

/**
 * A user of a login channel: the game's player or one of the player's friends
 */
public class AccountInfo {
    private String accountId = "";
    private String nickname = "";
    private String icon = "";
    private boolean inGame = false;
    private String remark = "";

    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public boolean isInGame() { return inGame; }
    public void setInGame(boolean inGame) { this.inGame = inGame; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }

    /**
     * Joins id and nickname with one space, e.g. id "42" and nickname "Rex" give "42 Rex"; the
     * other fields are left out.
     */
    @Override
    public String toString() {
        return accountId + " " + nickname;
    }
}
