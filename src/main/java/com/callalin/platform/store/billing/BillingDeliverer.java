/*
 * Works through a queue of transactions one at a time. start takes the next transaction, a
 * BillingDeliveryTracker follows its stamp, and the tracker's callback calls start again. A
 * transaction whose status comes back Finished is set to Finished and collected, while the others
 * are passed over. When the queue is empty, the callback receives the collected list, which may be
 * empty.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.delivery.BillingDeliveryTracker;
import com.callalin.platform.store.billing.delivery.StampStatus;

import java.util.LinkedList;
import java.util.List;

/**
 * Tracks the delivery of each transaction's stamp in turn and answers those that were delivered.
 */
public class BillingDeliverer {
    public interface Callback {
        void onDelivered(List<Transaction> deliveredTransactions);
    }

    private final LinkedList<Transaction> transactions;
    private final List<Transaction> delivered = new LinkedList<>();
    private final Callback callback;

    public BillingDeliverer(LinkedList<Transaction> transactions, Callback callback) {
        // The list is copied, so polling never empties the caller's list.
        this.transactions = new LinkedList<>(transactions);
        this.callback = callback;
    }

    public void start() {
        final Transaction transaction = transactions.poll();
        if (transaction == null) {
            callback.onDelivered(delivered);
            return;
        }

        new BillingDeliveryTracker(transaction.getStampId(), (status, error) -> {
            if (status == StampStatus.Finished) {
                transaction.setState(Transaction.State.Finished);
                delivered.add(transaction);
            }
            start();
        }).start();
    }
}
