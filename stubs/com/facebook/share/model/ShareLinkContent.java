// Stand-in for Facebook's link share content (com.facebook.share.model); not Facebook's code.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    public static final String EXTRA_QUOTE = "quote";
    public static final String EXTRA_CONTENT_URL = "content_url";

    private ShareLinkContent() {
    }

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setQuote(String quote) {
            content.extras.putString(EXTRA_QUOTE, quote);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.extras.putParcelable(EXTRA_CONTENT_URL, url);
            return this;
        }

        /**
         * This hands back the builder's own instance, so later setters still change it; Facebook's
         * build makes a new object each time.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
