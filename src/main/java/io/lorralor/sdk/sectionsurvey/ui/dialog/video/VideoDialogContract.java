/*
 * Lists the operations a video recording dialog view exposes to whatever drives it: camera and
 * recorder control, record, stop, refresh and submit button state, a progress bar and seconds
 * label for elapsed time, and reporting the finished clip. Its recording status is read through
 * getCurrentRecordingStatus and set through updateCurrentStatus, so callers can branch on the
 * view's current state.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.video;

import android.content.Context;

public interface VideoDialogContract {
    interface View {
        Context getViewContext();
        void initRecordProgressbar();
        void displayDirectTab(boolean enabled);
        void showRecordBtn();
        void enableSubmit(boolean enabled);
        void showSubmitProgress();
        void hideSubmitBtn();
        void startCameraRecorder(String path);
        void clearRecorder();
        void stopRecord();
        void cancelRecording();
        void removeVideoFile();
        boolean videoFileExist();
        void dismissDialog();
        void setEnableStopRecordBtn(boolean enabled);
        void setEnabledRefreshRecordBtn(boolean enabled);
        void disableAction();
        void showCameraProgressbar();
        String getVideoFilePath();
        RecordingStatus getCurrentRecordingStatus();
        void setCamDirectionAlpha(float alpha);
        void buildRecorder();
        void updateCurrentStatus(RecordingStatus status);
        void setRecordProgressbar(int currentTime);
        void setRecordSec(String text);
        void setRecordSecBackground(int colorId);
        void hideRecordSec();
        void showRecordSec();
        /**
         * Delivers the result of a recording: a transcription, the file path, a locale and the
         * clip length, which getDuration can compute from a path.
         */
        void onRecorded(String transcription, String filePath, String locale, Double duration);
        double getDuration(String path);
        void stopCameraRecorder();
        Integer getRecordingTimeInMilis();
        String getQuestionId();
        boolean isFrontCam();
        void hideStartVideoBtn();
        void showStartVideoBtn();
        void hideCameraProgressbar();
        void showStopRecordBtn();
        void hideStopRecordBtn();
        void hideRecordBtn();
    }
}
