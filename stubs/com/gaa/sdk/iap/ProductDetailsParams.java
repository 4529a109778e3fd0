package com.gaa.sdk.iap;

import java.util.List;

/** Stand-in for the OneStore product query: the ids asked for. */
public class ProductDetailsParams {
    final List<String> productIds;

    private ProductDetailsParams(List<String> productIds) {
        this.productIds = productIds;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> productIds = List.of();

        public Builder setProductIdList(List<String> productIds) {
            this.productIds = productIds;
            return this;
        }

        /**
         * Ignores the type, while the OneStore SDK sends it with the query.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public ProductDetailsParams build() {
            return new ProductDetailsParams(productIds);
        }
    }
}
