/*
 * Widget item holding a nested row of widget items plus its pixel height and layout flags. Its
 * Builder passes a new GBWidgetBannerItem to the base builder, so inherited and banner setters
 * fill the same object, which build returns.
 */
package com.obvizo.v2.core.widgets

class GBWidgetBannerItem(widgetId: String, type: Int) : GBWidgetItem(widgetId, type) {
    var widgetItemsList: List<GBWidgetItem> = emptyList()
    var widgetHeight = 0
    var isUniversalLegacy = false
    var shouldCenterSingleItem = false

    class Builder(widgetId: String, type: Int) : GBWidgetItem.Builder(GBWidgetBannerItem(widgetId, type)) {
        private val banner = item as GBWidgetBannerItem

        fun setWidgetItemsList(items: List<GBWidgetItem>) = apply { banner.widgetItemsList = items }
        fun setWidgetHeight(height: Int) = apply { banner.widgetHeight = height }
        fun setIsUniversalLegacy(value: Boolean) = apply { banner.isUniversalLegacy = value }
        fun setShouldCenterSingleItem(value: Boolean) = apply { banner.shouldCenterSingleItem = value }
    }
}
