/*
 * Mutable model of one row or cell in a home widget. The widget id and type are fixed, while the
 * position flags, borders, margins, paddings, click listener, UI parameters and decoration are set
 * through the chained Builder. Subclass builders reuse every setter by passing their own item in.
 */
package com.obvizo.v2.core.widgets

import android.view.View
import com.obvizo.v2.core.common.views.cells.universal.UniversalCellUIParameters
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationHorizontalConf

open class GBWidgetItem(val widgetId: String, val type: Int) {
    var id: String? = null
    var parentGroupSectionId: String? = null
    var isFirstItem = false
    var isLastItem = false
    var showBorderTop = false
    var showBorderBottom = false
    var shouldApplyMarginTop = false
    var shouldApplyMarginBottom = false
    var shouldApplyPaddingTop = false
    var shouldApplyPaddingBottom = false
    var clickListener: View.OnClickListener? = null
    /**
     * Read by GBWidgetHorizontalUniversalIndicator, which casts it to its own parameter type and
     * applies its root padding; the click listener above is bound there too.
     */
    var universalUIParameters: UniversalCellUIParameters? = null
    var decorationConfig: CellDecorationHorizontalConf? = null

    /**
     * Subclass builders hand in their own item through this protected constructor so the shared
     * setters fill it; the public constructor makes a plain GBWidgetItem.
     */
    open class Builder protected constructor(protected val item: GBWidgetItem) {
        constructor(widgetId: String, type: Int) : this(GBWidgetItem(widgetId, type))

        fun setId(id: String) = apply { item.id = id }
        fun setParentGroupSectionId(sectionId: String) = apply { item.parentGroupSectionId = sectionId }
        fun setIsFirstItem(value: Boolean) = apply { item.isFirstItem = value }
        fun setIsLastItem(value: Boolean) = apply { item.isLastItem = value }
        fun setShowBorderTop(value: Boolean) = apply { item.showBorderTop = value }
        fun setShowBorderBottom(value: Boolean) = apply { item.showBorderBottom = value }
        fun setShouldApplyMarginTop(value: Boolean) = apply { item.shouldApplyMarginTop = value }
        fun setShouldApplyMarginBottom(value: Boolean) = apply { item.shouldApplyMarginBottom = value }
        fun setShouldApplyPaddingTop(value: Boolean) = apply { item.shouldApplyPaddingTop = value }
        fun setShouldApplyPaddingBottom(value: Boolean) = apply { item.shouldApplyPaddingBottom = value }
        fun setClickListener(listener: View.OnClickListener) = apply { item.clickListener = listener }
        fun setUniversalUIParameters(parameters: UniversalCellUIParameters) = apply { item.universalUIParameters = parameters }
        fun setDecorationConfig(config: CellDecorationHorizontalConf) = apply { item.decorationConfig = config }
        /**
         * build returns the same instance without copying, so a later setter call on this builder
         * still changes the built item.
         */
        fun build() = item
    }
}
