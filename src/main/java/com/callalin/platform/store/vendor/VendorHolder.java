/*
 * Chooses one store billing backend per holder instance, based on the configured store type, and
 * exposes it through static accessors. The type string is matched case-insensitively against the
 * enum. The matching manager class is then loaded by reflection only if both it and its store SDK
 * class can be loaded, so a build that omits a store library still runs. When no manager can be
 * created, a fallback VendorInterface answers calls with an error chosen by which step failed. The
 * finalizer disposes the current vendor and clears the singleton, so the next accessor call
 * rebuilds everything from configuration.
 */
package com.callalin.platform.store.vendor;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;

import java.util.Collections;
import java.util.List;

public class VendorHolder {
    public enum VendorType {
        GOOGLE, ONE, SAMSUNG
    }

    /**
     * Created lazily by getInstance and set back to null by the finalizer.
     */
    private static VendorHolder instance = null;
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            // Disposes the held vendor before dropping the singleton; after this runs, getInstance
            // builds a fresh holder.
            if (instance != null && instance.vendorInterface != null) {
                instance.vendorInterface.dispose();
            }
            instance = null;
        }
    };

    /**
     * Stays null when the configured string matches no enum name, and getType then returns null.
     */
    private VendorType vendorType;
    private VendorInterface vendorInterface;

    /**
     * Each store pairs a wrapper class in this package with a class from its SDK; both must load
     * for that store to be chosen.
     */
    private final String GOOGLE_STORE_CLASS_NAME = "com.callalin.platform.store.vendor.GoogleStoreManager";
    private final String GOOGLE_STORE_LIB_CLASS_NAME = "com.android.billingclient.api.BillingClient";
    private final String ONE_STORE_CLASS_NAME = "com.callalin.platform.store.vendor.BillingOneStoreManager";
    private final String ONE_STORE_LIB_CLASS_NAME = "com.gaa.sdk.iap.PurchaseClient";
    private final String SAMSUNG_STORE_CLASS_NAME = "com.callalin.platform.store.vendor.BillingSamsungStoreManager";
    private final String SAMSUNG_STORE_LIB_CLASS_NAME = "com.samsung.android.sdk.iap.lib.helper.IapHelper";

    private VendorHolder() {
        // The store type is read only here, so a configuration change has no effect until the
        // finalizer clears the instance.
        initialize(NXPApplicationConfigManager.getInstance().getStoreType().toUpperCase());
    }

    /**
     * The null check is repeated inside the lock so that two threads racing past the first check
     * do not both construct a holder.
     */
    private static VendorHolder getInstance() {
        if (instance == null) {
            synchronized (VendorHolder.class) {
                if (instance == null) {
                    instance = new VendorHolder();
                }
            }
        }
        return instance;
    }

    @Nullable
    public static VendorType getType() {
        return getInstance().vendorType;
    }

    @NonNull
    public static VendorInterface get() {
        return getInstance().getVendorInterface();
    }

    private void initialize(@NonNull String userAssignVendorType) {
        // For example "google" or "GOOGLE" selects GOOGLE, while an unmatched string leaves
        // vendorType null.
        for (VendorType type : VendorType.values()) {
            if (type.name().equalsIgnoreCase(userAssignVendorType)) {
                vendorType = type;
                break;
            }
        }

        String managerClassName = null;
        // Only the branch for the configured type is tried; if its classes are missing, no other
        // store is used instead.
        if (vendorType == VendorType.SAMSUNG && isIncludedClasses(SAMSUNG_STORE_CLASS_NAME, SAMSUNG_STORE_LIB_CLASS_NAME)) {
            managerClassName = SAMSUNG_STORE_CLASS_NAME;
        } else if (vendorType == VendorType.ONE && isIncludedClasses(ONE_STORE_CLASS_NAME, ONE_STORE_LIB_CLASS_NAME)) {
            managerClassName = ONE_STORE_CLASS_NAME;
        } else if (vendorType == VendorType.GOOGLE && isIncludedClasses(GOOGLE_STORE_CLASS_NAME, GOOGLE_STORE_LIB_CLASS_NAME)) {
            managerClassName = GOOGLE_STORE_CLASS_NAME;
        }

        // With a null class name this returns early and leaves vendorInterface null, which the
        // block below handles.
        allocateManagerInstance(managerClassName);

        // Example: type SAMSUNG but the SDK helper class is absent, so managerClassName is null
        // and the error is StoreLibraryNotFound; classes present but construction failing gives
        // StoreInitializeFailError.
        if (vendorInterface == null) {
            Constants.ErrorCode errorCode;
            if (vendorType == null) {
                errorCode = Constants.ErrorCode.StoreUserSettingError;
            } else if (managerClassName == null) {
                errorCode = Constants.ErrorCode.StoreLibraryNotFound;
            } else {
                errorCode = Constants.ErrorCode.StoreInitializeFailError;
            }
            vendorInterface = createDefaultVendor(errorCode);
        }
    }

    /**
     * Callback-taking methods invoke their callback synchronously with the same error, and the
     * status queries report the vendor as not ready.
     */
    private VendorInterface createDefaultVendor(final Constants.ErrorCode errorCode) {
        final com.callalin.platform.store.billing.Error defaultError = com.callalin.platform.store.billing.Error.createError(errorCode);
        return new VendorInterface() {
            @Override
            public void initializeIAB(Context context, String gameUserKey, @NonNull IABInitCallback iabCallback) {
                iabCallback.onFailedToRequest(defaultError.getCode(), defaultError.getMessage(), defaultError.getDescription());
            }

            @Override
            public void checkPurchasableProduct(@NonNull String sku, @NonNull IABPurchasableProductCallback callback) {
                callback.onResult(null, defaultError);
            }

            @Override
            public void purchaseProduct(@NonNull Activity activity, @NonNull String productId, int quantity, String stampId, String gameUserKey, @NonNull IABPurchaseCallback purchaseCallback) {
                purchaseCallback.onFailed(defaultError);
            }

            @Override
            public void consumeProduct(@NonNull String purchaseToken, @Nullable IABConsumeCallback consumeCallback) {
                // The consume callback is nullable, so the failure is only reported when one is
                // given.
                if (consumeCallback != null) {
                    consumeCallback.onFailed(defaultError);
                }
            }

            @Override
            public void requestProductDetails(@NonNull List<String> productIdList, @NonNull IABProductDetailsCallback queryProductDetailsCallback) {
                // An empty list is passed together with the error, so callers iterating the
                // details see nothing.
                queryProductDetailsCallback.onResult(Collections.emptyList(), defaultError);
            }

            @Override
            public void dispose() {

            }

            @Override
            public String getStoreType() { return ""; }

            @Override
            public boolean isReadyVendor() { return false; }

            @Override
            public boolean isNotReadyVendor() { return true; }

            @Override
            public boolean isAvailableMultiQuantityPayment() { return false; }

            @Override
            public boolean isPromotionPurchase(@NonNull PurchaseInterface iabPurchase) { return false; }

            // Reports an empty purchase list with no error attached.
            @Override
            public void queryPurchases(@NonNull IABQueryPurchasesCallback queryPurchasesCallback) { queryPurchasesCallback.onResult(Collections.emptyList()); }

            @Override
            public String getStampIdFromDeveloperPayload(String developerPayload) { return null; }
        };
    }

    private void allocateManagerInstance(String className) {
        ToyLog.d("allocateManagerInstance = " + className);
        if (Utility.isNullOrEmpty(className)) {
            ToyLog.d("in allocateManagerInstance, ClassName is Null or Empty.");
            return;
        }

        try {
            Class<?> managerClass = Class.forName(className);
            try {
                // Requires an accessible no-argument constructor; if the class is not a
                // VendorInterface, the cast's ClassCastException falls through to the Throwable
                // handler below.
                vendorInterface = (VendorInterface) managerClass.newInstance();
                ToyLog.d("Finished allocate Manager Instance : " + className);
            } catch (InstantiationException e) {
                ToyLog.e("in allocateManagerInstance, instantiation exception :" + e.getMessage());
            } catch (IllegalAccessException e) {
                ToyLog.e("in allocateManagerInstance, illegal access exception :" + e.getMessage());
            } catch (SecurityException e) {
                ToyLog.e("in allocateManagerInstance, security exception :" + e.getMessage());
            }
        } catch (ClassNotFoundException e) {
            ToyLog.e("in allocateManagerInstance, Cannot find Store class. Please add Store library you wish to integrate. className:" + className);
        } catch (Throwable e) {
            ToyLog.e("in allocateManagerInstance, throwable:" + e.getMessage());
        }
    }

    /**
     * Stops at the first class that fails to load; with no arguments it returns true.
     */
    private boolean isIncludedClasses(String ...classNames) {
        for (String className : classNames) {
            try {
                Class.forName(className);
            } catch (Throwable e) {
                ToyLog.e("in isIncludedClasses, className: "+className+", throwable:"+e);
                return false;
            }
        }
        return true;
    }

    @NonNull
    private VendorInterface getVendorInterface() {
        // Non-null once construction finishes, since initialize always ends with a vendor
        // assigned.
        return vendorInterface;
    }
}
