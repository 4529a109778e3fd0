package com.samsung.android.sdk.iap.lib.vo;

/** Stand-in for an owned Galaxy Store item; every item the stand-in sells is consumable. */
public class OwnedProductVo extends PurchaseVo {
    public OwnedProductVo(PurchaseVo purchase) {
        super(purchase.getItemId(), purchase.getPurchaseId(), purchase.getPassThroughParam());
    }

    public Boolean getIsConsumable() {
        return true;
    }

    @Override
    public String toString() {
        return getJsonString();
    }
}
