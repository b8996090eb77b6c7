/* Stand-in for Login with Amazon's User (not served). */
package com.amazon.identity.auth.device.api.authorization;

public class User {
    private final String userId;

    public User(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
