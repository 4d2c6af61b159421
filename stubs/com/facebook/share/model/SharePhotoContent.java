/*
 * Stand-in for the Facebook SDK's photo content.
 */
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    public static final String EXTRA_PHOTOS = "photos";

    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public void putInto(Intent intent) {
        ArrayList<Uri> urls = new ArrayList<>();
        for (SharePhoto photo : photos) {
            urls.add(photo.getImageUrl());
        }
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, urls);
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
