/* Stand-in for the Facebook SDK's game request content. */
package com.facebook.share.model;

public class GameRequestContent {
    /**
     * Read as public fields here; the SDK gives getTitle and getMessage instead.
     */
    public final String title;
    public final String message;

    private GameRequestContent(Builder b) {
        title = b.title;
        message = b.message;
    }

    public static class Builder {
        private String title;
        private String message;

        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setMessage(String message) { this.message = message; return this; }
        public GameRequestContent build() { return new GameRequestContent(this); }
    }
}
