/*
 * Holds the changing state of one billing purchase: its State, stamp and user identifiers, JSON
 * payloads, an error and the products being bought. Setters are package-private and return the
 * same instance, so code in this package can chain them, while getters are public. Each setState
 * call replaces the current state and also appends its int value to a history list. The JSON
 * setters turn null into an empty JSONObject, so meta, servicePayload and stampParameters stay
 * non-null when set through them. toString renders the whole object as JSON through NXPJsonUtil.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core_ktx.core.utils.NXPJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Transaction {

    Transaction setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
        return this;
    }

    private String stampId;
    private String stampToken;
    private String userId;
    private transient JSONObject meta;
    private String purchaseData;
    private transient JSONObject servicePayload;
    private Error error;
    private String payload;

    private JSONObject stampParameters;
    private String encryptedUserId;
    private String consumeToken;
    private String originalId;
    private Type billingPlanType;
    private @Nullable String inflowPath;
    private List<PaymentProduct> paymentProductList;

    // 결제 퀀티티 설정 팝업 표시 여부
    private boolean quantityDialogFlag;

    private State state;
    // State move history
    private ArrayList<Integer> stateTransitions;

    /**
     * Starts with the quantity dialog enabled and an empty product list; the three JSON setters
     * called with null install empty objects. The closing setState records initialState as the
     * first history entry and creates the list on that first call.
     */
    Transaction(State initialState) {
        this.state = initialState;
        quantityDialogFlag = true;
        stampId = null;
        stampToken = null;
        userId = null;

        paymentProductList = new ArrayList<>();

        setMeta(null);
        setServicePayload(null);
        setStampParameters(null);
        setState(initialState);
    }

    @NonNull
    public Transaction copy() {
        // The constructor already writes this.state into a fresh history, but that list is
        // replaced below, so the clone's history matches the original entry for entry.
        Transaction clone = new Transaction(this.state);

        clone.state = this.state;
        // The product and transition lists are copied, so adding to the clone leaves the original
        // unchanged. The JSON objects, the error and the strings are shared references, so putting
        // a key into the clone's meta also changes the original's.
        clone.paymentProductList = new ArrayList<>(this.paymentProductList);
        clone.quantityDialogFlag = this.quantityDialogFlag;
        clone.stampId = this.stampId;
        clone.stampToken = this.stampToken;
        clone.userId = this.userId;
        clone.meta = this.meta;
        clone.servicePayload = this.servicePayload;
        clone.purchaseData = this.purchaseData;
        clone.error = this.error;
        clone.payload = this.payload;
        clone.stateTransitions = new ArrayList<>(this.stateTransitions);
        clone.stampParameters = this.stampParameters;
        clone.encryptedUserId = this.encryptedUserId;
        clone.consumeToken = this.consumeToken;
        clone.originalId = this.originalId;
        clone.billingPlanType = this.billingPlanType;
        clone.inflowPath = this.inflowPath;

        return clone;
    }

    /**
     * The int values, not the ordinals, are what setState stores in the history and what
     * convertIntToState matches against.
     */
    public enum State {
        Initialized(0),
        RecoverInitialized(1),
        VendorChecked(5),
        ProductInfoChecked(8),
        QuantityChecked(9),

        Issued(10),
        VendorPurchased(15),
        Purchased(20),
        PaymentCompleted(35),
        Verified(40),
        Finished(50),
        Failed(99),
        SimulateInitialized(1005);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        @NonNull
        public static State convertIntToState(int value) {
            // Linear search over every constant; an unmatched value such as 3 falls back to
            // Initialized instead of throwing, so the result looks the same as a real 0.
            for (State state : State.values()) {
                if (state.getValue() == value) {
                    return state;
                }
            }
            return Initialized;
        }
    }

    public boolean getQuantityDialogFlag() {
        return quantityDialogFlag;
    }

    public State getState() {
        return state;
    }

    public String getStampId() {
        return stampId;
    }

    public String getStampToken() {
        return stampToken;
    }

    public String getUserId() {
        return userId;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public String getPurchaseData() { return purchaseData; }

    /**
     * Relies on servicePayload being non-null, which the constructor and setServicePayload ensure.
     */
    public String getServicePayloadString() { return servicePayload.toString(); }

    public JSONObject getServicePayload() { return servicePayload; }

    public Error getError() { return error; }

    public String getPayload() { return payload; }

    public JSONObject getStampParameters() { return stampParameters; }

    public String getEncryptedUserId() { return encryptedUserId; }

    public String getConsumeToken() { return consumeToken; }

    public String getOriginalId() { return originalId; }

    public Type getBillingPlanType() { return billingPlanType; }

    public @Nullable String getInflowPath() {
        return inflowPath;
    }

    /**
     * Returns the live list, so changes made by a caller show up in this transaction.
     */
    public List<PaymentProduct> getPaymentProductList() {
        return paymentProductList;
    }

    /**
     * Every call appends, including a repeat of the current state. For example, a transaction
     * built with Initialized and then moved to Issued and Failed has the history [0, 10, 99].
     */
    Transaction setState(State state) {
        this.state = state;
        if (stateTransitions == null) {
            stateTransitions = new ArrayList<>();
        }
        this.stateTransitions.add(state.getValue());
        return this;
    }

    Transaction setQuantityDialogFlag(boolean quantityDialogFlag) {
        this.quantityDialogFlag = quantityDialogFlag;
        return this;
    }

    Transaction setStampId(String stampId) {
        this.stampId = stampId;
        return this;
    }

    Transaction setStampToken(String stampToken) {
        this.stampToken = stampToken;
        return this;
    }

    /**
     * Builds the Error from the code through Error.createError; the overload below stores a
     * ready-made Error as is.
     */
    Transaction setError(Constants.ErrorCode errorCode) {
        this.error = Error.createError(errorCode);
        return this;
    }

    Transaction setError(Error error) {
        this.error = error;
        return this;
    }

    Transaction setPayload(String payload) { this.payload = payload; return this; }

    Transaction setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    Transaction setMeta(JSONObject meta) {
        this.meta = meta;
        if (meta == null) {
            this.meta = new JSONObject();
        }
        return this;
    }

    Transaction setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        if (servicePayload == null) {
            this.servicePayload = new JSONObject();
        }
        return this;
    }

    Transaction setStampParameters(JSONObject stampParameters) {
        this.stampParameters = stampParameters;
        if (stampParameters == null) {
            this.stampParameters = new JSONObject();
        }
        return this;
    }

    Transaction setEncryptedUserId(String encryptedUserId) {
        this.encryptedUserId = encryptedUserId;
        return this;
    }

    Transaction setConsumeToken(String consumeToken) {
        this.consumeToken = consumeToken;
        return this;
    }

    Transaction setBillingPlanType(Type billingPlanType) {
        this.billingPlanType = billingPlanType;
        return this;
    }

    Transaction setOriginalId(String originalId) {
        this.originalId = originalId;
        return this;
    }

    Transaction setInflowPath(@Nullable String inflowPath) {
        this.inflowPath = inflowPath;
        return this;
    }

    Transaction addPaymentProduct(PaymentProduct paymentProduct) {
        paymentProductList.add(paymentProduct);
        return this;
    }

    /**
     * Keeps the caller's list by reference, so later addPaymentProduct calls write into it. A null
     * list would make addPaymentProduct and copy throw NullPointerException.
     */
    Transaction setProducts(List<PaymentProduct> paymentProductList) {
        this.paymentProductList = paymentProductList;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return Transaction.class.getSimpleName() + ": " + NXPJsonUtil.INSTANCE.toJsonString(this);
    }

    public enum Type {Inapp, Subscription}
}
