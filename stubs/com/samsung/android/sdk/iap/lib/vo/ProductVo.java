package com.samsung.android.sdk.iap.lib.vo;

/** Stand-in for a Galaxy Store item: its id and price. */
public class ProductVo {
    private final String itemId;
    private final String itemPriceString;

    public ProductVo(String itemId, String itemPriceString) {
        this.itemId = itemId;
        this.itemPriceString = itemPriceString;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Gives the id, where the SDK gives the item's own name.
     */
    public String getItemName() {
        return itemId;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }

    public String dump() {
        return "itemId=" + itemId + ", itemPriceString=" + itemPriceString;
    }
}
