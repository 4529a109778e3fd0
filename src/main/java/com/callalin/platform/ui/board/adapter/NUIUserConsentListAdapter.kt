/*
 * Binds a read-only list of user consent entries to recycled rows. Each row shows a title, an
 * optional description and one control chosen by the entry's button type: nothing, an agreement
 * switch, or an underlined external link. Clicks on the link or the switch go to the two
 * constructor callbacks, together with the entry the row currently holds. The adapter never
 * changes the list or stores the switch state itself; it only reports the state it reads from the
 * view.
 */
package com.callalin.platform.ui.board.adapter

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.platform.ui.board.NUIUserConsentListDialog
import com.callalin.platform.ui.databinding.NuiUserConsentListViewItemBinding

class NUIUserConsentListAdapter(
    val items: List<NUIUserConsentListDialog.UserConsentInfo>,
    val openExternalLinkCallback: ((String) -> Unit),
    val setDataConsentStateCallback: ((String, Boolean, Int) -> Unit)
) : RecyclerView.Adapter<NUIUserConsentListAdapter.ConsentItemViewHolderBase>() {

    inner class ConsentItemViewHolderBase(
        var binding: NuiUserConsentListViewItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Set by each bind call before the row can be clicked, so the click handler always refers
         * to the entry the row currently shows.
         */
        lateinit var item: NUIUserConsentListDialog.UserConsentInfo

        init {
            // One listener serves both controls and tells them apart by comparing the clicked
            // view; a click from any other view does nothing.
            binding.setOnClickListener { view ->
                if (view == binding.tvExternalLink) {
                    //Open ExternalLink Web
                    openExternalLinkCallback.invoke(item.externalLink)
                } else if (view == binding.switchUserAgreement) {
                    //GetState & Update
                    val isChecked = binding.switchUserAgreement.isChecked
                    // Passes the placement code, the switch state read after the click, and the
                    // first index in items whose element equals this entry (for example 2 for the
                    // third row).
                    setDataConsentStateCallback.invoke(
                        item.placementCode,
                        isChecked,
                        items.indexOf(item)
                    )
                }
            }
        }

        fun bind(item: NUIUserConsentListDialog.UserConsentInfo) {
            this.item = item
            // Resets visibility and margins first because holders are recycled, and an earlier
            // entry may have hidden views or set the 18dp margins.
            initView()

            binding.userConsentInfo = item

            // With an empty description the subtitle gets 18dp margins above and below instead of
            // the default 16dp.
            if (item.description.isEmpty()) {
                binding.tvDescription.visibility = View.GONE
                val params: ConstraintLayout.LayoutParams = binding.subTitleView.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = 18f.dpToPx().toInt()
                params.bottomMargin = 18f.dpToPx().toInt()
                binding.subTitleView.layoutParams = params
            }
            // Any other button type leaves both controls visible, as initView set them.
            when (item.buttonType) {
                BUTTON_TYPE_NONE -> {
                    binding.switchUserAgreement.visibility = View.GONE
                    binding.tvExternalLink.visibility = View.GONE
                }
                BUTTON_TYPE_SWITCH -> {
                    binding.tvExternalLink.visibility = View.GONE
                    // The switch is enabled for any status except Unknown, and isUserAgreement is
                    // true only for Agree, so Unknown yields a disabled switch that is not agreed.
                    binding.isSwitchEnabled = item.agreement != NXPUserConsentAgreementStatus.Unknown.value
                    binding.isUserAgreement = item.agreement == NXPUserConsentAgreementStatus.Agree.value
                }
                BUTTON_TYPE_LINK -> {
                    binding.switchUserAgreement.visibility = View.GONE
                    val orgLinkName = item.buttonName
                    val ss = SpannableString(orgLinkName)
                    // Underlines the whole button name; an empty name gives a zero-length span.
                    ss.setSpan(UnderlineSpan(), 0, orgLinkName.length, 0)
                    binding.setLinkTitle(ss)
                }
            }
        }

        private fun initView() {
            binding.switchUserAgreement.visibility = View.VISIBLE
            binding.tvExternalLink.visibility = View.VISIBLE
            binding.tvDescription.visibility = View.VISIBLE
            val params: ConstraintLayout.LayoutParams = binding.subTitleView.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = 16f.dpToPx().toInt()
            params.bottomMargin = 16f.dpToPx().toInt()
            binding.subTitleView.layoutParams = params
        }
    }

    companion object {
        /**
         * Matched against UserConsentInfo.buttonType in bind.
         */
        const val BUTTON_TYPE_NONE = 1
        const val BUTTON_TYPE_SWITCH = 2
        const val BUTTON_TYPE_LINK = 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConsentItemViewHolderBase {
        val binding = NuiUserConsentListViewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ConsentItemViewHolderBase(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ConsentItemViewHolderBase, position: Int) {
        items[position].let { item ->
            holder.bind(item)
        }
    }
}
