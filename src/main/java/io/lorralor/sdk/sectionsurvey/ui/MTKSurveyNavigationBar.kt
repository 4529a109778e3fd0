/*
 * Shows the survey's back, next, skip and complete buttons and decides which are visible for the
 * item currently on screen. setSurveyButtonCallbacks stores the caller's handlers and wires the
 * clicks; setCurrentDataObject must be called on every page change so that currentItem, which skip
 * passes on, stays current. Position is found by comparing the item's objectId with the first and
 * last entries of KmmSurveyDataManager.dataObjects. Questions only get next or complete when
 * KmmSurveyValidationManager accepts their answer.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.databinding.ButtonContainerForSectionBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager
import io.lorralor.sharedmodule.model.KmmParseObject
import io.lorralor.sharedmodule.model.KmmSectionAsset
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model.KmmSurveySection

class MTKSurveyNavigationBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Inflated with attachToParent true, so the button layout becomes this bar's child as the view
     * is constructed.
     */
    val binding: ButtonContainerForSectionBinding = ButtonContainerForSectionBinding.inflate(LayoutInflater.from(context), this, true)
    var confirm: ((Unit) -> Unit)? = null
    var back: ((Unit) -> Unit)? = null
    var next: ((Unit) -> Unit)? = null
    var skip: ((Any) -> Unit)? = null
    var currentItem: Any? = null

    fun setSurveyButtonCallbacks(backCallback: (Unit) -> Unit, nextCallBack: (Unit) -> Unit, skipCallback: (Any) -> Unit, confirmCallback: (Unit) -> Unit) {
        this.back = backCallback
        this.skip = skipCallback
        this.next = nextCallBack
        this.confirm = confirmCallback

        binding.nextButton.setOnClickListener{
            Util.addHaptic(it)
            this@MTKSurveyNavigationBar.next?.invoke(Unit)
        }
        // The spinner replaces the complete button straight after confirm runs;
        // setLoadingSpinner(false) is the only thing here that brings the button back.
        binding.completeButton.setOnClickListener{
            Util.addHaptic(it)
            this@MTKSurveyNavigationBar.confirm?.invoke(Unit)
            setLoadingSpinner(true)
        }
        binding.skipButton.setOnClickListener {
            Util.addHaptic(it)
            // Skip does nothing while no item is set and otherwise hands the current item to the
            // skip handler.
            currentItem?.let{data -> this.skip?.invoke(data)}
        }
        binding.prevButton.setOnClickListener {
            Util.addHaptic(it)
            this@MTKSurveyNavigationBar.back?.invoke(Unit)
        }
    }

    fun setCurrentDataObject(packType: String?, currentItem: Any?) {

        // Without an item, whatever the pack, only next is shown.
        if (currentItem == null) {
            this.currentItem = null
            showConfirmButton(false)
            showSkipButton(false)
            showNextButton(true)
            showBackButton(false)
            return
        }

        this.currentItem = currentItem
        // Interview packs assume the item is a KmmSurveyQuestion; any other type makes the cast
        // throw. Only complete can show, and only once the answer validates.
        when(packType){
            "interview" -> {
                showConfirmButton(KmmSurveyValidationManager.validateOnSurveyQuestion(currentItem as KmmSurveyQuestion))
                showSkipButton(false)
                showNextButton(false)
                showBackButton(false)
            } else -> {

            val firstObject = KmmSurveyDataManager.dataObjects?.firstOrNull() as? KmmParseObject
            val lastObject = KmmSurveyDataManager.dataObjects?.lastOrNull() as? KmmParseObject
            // An item that is not a KmmParseObject is compared against null, so it counts as first
            // or last only when that end's objectId is null or dataObjects has no KmmParseObject
            // there.
            val isFirstObject = firstObject?.objectId == if (currentItem is KmmParseObject) currentItem.objectId else null
            val isLastObject = lastObject?.objectId == if (currentItem is KmmParseObject) currentItem.objectId else null
            // With dataObjects [A, B, C], B is neither first nor last, so it gets back and next; a
            // list holding only A makes A both, so it shows complete alone.
            val isSingleObject = isFirstObject && isLastObject

            // Items of any other type match no branch and leave every button as the previous item
            // set it.
            when (currentItem) {

                is KmmSurveySection -> {
                    // A section intro page only offers next.
                    showConfirmButton(false)
                    showSkipButton(false)
                    showNextButton(true)
                    showBackButton(false)
                }

                is KmmSectionAsset -> {
                    when {
                        // isSingleObject is checked first because a lone object also satisfies
                        // both isFirstObject and isLastObject.
                        isSingleObject -> {
                            showBackButton(false)
                            showConfirmButton(true)
                            showNextButton(false)
                        }

                        isFirstObject -> {
                            showBackButton(false)
                            showConfirmButton(false)
                            showNextButton(true)
                        }

                        isLastObject -> {
                            showBackButton(true)
                            showConfirmButton(true)
                            showNextButton(false)
                        }

                        else -> {
                            showBackButton(true)
                            showConfirmButton(false)
                            showNextButton(true)
                        }
                    }
                    showSkipButton(false)
                }

                is KmmSurveyQuestion -> {
                    // Skip shows only for questions that are not required, whatever their
                    // position.
                    showSkipButton(!currentItem.isRequired)
                    when {
                        isSingleObject -> {
                            showNextButton(false)
                            // Unlike assets, a question's forward button (next or complete) stays
                            // hidden until its current answer passes validation.
                            showConfirmButton(KmmSurveyValidationManager.validateOnSurveyQuestion(currentItem))
                            showBackButton(false)
                        }

                        isFirstObject -> {
                            showNextButton((KmmSurveyValidationManager.validateOnSurveyQuestion(currentItem)))
                            showConfirmButton(false)
                            showBackButton(false)
                        }

                        isLastObject -> {
                            showNextButton(false)
                            showConfirmButton((KmmSurveyValidationManager.validateOnSurveyQuestion(currentItem)))
                            showBackButton(true)
                        }

                        else -> {
                            showNextButton((KmmSurveyValidationManager.validateOnSurveyQuestion(currentItem)))
                            showConfirmButton(false)
                            showBackButton(true)
                        }
                    }
                }
            }
        }
        }
    }

    private fun showConfirmButton(isVisible: Boolean){
        // GONE rather than INVISIBLE, so hidden buttons take no space in the bar.
        binding.completeButtonContainer.visibility = if(isVisible) View.VISIBLE else View.GONE
    }
    private fun showSkipButton(isVisible: Boolean){
        binding.skipButton.visibility = if(isVisible) View.VISIBLE else View.GONE
    }
    private fun showBackButton(isVisible: Boolean){
        binding.prevButton.visibility = if(isVisible) View.VISIBLE else View.GONE
    }
    private fun showNextButton(isVisible: Boolean){
        binding.nextButton.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    fun setLoadingSpinner(isLoading: Boolean) {
        if (isLoading) {
            binding.completeLoadingSpinnerContainer.visibility = View.VISIBLE
            // animate() only returns a ViewPropertyAnimator here; no property or start is set on
            // it.
            binding.completeLoadingSpinner.animate()
            binding.completeButton.visibility = View.GONE
        }
        else {
            binding.completeLoadingSpinnerContainer.visibility = View.GONE
            binding.completeButton.visibility = View.VISIBLE
        }
    }
}
