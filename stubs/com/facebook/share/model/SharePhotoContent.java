// Stand-in for Facebook's photo share content (com.facebook.share.model); not Facebook's code.
package com.facebook.share.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class SharePhotoContent extends ShareContent {
    public static final String EXTRA_PHOTOS = "photos";

    private SharePhotoContent() {
    }

    public static class Builder {
        private final ArrayList<Bitmap> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            // Only the bitmap is kept and the SharePhoto is dropped; Facebook's content keeps the
            // SharePhoto objects themselves.
            photos.add(photo.getBitmap());
            return this;
        }

        public SharePhotoContent build() {
            SharePhotoContent content = new SharePhotoContent();
            content.extras.putParcelableArrayList(EXTRA_PHOTOS, photos);
            return content;
        }
    }
}
