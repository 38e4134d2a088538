/*
 * Stand-in for the Facebook SDK's SharePhotoContent: photos to share.
 */
package com.facebook.share.model;

public class SharePhotoContent {

    public static class Builder {

        /**
         * Drops the photo, unlike the SDK, which keeps it.
         */
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
