/*
 * Stand-in for the Facebook SDK's photo to share.
 */
package com.facebook.share.model;

import android.net.Uri;

public class SharePhoto {
    private final Uri imageUrl;
    private final boolean userGenerated;

    private SharePhoto(Uri imageUrl, boolean userGenerated) {
        this.imageUrl = imageUrl;
        this.userGenerated = userGenerated;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static class Builder {
        private Uri imageUrl;
        private boolean userGenerated;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUrl, userGenerated);
        }
    }
}
