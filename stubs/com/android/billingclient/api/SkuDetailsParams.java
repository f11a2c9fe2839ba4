// Stand-in for Google Play Billing's SkuDetailsParams (com.android.billingclient.api); not Google's code.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    final String skuType;
    final List<String> skus;

    private SkuDetailsParams(Builder builder) {
        skuType = builder.skuType;
        // A missing list becomes empty and a missing type stays null; the library's build throws
        // for either.
        skus = builder.skus == null ? new ArrayList<>() : new ArrayList<>(builder.skus);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String skuType;
        private List<String> skus;

        public Builder setSkusList(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(this);
        }
    }
}
