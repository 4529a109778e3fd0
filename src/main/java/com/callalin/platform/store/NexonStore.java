/*
 * Holds the process-wide store state and runs the one-time setup whose results the billing classes
 * read back through static getters. initialize checks the context and its permissions, then
 * records the client id, a fresh ticket, the package name and the vendor's store type. It then
 * calls enter, which posts an enter request and, on success, sets the delivery version and reports
 * it through onUpdateStoreInfo. The vendor's IAB is initialized only after enter reports no error.
 * The pending InitializeCallback also acts as the in-progress flag, and each invoke helper clears
 * it under LOCK, so onInitialized reaches it at most once per pending call.
 */
package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.request.NXToyEnterRequest;
import com.callalin.platform.store.billing.result.NXToyEnterResult;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.internal.Validate;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class NexonStore {
    private static final String TICKET_PREFIX = "ttc.ne1.";
    public static final String USER_TYPE = "toy";

    public static final String MARKET_TYPE_ONE_STORE = "one";
    public static final String MARKET_TYPE_GOOGLE_STORE = "gps";
    public static final String MARKET_TYPE_SAMSUNG_STORE = "sgs";

    private static InitializeCallback initializeCallback;
    private static final Object LOCK = new Object();

    private static volatile String clientId;
    private static volatile String ticket;
    private static volatile String marketType;
    private static volatile String packageName;
    /**
     * Stays 0 until a successful enter, which sets it to 1 or 2 from the server response.
     */
    private static volatile int deliveryVersion;
    private static volatile Executor executor;

    private static Context applicationContext;
    private static WeakReference<Activity> activityForDebug;

    /**
     * When NXPFinalizer's finalize runs, this clears the context, market type, client id, package
     * name and debug activity reference; ticket, delivery version and executor keep their values.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            applicationContext = null;
            marketType = null;
            clientId = null;
            packageName = null;
            if (null != activityForDebug) {
                activityForDebug.clear();
                activityForDebug = null;
            }
        }
    };

    public interface InitializeCallback {
        void onInitialized(Error error);
        void onUpdateStoreInfo(int version);
    }

    /**
     * enter reports through this, where a null error means the enter step passed or was skipped.
     */
    private interface EnterResultCallback {
        void onResult(Error error);
    }

    @SuppressWarnings("unused")
    public static class Error {
        public final int code;
        public final String message;
        public final String description;

        public Error(int code, String message, String description) {
            this.code = code;
            this.message = message;
            this.description = description;
        }

        @NonNull
        @Override
        public String toString() {
            return "{" +
                    "code:" + code +
                    ", message:" + message +
                    ", description:" + description +
                    '}';
        }
    }

    public synchronized static void initialize(@NonNull final String clientId,final Context applicationContext, @NonNull InitializeCallback callback) {
        // Readiness is decided by the vendor, so once the vendor reports ready, a repeat call
        // succeeds at once with a null error and leaves all state unchanged.
        if (isInitialized()) {
            ToyLog.d("nexon-store has already been initialized.");
            callback.onInitialized(null);
            return;
        }

        // A non-null pending callback means an earlier initialize has not finished yet. The new
        // caller gets BillingIabInProgressError, and the earlier callback stays registered.
        if (initializeCallback != null) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.BillingIabInProgressError;
            Error error = new Error(errorCode.getValue(), errorCode.getMessage(), "Already in the process of connecting to billing service.");
            ToyLog.e("in initialize, error:" + error);
            callback.onInitialized(error);
            return;
        }

        // These checks come before initializeCallback is set, so nothing is marked in progress
        // until the context has been checked.
        Validate.notNull(applicationContext, "ApplicationContext");
        Validate.hasInternetPermissions(applicationContext);
        Validate.hasBillingPermission(applicationContext);

        // Set before enter so that enter can reach it through onUpdateStoreInfo, and so that later
        // calls see setup as in progress.
        initializeCallback = callback;
        ToyLog.d("nexon-store initialize called initialized:" + isInitialized());
        ToyLog.d("nexon-store sdk version: [" + getSdkVersion() + "]");

        setClientId(clientId);

        // Keeps the application-level context rather than the passed one, which may be an
        // Activity.
        NexonStore.applicationContext = applicationContext.getApplicationContext();

        // Each initialize builds a new ticket from the prefix plus a UUID from Utility; getTicket
        // returns it until setTicket replaces it.
        setTicket(TICKET_PREFIX + Utility.getUUID());
        packageName = applicationContext.getPackageName();

        final VendorInterface vendor = VendorHolder.get();
        // Billing later sends this vendor-supplied value as the market type in its product
        // requests.
        marketType = vendor.getStoreType();

        // IAB setup is nested inside enter's callback so the vendor is initialized only after the
        // server step succeeds or is skipped. An enter error goes straight to the failure path,
        // which clears initializeCallback.
        enter(clientId, error -> {
            if (error != null) {
                invokeFailedIabInitResult(error);
                return;
            }

            vendor.initializeIAB(applicationContext, clientId, new VendorInterface.IABInitCallback() {
                @Override
                public void onSuccess() {
                    invokeSuccessIabInitResult();
                }

                @Override
                public void onFailedToRequest(int errorCode, String message, String description) {
                    Error error = new Error(errorCode, message, description);
                    ToyLog.e("in onFailedToRequest, error:" + error);
                    invokeFailedIabInitResult(error);
                }
            });
        });
    }

    /**
     * Posts the enter request for clientId. With a null or empty store type the server call is
     * skipped and null is reported at once, so deliveryVersion keeps its previous value (0 if
     * enter never succeeded). A non-success code turns the server's code, text and detail into the
     * Error.
     */
    private static void enter(String clientId, @NonNull EnterResultCallback callback) {
        String storeType = VendorHolder.get().getStoreType();
        if (Utility.isNullOrEmpty(storeType)) {
            callback.onResult(null);
            return;
        }

        NXToyEnterRequest request = new NXToyEnterRequest(clientId);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                ToyLog.e("[initialize failed]:" + result.errorText + "(" + result.errorCode + ")");
                callback.onResult(new Error(result.errorCode, result.errorText, result.errorDetail));
                return;
            }

            ToyLog.dd("[initialize success]:" + result.errorText);
            NXToyEnterResult enterResult = (NXToyEnterResult) result;
            // delivery_v2 true gives version 2 and false gives 1. Billing rejects serverless
            // payments under 2 and skips BillingDeliverer only under 1.
            deliveryVersion = enterResult.delivery_v2 ? 2 : 1;

            // The license key is overwritten only when the server sends non-empty public key data.
            if (Utility.isNotEmpty(enterResult.public_key_data)) {
                Utility.setOneStoreLicenseKey(enterResult.public_key_data);
            }

            // onUpdateStoreInfo fires before the IAB step starts, so the caller learns the
            // delivery version before onInitialized.
            if (null != initializeCallback) {
                initializeCallback.onUpdateStoreInfo(deliveryVersion);
            }

            callback.onResult(null);
        });
    }

    public static void dispose() {
        VendorHolder.get().dispose();
    }

    /**
     * Delegates entirely to the vendor; none of NexonStore's own fields are consulted.
     */
    public static synchronized boolean isInitialized() {
        return VendorHolder.get().isReadyVendor();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String clientId) {
        NexonStore.clientId = clientId;
    }

    public static String getTicket() {
        return ticket;
    }

    public static void setTicket(String ticket) {
        NexonStore.ticket = ticket;
    }

    public static String getMarketType() {
        return marketType;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static int getDeliveryVersion() {
        return deliveryVersion;
    }

    /**
     * Falls back lazily to AsyncTask's shared pool when no executor was set. Holding LOCK keeps
     * the null check and the assignment together, so the default cannot overwrite a concurrent
     * setExecutor.
     */
    public static Executor getExecutor() {
        synchronized (LOCK) {
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }

            return executor;
        }
    }

    /**
     * Uses the same lock as getExecutor, so later getExecutor calls return this executor instead
     * of the default.
     */
    public static void setExecutor(Executor executor) {
        Validate.notNull(executor, "executor");

        synchronized (LOCK) {
            NexonStore.executor = executor;
        }
    }

    /**
     * Only a weak reference is kept, so the activity can still be collected; passing null just
     * clears any earlier reference.
     */
    public static void setActivityForDebug(@Nullable Activity activity) {
        if (null != activityForDebug) {
            activityForDebug.clear();
            activityForDebug = null;
        }

        if (null != activity) {
            activityForDebug = new WeakReference<>(activity);
        }
    }

    @Nullable
    public static Activity getActivityForDebug() {
        if (null == activityForDebug) {
            return null;
        }

        return activityForDebug.get();
    }

    /**
     * Under LOCK, calls the pending callback with no error and then clears it; if it was already
     * cleared, nothing happens.
     */
    private static void invokeSuccessIabInitResult() {
        synchronized (LOCK) {
            if (initializeCallback != null) {
                initializeCallback.onInitialized(null);
                initializeCallback = null;
            }
        }
    }

    private static void invokeFailedIabInitResult(Error error) {
        synchronized (LOCK) {
            // Cleared before the call, so the callback can retry initialize from onInitialized.
            InitializeCallback callback = initializeCallback;
            initializeCallback = null;
            if (callback != null) {
                callback.onInitialized(error);
            }
        }
    }

    public static String getSdkVersion() {
        return "1.4.16";
    }
}
