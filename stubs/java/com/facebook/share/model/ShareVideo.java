/* Stand-in for the Facebook SDK's video. */
package com.facebook.share.model;

import android.net.Uri;

public class ShareVideo {
    public final Uri localUrl;

    private ShareVideo(Builder b) {
        localUrl = b.localUrl;
    }

    public static class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri url) { localUrl = url; return this; }
        public ShareVideo build() { return new ShareVideo(this); }
    }
}
