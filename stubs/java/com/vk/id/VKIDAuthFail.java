/* Stand-in for VK ID's VKIDAuthFail (not served). */
package com.vk.id;

/**
 * Only Canceled here; VK ID has further kinds of failure.
 */
public abstract class VKIDAuthFail {
    private final String description;

    VKIDAuthFail(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static class Canceled extends VKIDAuthFail {
        public Canceled(String description) {
            super(description);
        }
    }
}
