/*
 * Base view holder that binds the item view to the simple-item layout once, leaving it to the
 * subclass to fill it from T.
 */
package com.callalin.platform.ui.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.callalin.platform.ui.databinding.NuiSimpleRecyclerItemBinding

/**
 * Simple adapter로 사용하는 Recycler 아이템 클래스
 */
internal abstract class NUISimpleRecyclerItem<T>(itemView: View): RecyclerView.ViewHolder(itemView) {
    val binding = NuiSimpleRecyclerItemBinding.bind(itemView)
    abstract fun bind(item: T)
}
