/* Stand-in for the VK SDK's access token (VK sign-in is a service that can't be had). */
package com.vk.sdk;

public class VKAccessToken {
    public final String accessToken;
    public final String userId;
    public final String email;
    private final java.util.Set<String> scopes = new java.util.HashSet<String>();

    public VKAccessToken(String accessToken, String userId) {
        this(accessToken, userId, null);
    }

    public VKAccessToken(String accessToken, String userId, String email, String... scopes) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.email = email;
        this.scopes.addAll(java.util.Arrays.asList(scopes));
    }

    public static VKAccessToken currentToken() {
        return VKSdk.getAccessToken();
    }

    public boolean hasScope(String scope) {
        return scopes.contains(scope);
    }
}
