/*
 * Stand-in for the maker's recyclerindicator library, which no registry serves: a RecyclerView
 * adapter whose rows are each created and bound by an indicator of their data.
 */
package com.obvizo.recyclerindicator

import android.content.Context
import android.view.*
import androidx.recyclerview.widget.RecyclerView

abstract class GBRecyclerViewIndicator<T, V : View>(val objectData: T) {
    abstract fun getViewCell(context: Context, parent: ViewGroup): V

    abstract fun refreshCell(viewHolder: GBRecyclerViewHolder<V>?, adapter: GBBaseRecyclerAdapter<*>?, position: Int, columnPosition: Int)
}

class GBRecyclerViewHolder<V : View>(val view: V) : RecyclerView.ViewHolder(view)

open class GBBaseRecyclerAdapter<T : GBRecyclerViewIndicator<*, *>>(val indicators: List<T>) : RecyclerView.Adapter<GBRecyclerViewHolder<View>>() {
    override fun getItemCount() = indicators.size

    override fun getItemViewType(position: Int) = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GBRecyclerViewHolder<View>(indicators[viewType].getViewCell(parent.context, parent))

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: GBRecyclerViewHolder<View>, position: Int) =
        (indicators[position] as GBRecyclerViewIndicator<*, View>).refreshCell(holder, this, position, 0)
}
