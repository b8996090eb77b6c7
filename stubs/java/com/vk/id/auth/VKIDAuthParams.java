/* Stand-in for VK ID's VKIDAuthParams (not served). */
package com.vk.id.auth;

public class VKIDAuthParams {
    public static class Builder {
        public VKIDAuthParams build() {
            return new VKIDAuthParams();
        }
    }
}
