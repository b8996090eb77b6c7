/* Stand-in for Login with Amazon's Scope (not served). */
package com.amazon.identity.auth.device.api.authorization;

public class Scope {
    public final String name;

    Scope(String name) {
        this.name = name;
    }
}
