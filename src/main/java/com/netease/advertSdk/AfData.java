/*
 * Plain holder of the switches and consent JSON that SdkAppsflyer._appsflyerInit reads before
 * starting AppsFlyer.
 */
package com.netease.advertSdk;

import org.json.JSONObject;

/**
 * What AppsFlyer is (re)started with: the data-access switches and the consent JSON they come with
 */
public class AfData {
    /**
     * When true, _appsflyerInit turns advertising identifiers off; false leaves the library's
     * setting unchanged.
     */
    private boolean disableGaid = false;
    /**
     * Starts at -1 and is only stored and returned here; _appsflyerInit does not read it.
     */
    private int minorStatus = -1;
    private boolean gameDma = false;
    private boolean cmp = false;
    private boolean koreaProtocolLauncher = false;
    /**
     * Consent data, passed on only when it is not null and gameDma, cmp or koreaProtocolLauncher
     * is true.
     */
    private JSONObject jsonObj = null;

    public boolean isDisableGaid() { return disableGaid; }
    public void setDisableGaid(boolean disableGaid) { this.disableGaid = disableGaid; }
    public int getMinorStatus() { return minorStatus; }
    public void setMinorStatus(int minorStatus) { this.minorStatus = minorStatus; }
    public boolean isGameDma() { return gameDma; }
    public void setGameDma(boolean gameDma) { this.gameDma = gameDma; }
    public boolean isCmp() { return cmp; }
    public void setCmp(boolean cmp) { this.cmp = cmp; }
    public boolean isKoreaProtocolLauncher() { return koreaProtocolLauncher; }
    public void setKoreaProtocolLauncher(boolean koreaProtocolLauncher) { this.koreaProtocolLauncher = koreaProtocolLauncher; }
    public JSONObject getJsonObj() { return jsonObj; }
    public void setJsonObj(JSONObject jsonObj) { this.jsonObj = jsonObj; }
}
