/* Stand-in for the LINE SDK's LineApiClient (not served): the signed-in user, if a test signed one in. */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LineApiClient {
    public LineApiResponse<LineProfile> getProfile() {
        LineLoginResult user = LineLoginApi.current();
        return new LineApiResponse<LineProfile>(user == null ? null : user.getLineProfile());
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineLoginResult user = LineLoginApi.current();
        return new LineApiResponse<LineAccessToken>(user == null ? null : user.getLineCredential().getAccessToken());
    }
}
