/*
 * Declares what a section survey screen must offer: starting, a loading indicator, scrolling to a
 * position, and finishing with results, an error or a status string.
 */
package io.lorralor.sdk.sectionsurvey.ui;

import android.content.Context;

import java.util.List;

public interface MTKSectionSurveyContract {
    interface View {
        void initViewAndStartSurvey();

        void showLoadingIndicator();

        void hideLoadingIndicator();

        void scrollToPosition(int position);

        void finishInterviewQuestion(List<?> results);

        void finishSurveyWithError(Throwable error);

        void finishSectionSurveys(String status);

        Context getContext();
    }
}
