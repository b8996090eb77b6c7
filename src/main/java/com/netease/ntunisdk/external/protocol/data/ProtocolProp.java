package com.netease.ntunisdk.external.protocol.data;

/** How the host wants the agreement shown: the line under the text that says what accepting means. */
public class ProtocolProp {
    private String showAgreeLineFlag = "0";
    private String agreeLineText = "";

    public String getShowAgreeLineFlag() {
        return showAgreeLineFlag;
    }

    public String getAgreeLineText() {
        return agreeLineText;
    }
}
