/*
 * A ListAdapter of strings: each submitList hands over a new list, which DiffUtil compares with
 * the current one on a background thread, and only the changed rows are updated.
 */
package com.callalin.platform.ui.auth.terms.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.databinding.NuiSimpleRecyclerItemBinding

/** Rows of plain text above a list, such as the terms' description. */
class NUISimpleListHeaderAdapter : ListAdapter<String, NUISimpleListHeaderAdapter.ViewHolder>(DIFF) {
    class ViewHolder(val binding: NuiSimpleRecyclerItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(NuiSimpleRecyclerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.binding.root as TextView).text = getItem(position)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<String>() {
            // A string is its own identity, so equal text counts as the same row and unchanged;
            // duplicate strings in one list cannot be told apart by the differ.
            override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
            override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        }
    }
}
