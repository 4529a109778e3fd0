package com.samsung.android.sdk.iap.lib.vo;

/** Stand-in for a Galaxy Store payment: the item, its purchase id and the pass-through value. */
public class PurchaseVo {
    private final String itemId;
    private final String purchaseId;
    private final String passThroughParam;

    public PurchaseVo(String itemId, String purchaseId, String passThroughParam) {
        this.itemId = itemId;
        this.purchaseId = purchaseId;
        this.passThroughParam = passThroughParam;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    /**
     * Built here from the three fields; the SDK returns the store's own JSON answer.
     */
    public String getJsonString() {
        return "{\"itemId\":\"" + itemId + "\",\"purchaseId\":\"" + purchaseId + "\",\"passThroughParam\":\""
                + passThroughParam + "\"}";
    }
}
