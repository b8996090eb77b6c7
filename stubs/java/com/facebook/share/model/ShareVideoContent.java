/* Stand-in for the Facebook SDK's video content. */
package com.facebook.share.model;

/**
 * The SDK exposes video, title and description through getters, not as public fields as this stub
 * does.
 */
public class ShareVideoContent extends ShareContent {
    public final ShareVideo video;
    public final String title;
    public final String description;

    private ShareVideoContent(Builder b) {
        video = b.video;
        title = b.title;
        description = b.description;
    }

    public static class Builder {
        private ShareVideo video;
        private String title;
        private String description;

        public Builder setVideo(ShareVideo video) { this.video = video; return this; }
        public Builder setContentTitle(String title) { this.title = title; return this; }
        public Builder setContentDescription(String description) { this.description = description; return this; }
        public ShareVideoContent build() { return new ShareVideoContent(this); }
    }
}
