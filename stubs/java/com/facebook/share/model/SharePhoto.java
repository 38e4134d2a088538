/*
 * Stand-in for the Facebook SDK's SharePhoto: a photo for SharePhotoContent.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.os.Bundle;

public class SharePhoto {

    public static class Builder {

        /**
         * Drops the bitmap, unlike the SDK, which keeps it.
         */
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Builder setParameters(Bundle parameters) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
