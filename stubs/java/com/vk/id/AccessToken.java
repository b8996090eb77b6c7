/* Stand-in for VK ID's AccessToken (the VK ID SDK is not served on Maven Central). */
package com.vk.id;

public class AccessToken {
    private final String token;
    private final long userId;
    private final UserData userData;

    public AccessToken(String token, long userId, String email) {
        this.token = token;
        this.userId = userId;
        this.userData = new UserData(email);
    }

    public String getToken() {
        return token;
    }

    public long getUserID() {
        return userId;
    }

    public UserData getUserData() {
        return userData;
    }

    public static class UserData {
        private final String email;

        UserData(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }
}
