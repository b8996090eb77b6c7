/*
 * Builds LoginResult3 page descriptors for a fixed set of page names, each pairing a numeric code
 * (1, 2, 3, 300 or 301) with an Entrance request. pageFor maps a name to its builder, and
 * getPageName maps a code back to a name. buildRequest always uses an empty account id and empty
 * text fields.
 */
package com.netease.mpay.oversea;

import com.netease.mpay.oversea.ui.TransmissionData;

public class PageFactory {

    public static LoginResult3 inputMailPage(String gameId, TransmissionData.LoginData loginData) {
        // The code appears twice: once as the LoginResult3 code and once as the Entrance data
        // argument.
        return new LoginResult3(1, buildRequest("lvu_input_mail", gameId, "", 1), loginData);
    }

    public static LoginResult3 personInfoPage(String gameId, TransmissionData.LoginData loginData) {
        return new LoginResult3(300, buildRequest("lvu_person_info", gameId, "", 300), loginData);
    }

    public static LoginResult3 uploadImagePage(String gameId, TransmissionData.LoginData loginData) {
        return new LoginResult3(2, buildRequest("lvu_upload_image", gameId, "", 2), loginData);
    }

    public static LoginResult3 waitingResultPage(String gameId, TransmissionData.LoginData loginData) {
        return new LoginResult3(3, buildRequest("lvu_waiting_result", gameId, "", 3), loginData);
    }

    public static LoginResult3 pageFor(String pageName, String gameId, TransmissionData.LoginData loginData){
        // A null pageName makes the string switch throw NullPointerException, and an unknown name
        // returns null.
        switch (pageName){
            case "lvu_input_mail" :
                return inputMailPage(gameId, loginData);
            case "lvu_upload_image" :
                return uploadImagePage(gameId, loginData);
            case "lvu_waiting_result" :
                return waitingResultPage(gameId, loginData);
            case "lvu_person_info" :
                return personInfoPage(gameId, loginData);
            case "lvu_age_stage" :
                return ageStagePage(gameId, loginData);
        }

        return null;
    }

    public static LoginResult3 ageStagePage(String gameId, TransmissionData.LoginData loginData) {
        return new LoginResult3(301, buildRequest("lvu_age_stage", gameId, "", 301), loginData);
    }

    private static Entrance buildRequest(String pageName, String gameId, String accountId, int data) {
        String emailLabel = "";
        String emailLabelInvalid = "";
        String userText = "";
        String passwordText = "";
        String restoreHint = "";
        boolean emailInputActive = true;

        // All five text arguments are empty strings, so their order among themselves has no effect
        // on the result.
        return new Entrance(pageName, gameId, data, accountId, 1, 2, emailLabelInvalid, userText, passwordText, emailLabel, restoreHint, emailInputActive);
    }

    public static String getPageName(int account) {
        // Codes without a case, 301 included, give "lvu_query". For example, 300 gives
        // "lvu_person_info" and 5 gives "lvu_query".
        String type = "lvu_query";
        switch (account) {
            case 1:
                type = "lvu_input_mail";
                break;
            case 2:
                type = "lvu_upload_image";
                break;
            case 3:
                type = "lvu_waiting_result";
                break;
            case 300:
                type = "lvu_person_info";
                break;
        }
        return type;
    }
}
