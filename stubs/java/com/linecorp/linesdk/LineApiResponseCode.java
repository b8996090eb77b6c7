/* Stand-in for the LINE SDK's LineApiResponseCode (not served). */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR
}
