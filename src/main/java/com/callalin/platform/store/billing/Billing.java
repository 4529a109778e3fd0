/*
 * Public entry points for product lookup, purchasability checks, payment, restore, finish and
 * simulated payment, each reporting through its own callback interface. Work is passed to the
 * vendor from VendorHolder for product details, to server requests posted through
 * NXToyRequestPostman, and to Order objects from OrderFactory that process a Transaction. The
 * isGamania flag adds a server check of market product ids before the vendor is asked. The
 * delivery version read from NexonStore decides whether a completed payment also goes through
 * BillingDeliverer.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core_ktx.core.extensions.NXPByteArrayExtKt;
import com.callalin.core_ktx.core.networking.NXPCryptoType;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyCheckCountryRequest;
import com.callalin.platform.store.billing.request.NXToyMarketProductsRequest;
import com.callalin.platform.store.billing.result.NXToyCheckCountryResult;
import com.callalin.platform.store.billing.result.NXToyMarketProductsResult;
import com.callalin.platform.store.internal.LoadingProgressBar;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Billing {
    public interface RequestProductsCallback {
        void onRequestProductsCompleted(List<Product> items, @Nullable Error error);
    }

    public interface CheckPurchasableItemCallback {
        /**
         * checkPurchasableItem passes a null item whenever it passes an error.
         */
        void onCompleted(StoreItem item, @Nullable Error error);
    }

    public interface RequestPaymentCallback {
        void onRequestPaymentCompleted(Transaction transaction);
    }

    public interface FinishCallback {
        void onFinished(@NonNull Transaction transaction);
    }

    public interface RestoreCallback {
        void onRestored(List<Transaction> transactions);
    }


    /**
     * Duplicates are dropped through a HashSet, then ids are trimmed and blank ones discarded. For
     * example, ["a", " b ", "", "a"] becomes a and b, in HashSet order rather than input order. If
     * nothing remains, the callback gets an empty list with BillingParameterInvalidError and no
     * request is made.
     */
    public static void requestProducts(@NonNull List<String> productIds, boolean isGamania,
                                       @NonNull RequestProductsCallback callback) {
        List<String> validProductIds = new ArrayList<>();
        if (!Utility.isNullOrEmpty(productIds)) {
            HashSet<String> hashSet = new HashSet<>(productIds);
            productIds = new ArrayList<>(hashSet);

            for (String productId : productIds) {
                productId = productId.trim();
                if (Utility.isNotEmpty(productId)) {
                    validProductIds.add(productId);
                }
            }
        }

        if (validProductIds.isEmpty()) {
            Error error = Error.createError(Constants.ErrorCode.BillingParameterInvalidError);
            callback.onRequestProductsCompleted(Collections.<Product>emptyList(), error);
            return;
        }

        if (isGamania) {
            requestProductDetailsForGamania(validProductIds, callback);
        } else {
            requestProductDetails(validProductIds, callback);
        }
    }

    /**
     * Returns one Product per requested id. Vendor results come first as full Products, followed
     * by id-only Products for ids the vendor did not return. With [a, b, c] and the vendor
     * returning b, the list is [b with details, a, c]. On a vendor error the list is empty and the
     * error is passed through.
     */
    private static void requestProductDetails(@NonNull final List<String> productIds, @NonNull final RequestProductsCallback callback) {
        VendorInterface vendor = VendorHolder.get();
        vendor.requestProductDetails(productIds, (productInfos, error) -> {
            List<Product> items = new ArrayList<>();

            if (error != null) {
                ToyLog.e("in requestProducts, error:" + error);
            } else {
                // Works on a copy so that removing matched ids leaves the caller's list untouched.
                List<String> newProductIds = new ArrayList<>(productIds);
                for (ProductInterface productInfo : productInfos) {
                    items.add(new Product(productInfo));
                    newProductIds.remove(productInfo.getProductId());
                }

                for (String productId : newProductIds) {
                    items.add(new Product(productId));
                }
            }

            callback.onRequestProductsCompleted(items, error);
        });
    }

    /**
     * Sends the ids to the server as a base64-encoded JSON array, along with market type, client
     * id and device country. The vendor is then asked only about ids the server returns in pids. A
     * server failure yields an empty list and the server's error.
     */
    private static void requestProductDetailsForGamania(@NonNull List<String> productIds, @NonNull final RequestProductsCallback callback) {
        NXToyMarketProductsRequest marketProductsRequest = new NXToyMarketProductsRequest(
                NexonStore.getMarketType(),
                NexonStore.getClientId(),
                Utility.base64EncodeStr(new JSONArray(productIds).toString()),
                Locale.getDefault().getCountry(),
                "");
        NXToyRequestPostman.getInstance().postRequest(marketProductsRequest, result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                ToyLog.e("[market products failed]:" + result.errorText + "(" + result.errorCode + ")");
                Error error = Error.createError(result.errorCode, result.errorText, result.errorDetail);
                callback.onRequestProductsCompleted(Collections.<Product>emptyList(), error);
                return;
            }

            ToyLog.dd("[market products success]");
            List<String> pids = ((NXToyMarketProductsResult) result).pids;
            // An empty pids list skips the vendor and returns every requested id as an id-only
            // Product with no error.
            if (pids.isEmpty()) {
                List<Product> items = new ArrayList<>();
                for (String pid : productIds) {
                    items.add(new Product(pid));
                }
                callback.onRequestProductsCompleted(items, null);
                return;
            }

            // Ids the server did not list become id-only Products placed after the vendor results.
            // For a request [a, b, c] with pids [b], only b goes to the vendor and the result is
            // b's entry followed by a and c. If the vendor errors, only a and c come back,
            // together with the error.
            List<String> newProductIds = new ArrayList<>(productIds);
            newProductIds.removeAll(pids);
            final List<Product> items = new ArrayList<>();
            for (String pid : newProductIds) {
                items.add(new Product(pid));
            }

            requestProductDetails(pids, (marketProducts, error) -> {
                List<Product> newlyMarketProducts = new ArrayList<>(marketProducts);
                newlyMarketProducts.addAll(items);

                callback.onRequestProductsCompleted(newlyMarketProducts, error);
            });
        });
    }

    /**
     * Posts a country check for the user and item. On success the item code is wrapped in a
     * StoreItem with the server's is_purchasable flag.
     */
    public static void checkPurchasableItem(@NonNull String clientId, @NonNull String userId,
                                            @NonNull String itemCode, @NonNull final CheckPurchasableItemCallback callback) {
        NXToyCheckCountryRequest request = new NXToyCheckCountryRequest(clientId, userId, itemCode);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                callback.onCompleted(null, Error.createError(result.errorCode, result.errorText, result.errorDetail));
                return;
            }

            NXToyCheckCountryResult checkCountryResult = (NXToyCheckCountryResult) result;
            StoreItem item = new StoreItem(itemCode, checkCountryResult.is_purchasable);
            callback.onCompleted(item, null);
        });
    }

    public static void requestPayment(@NonNull final PaymentInfo paymentInfo, @NonNull final Activity activity,
                                      boolean isGamania, @NonNull final RequestPaymentCallback callback) {
        final String itemId = paymentInfo.getItemId();
        final String characterId = paymentInfo.getCharacterId();
        // item_id and character_id are added only when non-empty. A JSONException is logged, and
        // payment continues with whatever keys were already put.
        JSONObject paramObject = new JSONObject();
        try {
            if (Utility.isNotEmpty(itemId)) {
                paramObject.put("item_id", itemId);
            }

            if (Utility.isNotEmpty(characterId)) {
                paramObject.put("character_id", characterId);
            }
        } catch (JSONException e) {
            ToyLog.e("in requestPayment exception: " + e.getMessage());
        }

        // The transaction starts Initialized and is filled from paymentInfo; every later callback
        // in this payment receives this object or the one the Order produces.
        final Transaction newTransaction = new Transaction(Transaction.State.Initialized)
                .setProducts(paymentInfo.getProducts())
                .setUserId(paymentInfo.getUserId())
                .setMeta(paymentInfo.getMeta())
                .setServicePayload(paymentInfo.getServicePayload())
                .setInflowPath(paymentInfo.getInflowPath())
                .setStampParameters(paramObject)
                .setQuantityDialogFlag(paymentInfo.getQuantityDialogFlag());

        // Three early rejections mark the transaction Failed and call back before any progress bar
        // is shown: a serverless payment under delivery version 2, more than one payment product,
        // or none.
        boolean serverlessError = (NexonStore.getDeliveryVersion() == 2 && paymentInfo.isServerless());
        if (serverlessError) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.StoreUserSettingError;
            newTransaction.setError(Error.createError(errorCode.getValue(), errorCode.getMessage(),
                    "delivery 2.0 does not support payment for serverless."));
            newTransaction.setState(Transaction.State.Failed);
            callback.onRequestPaymentCompleted(newTransaction);
            return;
        }

        int count = newTransaction.getPaymentProductList().size();
        if (count > 1) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.StoreNotSupport;
            newTransaction.setError(Error.createError(errorCode.getValue(), errorCode.getMessage(),
                    "Payment in mobile does not support MP(Multi Products)."));
            newTransaction.setState(Transaction.State.Failed);
            callback.onRequestPaymentCompleted(newTransaction);
            return;
        } else if (count == 0) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.BillingParameterInvalidError;
            newTransaction.setError(Error.createError(errorCode.getValue(), errorCode.getMessage(),
                    "transaction.paymentProducts is empty."));
            newTransaction.setState(Transaction.State.Failed);
            callback.onRequestPaymentCompleted(newTransaction);
            return;
        }

        // Results reach the caller through completionCallback, which forwards the transaction and
        // then dismisses the bar shown here. The inner payment methods therefore never dismiss it
        // themselves.
        LoadingProgressBar.show(activity);
        RequestPaymentCallback completionCallback = new RequestPaymentCallback() {
            @Override
            public void onRequestPaymentCompleted(Transaction transaction) {
                callback.onRequestPaymentCompleted(transaction);
                LoadingProgressBar.dismiss();
            }
        };

        if (isGamania) {
            requestPaymentForGamania(newTransaction, activity, completionCallback);
        } else {
            requestPayment(newTransaction, activity, completionCallback);
        }
    }

    /**
     * Builds an Order via OrderFactory and processes it on the given activity. Under delivery
     * version 1 the processed transaction goes straight back; otherwise a successful transaction
     * still has to pass the checks below before reaching BillingDeliverer.
     */
    private static void requestPayment(@NonNull final Transaction newTransaction, @NonNull final Activity activity,
                                       @NonNull final RequestPaymentCallback callback) {
        Order order = OrderFactory.createOrder(newTransaction);
        order.setActivity(activity);

        order.process(transaction -> {
            int deliverMethod = NexonStore.getDeliveryVersion();
            if (deliverMethod == 1) {
                callback.onRequestPaymentCompleted(transaction);
            } else {
                boolean shouldDeliver = true;
                // Subscriptions and the "eve" inflow path skip delivery, as do transactions that
                // already carry an error.
                if (transaction.getBillingPlanType() == Transaction.Type.Subscription ||
                        "eve".equals(transaction.getInflowPath())) {
                    shouldDeliver = false;
                }

                if (transaction.getError() != null || !shouldDeliver) {
                    callback.onRequestPaymentCompleted(transaction);
                    return;
                }

                LinkedList<Transaction> deliveryTransactions = new LinkedList<>();
                deliveryTransactions.add(transaction);

                // If the deliverer reports an empty list, the transaction is marked Failed with
                // UnknownError. A non-empty list leaves it as the order produced it. In either
                // case the callback fires once the deliverer reports.
                BillingDeliverer delivererForReserve = new BillingDeliverer(deliveryTransactions, refundTransactions -> {
                    if (refundTransactions.isEmpty()) {
                        Constants.ErrorCode errorCode = Constants.ErrorCode.UnknownError;
                        Error error = Error.createError(errorCode.getValue(), errorCode.getMessage(),
                                "Refunded transaction.");

                        transaction.setError(error);

                        ToyLog.e("Failure during processing delivery. " +
                                "code:" + error.getCode() + ", " +
                                "message:" + error.getMessage() +
                                ", transaction:" + transaction);
                        transaction.setState(Transaction.State.Failed);
                    }

                    callback.onRequestPaymentCompleted(transaction);
                });
                delivererForReserve.start();
            }
        });
    }

    /**
     * Confirms the single payment product with the server before paying, using the same market
     * products request for just that id. Payment goes on through requestPayment only when the
     * returned pids contain the id. A server error, or an id missing from pids, fails the
     * transaction; the missing case uses BillingVendorUnregisteredProduct.
     */
    private static void requestPaymentForGamania(@NonNull final Transaction newTransaction, @NonNull final Activity activity,
                                                 @NonNull final RequestPaymentCallback callback) {
        // get(0) relies on the public requestPayment having already rejected product lists whose
        // size is not one.
        final PaymentProduct paymentProduct = newTransaction.getPaymentProductList().get(0);
        NXToyMarketProductsRequest request = new NXToyMarketProductsRequest(
                NexonStore.getMarketType(),
                NexonStore.getClientId(),
                Utility.base64EncodeStr(new JSONArray(Collections.singletonList(paymentProduct.productId)).toString()),
                Locale.getDefault().getCountry(),
                "");
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                ToyLog.e("[market products failed]:" + result.errorText + "(" + result.errorCode + ")");
                Error error = Error.createError(result.errorCode, result.errorText, result.errorDetail);
                newTransaction.setError(error);
                newTransaction.setState(Transaction.State.Failed);
                callback.onRequestPaymentCompleted(newTransaction);
                return;
            }

            ToyLog.dd("[market products  success]");
            List<String> pids = ((NXToyMarketProductsResult) result).pids;
            if (!pids.contains(paymentProduct.productId)) {
                Error error = Error.createError(Constants.ErrorCode.BillingVendorUnregisteredProduct);
                newTransaction.setError(error);
                newTransaction.setState(Transaction.State.Failed);
                callback.onRequestPaymentCompleted(newTransaction);
                return;
            }

            requestPayment(newTransaction, activity, callback);
        });
    }


    /**
     * Chains two restores, one-time purchases first and then subscriptions, and returns both in
     * that order in one list. The bar is dismissed when subscriptions return, whether or not it
     * was shown here.
     */
    public static void restore(@Nullable Activity activity, @NonNull final RestoreInfo restoreInfo,
                               boolean isShowLoadingProgressBar, boolean isGamania,
                               @NonNull final RestoreCallback callback) {
        if (isShowLoadingProgressBar) {
            LoadingProgressBar.show(activity);
        }

        // Filled from both callbacks; restoreSubscriptions starts only inside the first callback,
        // so the two additions never overlap.
        final List<Transaction> allTransactions = new LinkedList<>();
        Restore.restore(restoreInfo, transactions -> {
            allTransactions.addAll(transactions);

            Restore.restoreSubscriptions(restoreInfo, subscriptionTransactions -> {
                LoadingProgressBar.dismiss();
                allTransactions.addAll(subscriptionTransactions);
                callback.onRestored(allTransactions);
            });
        });
    }

    /**
     * Builds a Verified in-app transaction that carries the stamp token and one empty
     * PaymentProduct, then processes it through an Order. A null or empty stamp token returns at
     * once with BillingParameterInvalidError. The progress bar is dismissed on both paths.
     */
    public static void finish(final String stampToken, @NonNull final FinishCallback callback) {
        Transaction newTransaction = new Transaction(Transaction.State.Verified)
                .setBillingPlanType(Transaction.Type.Inapp)
                .setStampToken(stampToken)
                .addPaymentProduct(new PaymentProduct());

        if (Utility.isNullOrEmpty(stampToken)) {
            LoadingProgressBar.dismiss();
            newTransaction.setError(Error.createError(Constants.ErrorCode.BillingParameterInvalidError));
            callback.onFinished(newTransaction);
            return;
        }

        Order order = OrderFactory.createOrder(newTransaction);
        order.process(transaction -> {
            LoadingProgressBar.dismiss();
            callback.onFinished(transaction);
        });
    }

    /**
     * For promotions, a fixed marker string is encrypted with NXCrypto's COMMON type and
     * hex-encoded to serve as the encrypted user id; otherwise the id stays null.
     */
    public static void simulatePayment(final Activity activity, final String productId, boolean isPromotion,
                                       @NonNull final RequestPaymentCallback callback) {
        String encryptedUserId = null;
        if (isPromotion) {
            NXCrypto crypto = new NXCrypto();
            byte[] original = "store.billing.simulate.promo".getBytes();
            byte[] encrypted = crypto.encrypt(original, NXPCryptoType.COMMON, 0L);
            encryptedUserId = NXPByteArrayExtKt.toHexString(encrypted);
        }

        simulatePayment(activity, productId, encryptedUserId, callback);
    }

    /**
     * Simulation starts from SimulateInitialized with one product holding only productId. Any
     * store type other than MARKET_TYPE_GOOGLE_STORE fails with
     * BillingVendorServiceUnavailableError before an Order is created, and the bar shown here is
     * dismissed on both paths.
     */
    private static void simulatePayment(final Activity activity,
                                        final String productId,
                                        final String encryptedUserId,
                                        @NonNull final RequestPaymentCallback callback) {
        LoadingProgressBar.show(activity);

        PaymentProduct product = new PaymentProduct();
        product.productId = productId;

        Transaction newTransaction = new Transaction(Transaction.State.SimulateInitialized);
        newTransaction.addPaymentProduct(product);
        newTransaction.setEncryptedUserId(encryptedUserId);

        String storeType = VendorHolder.get().getStoreType();
        if (!NexonStore.MARKET_TYPE_GOOGLE_STORE.equals(storeType)) {
            LoadingProgressBar.dismiss();
            newTransaction.setError(Error.createError(Constants.ErrorCode.BillingVendorServiceUnavailableError));
            newTransaction.setState(Transaction.State.Failed);
            callback.onRequestPaymentCompleted(newTransaction);

            ToyLog.d("Simulate purchase service unavailable in store");
            return;
        }

        Order order = OrderFactory.createOrder(newTransaction);
        order.setActivity(activity);
        order.process(transaction -> {
            LoadingProgressBar.dismiss();
            callback.onRequestPaymentCompleted(transaction);
        });
    }
}
