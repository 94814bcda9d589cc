/*
 * Base indicator for horizontal universal cells. The library's refreshCell is forwarded to an
 * overload that receives the item's universalUIParameters cast to U. The default overload returns
 * when there is no holder view; otherwise it binds the item's click listener and applies the root
 * padding.
 */
package com.obvizo.v2.core.widgets

import android.view.View
import com.obvizo.recyclerindicator.*
import com.obvizo.v2.core.common.views.cells.universal.UniversalCellUIParameters

abstract class GBWidgetHorizontalUniversalIndicator<T : GBWidgetItem, U : UniversalCellUIParameters, V : View>(widgetItem: T) : GBRecyclerViewIndicator<T, V>(widgetItem) {

    @Suppress("UNCHECKED_CAST")
    override fun refreshCell(viewHolder: GBRecyclerViewHolder<V>?, adapter: GBBaseRecyclerAdapter<*>?, position: Int, columnPosition: Int) =
        refreshCell(viewHolder, adapter, objectData.universalUIParameters as U, position, columnPosition)

    open fun refreshCell(viewHolder: GBRecyclerViewHolder<V>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: U, position: Int, columnPosition: Int) {
        val cell = viewHolder?.view ?: return
        cell.setOnClickListener(objectData.clickListener)
        uiParameters.getRootPadding().applyTo(cell)
    }
}
