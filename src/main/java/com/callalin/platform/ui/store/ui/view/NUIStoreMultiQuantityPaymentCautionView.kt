/*
 * Shows a payment caution panel whose texts and click listener live in a small view model bound to
 * an inflated data-binding layout. The init block inflates the layout, gives the binding a fresh
 * ViewModel and adds the binding's root as this view's child. Each public setter then writes one
 * ObservableField of that view model.
 */
package com.callalin.platform.ui.store.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableField

import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIConstraintLayout
import com.callalin.platform.ui.databinding.NuiStoreMultiQuantityPaymentCautionViewBinding

class NUIStoreMultiQuantityPaymentCautionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): NUIConstraintLayout(context, attrs, defStyle) {
    lateinit var binding: NuiStoreMultiQuantityPaymentCautionViewBinding
        private set

    init {
        setBinding(context)
    }

    /**
     * Inflating with a null parent and attachToParent false yields a detached root, which addView
     * then attaches; the viewModel must be set here because every setter reads binding.viewModel
     * with !!.
     */
    private fun setBinding(context: Context) {
        val inflater = LayoutInflater.from(context)
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.nui_store_multi_quantity_payment_caution_view,
            null,
            false
        )

        val viewModel = ViewModel()
        binding.viewModel = viewModel
        addView(binding.root)
        // initView is called here explicitly, after the root is added; its override below does
        // nothing.
        initView()
    }

    override fun initView() {

    }

    fun setHeaderDescription(text: String) {
        binding.viewModel!!.headerDescription.set(text)
    }

    fun setCautionDescription(text: String) {
        binding.viewModel!!.cautionDescription.set(text)
    }

    fun setFooterDescription(text: String) {
        binding.viewModel!!.footerDescription.set(text)
    }

    fun setCancelButtonText(text: String) {
        binding.viewModel!!.cancelButtonText.set(text)
    }

    fun setPurchaseButtonText(text: String) {
        binding.viewModel!!.purchaseButtonText.set(text)
    }

    /**
     * This overloads rather than overrides View.setOnClickListener: the listener goes into the
     * view model, not onto this view.
     */
    fun setOnClickListener(listener: NUIClickListener) {
        binding.viewModel!!.onClickListener.set(listener)
    }

    /**
     * Every field starts as an empty ObservableField holding null until its setter stores a value.
     */
    class ViewModel {
        var headerDescription: ObservableField<String> = ObservableField()
        var cautionDescription: ObservableField<String> = ObservableField()
        var footerDescription: ObservableField<String> = ObservableField()
        var cancelButtonText: ObservableField<String> = ObservableField()
        var purchaseButtonText: ObservableField<String> = ObservableField()
        var onClickListener: ObservableField<NUIClickListener> = ObservableField()
    }
}
