/* Stand-in for the Facebook SDK's photo. */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The SDK reads these values through getters; this stub makes them public fields instead.
 */
public class SharePhoto {
    public final Bitmap bitmap;
    public final Uri imageUrl;
    public final String caption;

    private SharePhoto(Builder b) {
        bitmap = b.bitmap;
        imageUrl = b.imageUrl;
        caption = b.caption;
    }

    public static class Builder {
        private Bitmap bitmap;
        private Uri imageUrl;
        private String caption;

        public Builder setBitmap(Bitmap bitmap) { this.bitmap = bitmap; return this; }
        public Builder setImageUrl(Uri url) { imageUrl = url; return this; }
        public Builder setCaption(String caption) { this.caption = caption; return this; }
        public SharePhoto build() { return new SharePhoto(this); }
    }
}
