/*
 * Builds and shows the list of survey cells for a RecyclerView. A background coroutine reads the
 * shared survey data manager's objects, wraps questions and assets as SurveyItem values,
 * optionally puts the current section first, and submits the list on the main thread.
 * getItemViewType turns each item's class, and for questions its questionType string, into an
 * integer. onCreateViewHolder builds the matching holder and fits its layout to scrolling or paged
 * display, and onBindViewHolder binds the data and passes answers to callback. The numbers used in
 * getItemViewType, onCreateViewHolder and onBindViewHolder must stay in step, and
 * SurveyCellDiffCallback matches rows by objectId so that resubmitting keeps unchanged rows.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.R
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.AssetViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.BaseScrollSurveyViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.ConstantSumViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.GridViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.ImageUploadViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.InfoViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.LikertViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.MultipleChoiceViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.OpenEndViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.RangeViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.RankOrderViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.SectionHeaderViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.SmileyViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.VideoViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.VoiceViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.WheelViewHolder
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSectionAsset
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model.KmmSurveySection
import io.lorralor.sharedmodule.utils.KmmSurveyUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * useViewPager picks how holder layouts are fitted in getProperLayout. otherListeners goes only to
 * the image upload, video, voice and grid holders. callback receives an answered question with its
 * adapter position.
 */
