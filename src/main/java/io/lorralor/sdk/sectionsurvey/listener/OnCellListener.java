package io.lorralor.sdk.sectionsurvey.listener;

import android.content.Context;

import io.lorralor.sharedmodule.model.KmmSurveyQuestion;

import java.io.File;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

/**
 * Callbacks a survey cell raises for work done outside it. Results return only through the passed
 * callbacks, so a cell is not updated until the consumer invokes them.
 */
public interface OnCellListener {
   /**
   * This is called when consumer needs to record media
   * @param listener: for make update on cell
   */
   void recordMedia(Context context, String mediaUri, String title, String subtitle, File path, int recordingTime, Function4<? super String, ? super String, ? super String, ? super Double, Unit> listener);

   /**
   * This is called when consumer needs to start grid answers
   * @param question: current question
   * @param requestId: request id to identify the corresponding cell
   */
   void startGridAnswers(KmmSurveyQuestion question, int requestId);

   //In case need to play video we should use this listener
   void playVideo(File videoFile);

   /**
    * The upload outcome reaches the cell only through onResult, as a list of string-keyed maps.
    */
   void onChoosePictureUpload(KmmSurveyQuestion question, String mediaPath, Function1< ? super List<? extends Map<String, ? extends Object>>, Unit> onResult);
   // Request permissions
   void onRequestPermissions(int requestId, String[] permissions, Function1<? super Boolean, Unit> onGrantedAll);

}
