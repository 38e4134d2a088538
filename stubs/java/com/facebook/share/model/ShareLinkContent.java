/*
 * Stand-in for the Facebook SDK's ShareLinkContent: a link to share, shown as its fields.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    private final String text;

    private ShareLinkContent(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {

        private String title, description;
        private Uri imageUrl, contentUrl;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent("link title=" + title + " description=" + description + " image=" + imageUrl
                    + " url=" + contentUrl);
        }
    }
}
