/*
 * Starts the in-app review flow from the Play review library. It asks a ReviewManager for a
 * ReviewInfo and launches the review flow on the given activity with it, but only when that first
 * request succeeds. Both steps run as asynchronous Task callbacks, so the method returns at once
 * and outcomes are only logged, never reported to the caller. Exceptions thrown while the request
 * is being set up are caught and logged.
 */
package com.callalin.platform.store.review;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.callalin.core_ktx.core.log.ToyLog;

public class GoogleStoreReviewManager {
    public static void requestStoreReview(@NonNull final Activity activity) {
        try {
            ToyLog.dd("requestStoreReview()");
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    ToyLog.dd("OnComplete() reviewInfo = " + reviewInfo.describeContents());
                    // The ReviewInfo from the first task is handed to launchReviewFlow on the same
                    // manager that produced it.
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);

                    flow.addOnCompleteListener(launchTask -> ToyLog.d("requestStoreReview() call was successful."));
                    flow.addOnFailureListener(e -> ToyLog.e("requestStoreReview() call was failed."));
                }
                else {
                    Exception exception = task.getException();
                    // Review-specific failures are reduced to their error code; any other
                    // exception is logged as its string form.
                    String message = exception instanceof ReviewException ? ((ReviewException) exception).getErrorCode() + "" : exception + "";
                    ToyLog.e("requestStoreReview() call was failed. message[" + message + "]");
                }

            });
        } catch (ClassCastException e) {
            ToyLog.e("requestStoreReview() ClassCastException[" + e.getLocalizedMessage() + "]");
        } catch (Throwable e) {
            ToyLog.e("requestStoreReview() Throwable[" + e.getLocalizedMessage() + "]");
        }
    }
}
