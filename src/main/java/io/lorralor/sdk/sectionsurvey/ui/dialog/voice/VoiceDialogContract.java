/*
 * Lists the operations a voice recording dialog view exposes: starting and stopping an audio
 * recorder, replaying a recorded file through a player, showing or hiding the record, stop,
 * refresh and submit controls, and tracking elapsed time on a progress bar and seconds label. Its
 * state is a VoiceRecordingStatus from VoiceDialogView, read and written through
 * getCurrentRecordingStatus and setCurrentStatus.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.voice;

import android.content.Context;

public interface VoiceDialogContract {
    interface View {
            String getAudioFilePath();
            String getCurrentQuestionId();
            String getLocale();
            /**
             * Gives the recording limit in milliseconds as a primitive int, so unlike the video
             * dialog's Integer getter it cannot return null.
             */
            int getMaxRecordingTimeInMilis();
            boolean audioFileExist();
            double getDuration(String path);
            void removeAudioFile();
            void onRecorded(String transcription, String filePath, String locale, Double duration);
            void refreshTranscribe();
            void dismissDialog();
            void showStopBtn();
            void hideStopBtn();
            void showStartAudioBtn();
            void hideStartAudioBtn();
            void setRecordSecBackground(int drawableId);
            void setRecordSec(String text);
            void setRecordProgressbar(int currentTime);
            /**
             * Takes the progress the bar starts at; its maximum is getMaxRecordingTimeInMilis.
             */
            void initRecordProgressbar(int currentTime);
            void showRecordBtn();
            void disableAction();
            void setEnableStopRecordBtn(boolean enabled);
            void showSubmitProgress();
            void setEnabledRefreshRecordBtn(boolean enabled);
            void enableSubmit(boolean clickable);
            Context getViewContext();
            VoiceDialogView.VoiceRecordingStatus getCurrentRecordingStatus();
            void setCurrentStatus(VoiceDialogView.VoiceRecordingStatus status);
            void cancelRecording();
            /**
             * Plays back the file at the given path; stopAudioPlayer and stopAudioRecorder stop
             * the player and the recorder independently.
             */
            void initAndStartAudioPlayer(String path);
            void initAndStartAudioRecorder();
            void stopAudioPlayer();
            void stopAudioRecorder();
            void hideRecordProgressbar();
            void hideRefreshBtn();
            void hideRecordSec();
            void hideSubmitBtn();
            void showRecordProgressbar();
            void showRefreshBtn();
            void showRecordSec();
            void hideRecordBtn();
    }
}
