/*
 * Polls the server for the delivery status of one stamp and reports the outcome once through a
 * Callback. start registers for process lifecycle events and starts a dedicated HandlerThread. It
 * then gives a PollingHandler this object as request fetcher, plus a ReceiverHandler built around
 * it, and sends the first request two seconds later. onReceiveEvent reads each outcome: Verified
 * and DeliveryFailed keep polling, Finished ends with success, and errors or any other status end
 * with an Error. Going to the background also ends tracking. dispatchResult stops polling and
 * clears the callback, so the callback fires at most once.
 */
package com.callalin.platform.store.billing.delivery;

import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPProcessLifecycleCallbackManager;
import com.callalin.core.android.NXPProcessLifecycleObserver;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.platform.store.billing.Constants.InternalErrorCode;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.request.NXPToyStampStatusRequest;
import com.callalin.platform.store.billing.result.NXPToyStampStatusResult;

public class BillingDeliveryTracker implements PollingReceiver, PollingRequestFetcher, NXPProcessLifecycleObserver {

    private PollingHandler pollingHandler;
    private final ReceiverHandler receiverHandler;
    private final String stampId;
    private HandlerThread pollingThread;
    private Callback resultCallback;

    public interface Callback {
        void onResult(StampStatus status, @Nullable Error error);
    }

    public BillingDeliveryTracker(@NonNull String stampId, @NonNull Callback callback) {
        this.stampId = stampId;
        this.resultCallback = callback;
        this.receiverHandler = new ReceiverHandler(this);
    }

    public void start() {
        ToyLog.dd("[stamp delivery] start tracking...");

        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(this);

        pollingThread = new HandlerThread("Delivery Polling Thread", Process.THREAD_PRIORITY_URGENT_DISPLAY);
        pollingThread.start();

        // Requests come 2 seconds apart and are capped at 5. After the fifth, the next MSG_REQUEST
        // reports ExceedRetry instead of asking the server.
        pollingHandler = new PollingHandler(pollingThread.getLooper(), this, receiverHandler, 2, 5);
        Message msg = Message.obtain();
        msg.what = PollingHandler.MSG_REQUEST;

        // The first status check goes out about 2000 ms after start, not at once.
        pollingHandler.sendMessageDelayed(msg, 2000);
    }

    /**
     * Fields are nulled before quit and stop, so a second call does nothing. Quitting the looper
     * drops pending delayed requests, and stopping the handler detaches the receiver, so a
     * response still in flight is not forwarded.
     */
    private void stop() {
        ToyLog.dd("[stamp delivery] stop tracking...");

        NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(this);

        if (pollingThread != null) {
            HandlerThread tempThread = pollingThread;
            pollingThread = null;
            tempThread.quit();
        }

        if (pollingHandler != null) {
            PollingHandler tempHandler = pollingHandler;
            pollingHandler = null;
            tempHandler.stop();
        }
    }

    private void dispatchResult(StampStatus stampStatus, @Nullable Error error) {
        stop();
        ToyLog.dd("[stamp delivery] dispatch result...");

        // The callback is taken and cleared before it is invoked, so a later event, such as an
        // Error already queued after Finished, finds null and reports nothing.
        Callback callback = resultCallback;
        resultCallback = null;
        if (callback != null) {
            callback.onResult(stampStatus, error);
        }
    }

    /**
     * This function implementation for PollingReceiver
     */
    @Override
    public void onReceiveEvent(@NonNull Message msg) {
        // Network failures and the ExceedRetry error both end tracking with status Unknown.
        if (msg.obj instanceof Error) {
            Error error = (Error) msg.obj;
            dispatchResult(StampStatus.Unknown, error);

        } else if (!(msg.obj instanceof NXPToyStampStatusResult)) {
            ToyLog.e("msg.obj is not instanceof NXPToyStampStatusResult");

        } else {
            NXPToyStampStatusResult result = (NXPToyStampStatusResult) msg.obj;
            StampStatus stampStatus = StampStatus.convertIntToStatus(result.tx_status);
            switch (stampStatus) {
                // Interim statuses dispatch nothing; PollingHandler has already scheduled the next
                // request.
                case Verified:
                case DeliveryFailed:
                    ToyLog.dd("[stamp delivery] continue...");
                    break;

                case Finished:
                    ToyLog.dd("[stamp delivery] finished...");
                    dispatchResult(stampStatus, null);
                    break;

                // For example, tx_status 92 maps to Refund and ends tracking with Refund and an
                // InvalidDeliveryStatus error whose reason includes 92. An unmapped code such as 7
                // reports Unknown.
                default:
                    Error error = Error.createError(
                            InternalErrorCode.InvalidDeliveryStatus.getCode(),
                            InternalErrorCode.InvalidDeliveryStatus.getErrorDescription(),
                            String.format(InternalErrorCode.InvalidDeliveryStatus.getFailureReason(), result.tx_status));
                    dispatchResult(stampStatus, error);
                    break;
            }
        }
    }

    /**
     * This function implementation for PollingRequestFetcher
     */
    @Override
    @NonNull
    public NXToyRequest fetch() {
        // Builds a new request for each poll, since PollingHandler calls fetch once per
        // MSG_REQUEST.
        return new NXPToyStampStatusRequest(stampId);
    }

    /**
     * This function implementation for NXPProcessLifecycleObserver
     */
    @Override
    public void onResume() {
        ToyLog.dd("[stamp delivery] onResume...");
    }

    @Override
    public void onPause()  {
        ToyLog.dd("[stamp delivery] onPause...");
        // Any pause of the process ends tracking with CheckDeliveryForceStop, and a later onResume
        // does not restart it.
        Error error = Error.createError(
                InternalErrorCode.CheckDeliveryForceStop.getCode(),
                InternalErrorCode.CheckDeliveryForceStop.getErrorDescription(),
                "Did enter background.");
        dispatchResult(StampStatus.Unknown, error);
    }
}
