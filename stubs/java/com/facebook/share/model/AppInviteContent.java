/*
 * Stand-in for the Facebook SDK's AppInviteContent: an app invite, shown as its fields.
 */
package com.facebook.share.model;

public class AppInviteContent {

    private final String text;

    private AppInviteContent(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {

        private String applinkUrl, previewImageUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent("invite applink=" + applinkUrl + " preview=" + previewImageUrl);
        }
    }
}
