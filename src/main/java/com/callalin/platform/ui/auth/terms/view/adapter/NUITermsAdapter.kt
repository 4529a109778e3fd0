/*
 * Each holder keeps one property-change callback, attached to the item it is bound to, so a change
 * to checked made elsewhere reaches the visible check box; ticking the box writes back into the
 * item.
 */
package com.callalin.platform.ui.auth.terms.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.databinding.Observable
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.terms.viewmodel.NUIObservableTermsItem

/** A row per term: its check box (with the title) follows the item, and its link shows the term. */
class NUITermsAdapter : ListAdapter<NUIObservableTermsItem, NUITermsAdapter.ViewHolder>(DIFF) {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * requireViewById throws when the id is absent, so the item layout must have both views.
         */
        val checkBox = view.requireViewById<CheckBox>(R.id.termsCheckBox)
        val link = view.requireViewById<TextView>(R.id.termsLink)
        var item: NUIObservableTermsItem? = null
        /**
         * Created once per holder, so the same object can be removed from one item and added to
         * the next.
         */
        val itemChanged = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                item?.let { checkBox.isChecked = it.checked }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.nui_terms_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // Detaching from the previous item first keeps a recycled holder from reacting to a row it
        // no longer shows.
        holder.item?.removeOnPropertyChangedCallback(holder.itemChanged)
        holder.item = item
        item.addOnPropertyChangedCallback(holder.itemChanged)
        holder.checkBox.text = item.term.title
        holder.checkBox.isChecked = item.checked
        // Writing item.checked runs its setter, which returns on an equal value, so the callback's
        // own isChecked update does not loop.
        holder.checkBox.setOnCheckedChangeListener { _, checked -> item.checked = checked }
        // The link shows only when the term has a contents URL; null and empty both hide it.
        holder.link.visibility = if (item.term.contentsURL.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.link.setOnClickListener { item.showContents() }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<NUIObservableTermsItem>() {
            // Rows match by termID, but contents count as unchanged only for the very same item
            // object, so a new item for the same term still rebinds.
            override fun areItemsTheSame(oldItem: NUIObservableTermsItem, newItem: NUIObservableTermsItem) =
                oldItem.term.termID == newItem.term.termID
            override fun areContentsTheSame(oldItem: NUIObservableTermsItem, newItem: NUIObservableTermsItem) =
                oldItem === newItem
        }
    }
}
