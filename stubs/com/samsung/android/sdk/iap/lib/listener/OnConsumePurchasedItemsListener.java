package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

import java.util.ArrayList;

/** Stand-in for the Samsung IAP listener of the same name. */
public interface OnConsumePurchasedItemsListener {
    /**
     * The SDK's listener gets ConsumeVo items; this one takes Object.
     */
    void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<Object> consumed);
}
