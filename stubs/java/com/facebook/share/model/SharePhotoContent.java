/* Stand-in for the Facebook SDK's photo content. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    public final List<SharePhoto> photos;

    private SharePhotoContent(Builder b) {
        photos = b.photos;
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) { photos.add(photo); return this; }
        public SharePhotoContent build() { return new SharePhotoContent(this); }
    }
}
