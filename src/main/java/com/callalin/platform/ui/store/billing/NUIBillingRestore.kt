package com.callalin.platform.ui.store.billing

import com.callalin.platform.ui.store.billing.restore.NUICommonRestoreHelper
import com.callalin.platform.ui.store.billing.restore.NUIPurchaseRestoreHelper
import com.callalin.platform.ui.store.billing.restore.NUISubscriptionRestoreHelper
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUISubscriptionVendor

internal class NUIBillingRestore(val params: NUIRestoreParams) {

    /**
     * Purchases are always restored first. Subscription transactions are appended after them only
     * when the current vendor supports subscriptions.
     */
    internal suspend fun restoreAll():List<NUIStoreMutableTransaction> {
        val transactions = mutableListOf<NUIStoreMutableTransaction>()
        val vendor = NUIVendorHolder.get.vendor

        // - Purchase 복원
        transactions.addAll(restorePurchaseTransactions())

        // - Subscription 복원
        if(vendor !is NUISubscriptionVendor)
            // A vendor without subscription support gets purchase results only.
            return transactions

        transactions.addAll(restoreSubscriptionTransactions())

        return transactions
    }


    /**
     * The returned list comes from the delivery result passed through deliveryCompletion, not from
     * the list created here.
     */
    internal suspend fun restorePurchaseTransactions():List<NUIStoreMutableTransaction> {
        val restoreHelper = NUIPurchaseRestoreHelper(params)
        val commonRestoreHelper = NUICommonRestoreHelper()
        // 복원에 따라, transactions or link 구분 없이 생성
        val transactions = restoreHelper.createTransactions().toMutableList()

        // 멀티 링크 처리 member id 기준 그룹핑
        commonRestoreHelper.resolveTransactions(transactions)

        // Delivery 전송 후, 결과로 필터링
        return restoreHelper.deliveryCompletion(restoreHelper.delivery())
    }

    /**
     * Completion is driven by the created subscription transactions. No separate delivery step
     * runs here.
     */
    internal suspend fun restoreSubscriptionTransactions():List<NUIStoreMutableTransaction> {
        val subsRestoreHelper = NUISubscriptionRestoreHelper(params)
        val commonRestoreHelper = NUICommonRestoreHelper()
        // 복원에 따라, transactions or link 구분 없이 생성
        val transactions = subsRestoreHelper.createTransactions()

        // Runs on the created transactions before they are grouped by member id.
        subsRestoreHelper.skipSubscriptionLinkWhenActivated(transactions)

        // 멀티 링크 처리 member id 기준 그룹핑
        val mutableTransactions = transactions.toMutableList()
        commonRestoreHelper.resolveTransactions(mutableTransactions)

        // 생성된 transactions 기준으로 완료 처리
        return subsRestoreHelper.deliveryCompletion(transactions)
    }
}
