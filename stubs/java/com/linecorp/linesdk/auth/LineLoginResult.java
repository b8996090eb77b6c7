/* Stand-in for the LINE SDK's LineLoginResult (not served). */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
    private final LineApiResponseCode code;
    private final LineProfile profile;
    private final LineCredential credential;

    /**
     * Profile and credential are built even on cancel, where LINE's result gives a null profile.
     */
    public LineLoginResult(String userId, String token) {
        this.code = token != null ? LineApiResponseCode.SUCCESS : LineApiResponseCode.CANCEL;
        this.profile = new LineProfile(userId);
        this.credential = new LineCredential(new LineAccessToken(token));
    }

    public LineApiResponseCode getResponseCode() {
        return code;
    }

    public LineProfile getLineProfile() {
        return profile;
    }

    public LineCredential getLineCredential() {
        return credential;
    }
}
