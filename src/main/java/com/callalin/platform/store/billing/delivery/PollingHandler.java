/*
 * Runs a repeating request loop on its looper. Each MSG_REQUEST gets a fresh request from the
 * PollingRequestFetcher and posts it with a 30-second timeout. The outcome goes to the
 * ReceiverHandler as message 2023100, and a copy of the message is then rescheduled after the
 * polling interval. With a positive retry count, each request uses one try, and at zero an
 * ExceedRetry Error is sent instead of a request. With a count of zero, polling has no limit. stop
 * detaches the receiver so later responses are not forwarded.
 */
package com.callalin.platform.store.billing.delivery;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Error;

public class PollingHandler extends Handler {
    public static final int MSG_REQUEST = 2023001;

    private PollingRequestFetcher requestFetcher;
    private ReceiverHandler receiverHandler;
    private Runnable executeWorkTask;
    private int pollingRetryCount;
    private boolean isRetryTask;
    private long pollingFrequencyTimeMs;


    public PollingHandler(Looper looper, @NonNull PollingRequestFetcher requestFetcher, @NonNull ReceiverHandler receiverHandler) {
        // Defaults to a 3-second interval and a count of 0, so polling has no limit.
        this(looper, requestFetcher, receiverHandler, 3, 0);
    }

    public PollingHandler(Looper looper, @NonNull PollingRequestFetcher requestFetcher
            , @NonNull ReceiverHandler receiverHandler, long pollingFrequencyTimeSec, int pollingRetryCount) {
        super(looper);

        this.requestFetcher = requestFetcher;
        this.receiverHandler = receiverHandler;
        // Seconds become milliseconds; the tracker's 2 gives 2000.
        this.pollingFrequencyTimeMs = pollingFrequencyTimeSec * 1000;
        this.pollingRetryCount = pollingRetryCount;
        this.isRetryTask = pollingRetryCount > 0;
    }

    public void stop() {
        this.receiverHandler = null;
        this.executeWorkTask = null;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case MSG_REQUEST: {
                // With a count of 2, the first and second requests bring it to 1 and then 0. The
                // third MSG_REQUEST sends ExceedRetry and returns without rescheduling, which ends
                // the loop.
                if (isRetryTask) {
                    if (pollingRetryCount == 0) {
                        Message resultMessage = Message.obtain();
                        resultMessage.what = 2023100;
                        resultMessage.obj = Error.createError(Constants.ErrorCode.ExceedRetry);
                        receiverHandler.sendMessage(resultMessage);
                        return;
                    } else {
                        pollingRetryCount--;
                    }
                }

                NXToyRequest request = requestFetcher.fetch();

                Message nextMessage = Message.obtain();
                // The looper recycles msg after handleMessage returns, so the loop keeps a copy to
                // send again later.
                nextMessage.copyFrom(msg);
                executeWorkTask = createPollingTask(request, nextMessage);
                executeWorkTask.run();
                break;
            }
            default:
                break;
        }
    }

    private Runnable createPollingTask(NXToyRequest request, Message nextMessage) {
        return () -> NXToyRequestPostman.getInstance().postRequest(request, 30000,
                0, toyResult -> {
                    if (receiverHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = 2023100;
                        // Non-success codes are wrapped in an Error, so the receiver can tell
                        // failure from a result by the type of msg.obj.
                        if(toyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            msg.obj = Error.createError(toyResult.errorCode, toyResult.errorText, toyResult.errorDetail);
                        } else {
                            msg.obj = toyResult;
                        }
                        receiverHandler.sendMessage(msg);
                    }
                    // Reschedules after success, after error and after the receiver is detached
                    // alike. The loop ends only through the ExceedRetry branch or when the looper
                    // has quit, since a quit looper rejects the message.
                    sendMessageDelayed(nextMessage, pollingFrequencyTimeMs);
                });
    }
}