internal class SectionCellAdapter(
    private val context: Context,
    private val useViewPager: Boolean,
    private val otherListeners: OnCellListener?,
    val callback: ((KmmSurveyQuestion, Int) -> Unit)?
) : ListAdapter<SectionCellAdapter.SurveyItem, RecyclerView.ViewHolder>(SurveyCellDiffCallback()) {

    companion object {
        private val TAG = SectionCellAdapter::class.java.simpleName
    }

    /**
     * The item list is built on the Default dispatcher so the main thread stays free, and only
     * submitList is moved back to Main.
     */
    private val adapterScope = CoroutineScope(Dispatchers.Default)

    /**
     * Reads dataObjects when the coroutine runs and drops any object that is neither a question
     * nor an asset. If dataObjects is null, nothing is submitted and the current list stays. For
     * example, dataObjects [q1, asset1, other] with section info gives [Section, Question(q1),
     * Asset(asset1)], and without section info gives [Question(q1), Asset(asset1)].
     */
    fun addDataAndSubmit() {
        adapterScope.launch {
            val items = KmmSurveyDataManager.dataObjects?.mapNotNull { item ->
                when (item) {
                    is KmmSurveyQuestion -> SurveyItem.Question(item)
                    is KmmSectionAsset -> SurveyItem.Asset(item)
                    else -> null
                }
            }?.let { items ->
                if (KmmSurveyUtil.hasSectionInfo()) {
                    // This step needs section to be non-null whenever hasSectionInfo reports true.
                    // Otherwise the !! throws inside the coroutine and no list is submitted.
                    listOf(KmmSurveyDataManager.section?.let { SurveyItem.Section(it) }!!) + items
                } else items
            }

            items?.let {
                withContext(Dispatchers.Main) {
                    // ListAdapter diffs the new list against the previous one using
                    // SurveyCellDiffCallback, and only changed rows are rebound.
                    submitList(it)
                }
            }
        }
    }
    /**
     * Sections map to 0, assets map to 1, and questions map to a number chosen from their
     * questionType. Any other data type, a null questionType or an unlisted string throws
     * IllegalArgumentException. For example, a question with questionType "imageRankOrder" maps to
     * 5 and so shares the rank order holder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position).data
        return when (item) {
            is KmmSurveyQuestion -> {
                return when {
                    item.questionType != null -> {
                        return when {
                            // multipleChoice yields 3 whether or not multipleChoiceRule is set, so
                            // one holder serves both cases.
                            item.questionType!! == "multipleChoice" -> {
                                val question = item.question
                                if (question?.multipleChoiceRule != null) {
                                    3
                                } else 3
                            }
                            item.questionType!! == "openEnd" -> 4
                            item.questionType!! == "rankOrder" || item.questionType!! == "imageRankOrder" -> 5
                            item.questionType!! == "range" -> 6
                            item.questionType!! == "likert" -> 7
                            item.questionType!! == "smiley" -> 8
                            item.questionType!! == "grid" -> 9
                            item.questionType!! == "imageUpload" -> 10
                            item.questionType!! == "video" -> 13
                            item.questionType!! == "voice" -> 14
                            // fillBlank questions get 15, which onCreateViewHolder builds as a
                            // ConstantSumViewHolder.
                            item.questionType!! == "fillBlank" -> 15
                            item.questionType!! == "wheel" -> 16
                            item.questionType!! == "info" -> {
                                //Category info
                                17
                            }
                            else -> throw IllegalArgumentException("Wrong type of file")
                        }
                    }
                    else -> throw IllegalArgumentException("Wrong type of file")
                }
            }
            is KmmSurveySection -> 0
            is KmmSectionAsset -> 1
            else -> throw IllegalArgumentException("Wrong type of file")
        }
    }

    /**
     * Without a view pager, every holder is cast to BaseScrollSurveyViewHolder, so a holder of any
     * other type throws ClassCastException here. Its scroll padding is then cleared, and every
     * holder except the section header gets the base3BackgroundColor background. With a view
     * pager, scroll holders are stretched to match the parent in both directions so that each cell
     * fills a page, and other holders are returned unchanged.
     */
    private fun getProperLayout(holder: RecyclerView.ViewHolder): RecyclerView.ViewHolder {
        return if (!useViewPager) {
            (holder as BaseScrollSurveyViewHolder).let {
                holder.scrollView?.setPadding(0, 0, 0, 0)
                if (holder !is SectionHeaderViewHolder)
                    holder.mainContainer?.changeBGColorTo(context.resources.getColor(R.color.base3BackgroundColor))

                holder
            }
        } else {
            val scrollHolder = holder as? BaseScrollSurveyViewHolder
            if (scrollHolder != null) {
                val layoutParams = scrollHolder.view.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                scrollHolder.view.layoutParams = layoutParams
                return scrollHolder
            }

            return holder
        }
    }

    /**
     * Each number here must match one that getItemViewType returns. A number with no holder throws
     * ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> getProperLayout(SectionHeaderViewHolder.from(parent))
            1 -> getProperLayout(AssetViewHolder.from(parent))
            3 -> getProperLayout(MultipleChoiceViewHolder.from(parent))
            4 -> getProperLayout(OpenEndViewHolder.from(parent))
            5 -> getProperLayout(RankOrderViewHolder.from(parent))
            6 -> getProperLayout(RangeViewHolder.from(parent))
            7 -> getProperLayout(LikertViewHolder.from(parent))
            8 -> getProperLayout(SmileyViewHolder.from(parent))
            10 -> getProperLayout(ImageUploadViewHolder.from(parent))
            13 -> getProperLayout(VideoViewHolder.from(parent))
            14 -> getProperLayout(VoiceViewHolder.from(parent))
            15 -> getProperLayout(ConstantSumViewHolder.from(parent))
            16 -> getProperLayout(WheelViewHolder.from(parent))
            17 -> getProperLayout(InfoViewHolder.from(parent))
            9 -> getProperLayout(GridViewHolder.from(parent))
            else -> throw ClassCastException("Unknown viewType $viewType")
        }
    }

    /**
     * The view type is computed again from the item at position and then used to cast both the
     * holder and the data. A holder and item that disagree would throw.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (this.getItemViewType(position)) {
            0 -> {
                (holder as SectionHeaderViewHolder).onBind(this.context, getItem(position).data as KmmSurveySection)
            }
            1 -> {
                (holder as AssetViewHolder).onBind(this.context, getItem(position).data as KmmSectionAsset)
            }
            // bindingAdapterPosition is read when the answer arrives, not when the row is bound,
            // so a row moved by a later diff reports its current index. The value is -1
            // (RecyclerView.NO_POSITION) if the holder no longer has a position.
            3 -> {
                (holder as MultipleChoiceViewHolder).onBind(this.context, getItem(position).data as KmmSurveyQuestion) {
                    // The answer callback gets the question together with the position this holder
                    // is at when the answer is given.
                    callback?.invoke(it, holder.bindingAdapterPosition)
                }
            }
            4 -> {
                (holder as OpenEndViewHolder).onBind(this.context, getItem(position).data as KmmSurveyQuestion) {
                    callback?.invoke(it, holder.bindingAdapterPosition)
                }
            }
            5 -> {
                (holder as RankOrderViewHolder).onBind(this.context, getItem(position).data as KmmSurveyQuestion) {
                    callback?.invoke(it, holder.bindingAdapterPosition)
                }
            }
            6 -> {
                (holder as RangeViewHolder).onBind(this.context, getItem(position).data as KmmSurveyQuestion) {
                    callback?.invoke(it, holder.bindingAdapterPosition)
                }
            }
            7 -> {
                (holder as LikertViewHolder).onBind(this.context, getItem(position).data as KmmSurveyQuestion) {
                    callback?.invoke(it, holder.bindingAdapterPosition)
                }
            }
            8 -> {
                (holder as SmileyViewHolder).onBind(this.context, getItem(position).data as KmmSurveyQuestion) {
                    callback?.invoke(it, holder.bindingAdapterPosition)
                }
            }
            // Image upload, video and voice holders also get otherListeners, next to the same
            // answer callback.
            10 -> {
                (holder as ImageUploadViewHolder).onBind(this.context, getItem(position).data as KmmSurveyQuestion, otherListeners) {
                    callback?.invoke(it, holder.bindingAdapterPosition)
                }
            }
            13 -> {
                (holder as VideoViewHolder).onBind(this.context, getItem(position).data as KmmSurveyQuestion, otherListeners) {
                    callback?.invoke(it, holder.bindingAdapterPosition)
                }
            }
            14 -> {
                (holder as VoiceViewHolder).onBind(this.context, getItem(position).data as KmmSurveyQuestion, otherListeners) {
                    callback?.invoke(it, holder.bindingAdapterPosition)
                }
            }
            // The grid holder gets no answer lambda. It receives otherListeners and the position
            // from bind time instead, so callback is not called for grid answers from this class.
            9 -> {
                (holder as GridViewHolder).onBind(this.context, otherListeners, getItem(position).data as KmmSurveyQuestion, position)
            }
            15 -> {
                (holder as ConstantSumViewHolder).onBind(this.context, getItem(position).data as KmmSurveyQuestion) {
                    callback?.invoke(it, holder.bindingAdapterPosition)
                }
            }
            16 -> {
                (holder as WheelViewHolder).onBind(this.context, getItem(position).data as KmmSurveyQuestion) {
                    callback?.invoke(it, holder.bindingAdapterPosition)
                }
            }
            // Info cells are bound without any listener, so they report no answers.
            17 -> {
                (holder as InfoViewHolder).onBind(this.context, getItem(position).data as KmmSurveyQuestion)
            }
            else -> {
            }
        }
    }

    /**
     * Returns the SurveyItem wrapper, not the model object, so callers read .data for the
     * question, section or asset.
     */
    fun getItemAtIndex(position: Int): Any = getItem(position)

    /**
     * Each subclass takes its id from the model's objectId. A null objectId throws
     * NullPointerException when the wrapper is built, which happens inside addDataAndSubmit.
     */
    sealed class SurveyItem {
        abstract val id: String
        abstract val data: Any?

        data class Section(private val section: KmmSurveySection) : SurveyItem() {
            override val id: String = section.objectId!!
            override val data: KmmSurveySection = section
        }
        data class Question(private val question: KmmSurveyQuestion) : SurveyItem() {
            override val id: String = question.objectId!!
            override val data: KmmSurveyQuestion = question
        }
        data class Asset(private val asset: KmmSectionAsset) : SurveyItem() {
            override val id: String = asset.objectId!!
            override val data: KmmSectionAsset = asset
        }
    }

    class SurveyCellDiffCallback : DiffUtil.ItemCallback<SurveyItem>() {
        /**
         * Rows are matched by objectId alone, so an item that keeps its id but changes content is
         * updated in place, not removed and inserted again.
         */
        override fun areItemsTheSame(oldItem: SurveyItem, newItem: SurveyItem): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * Whether a matched row is bound again depends on the equals of the wrapped model objects.
         * The lint warning about this equality check is suppressed.
         */
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: SurveyItem, newItem: SurveyItem): Boolean {
            return oldItem.data == newItem.data
        }
    }
}
