/* Stand-in for the LINE SDK's Scope (the LINE SDK is not served on Maven Central). */
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");
    public final String code;

    Scope(String code) {
        this.code = code;
    }
}
