package com.gaa.sdk.iap;

/** Stand-in for a OneStore purchase request. */
public class PurchaseFlowParams {
    final String productId;
    final String developerPayload;
    final int quantity;

    private PurchaseFlowParams(Builder builder) {
        productId = builder.productId;
        developerPayload = builder.developerPayload;
        quantity = builder.quantity;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productId;
        private String developerPayload;
        private int quantity = 1;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * This setter and the type, promotion and game user id setters keep nothing, while the
         * OneStore SDK sends them with the purchase request.
         */
        public Builder setProductName(String productName) {
            return this;
        }

        public Builder setProductType(String productType) {
            return this;
        }

        public Builder setPromotionApplicable(boolean promotionApplicable) {
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setGameUserId(String gameUserId) {
            return this;
        }

        public Builder setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        public PurchaseFlowParams build() {
            return new PurchaseFlowParams(this);
        }
    }
}
