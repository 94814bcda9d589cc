/*
 * Downloads the widget's content URL from settings and parses the body into GBItems on the
 * background thread. The list is then passed on the main thread to the subclass's
 * createGBWidgetItemsFromDataList.
 */
package com.obvizo.v2.core.widgets

import android.content.Context
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.models.content.GBItem

abstract class WidgetLoaderContent(context: Context, widgetId: String, listener: WidgetLoaderListener) : WidgetLoader(context, widgetId, listener) {

    override fun load() {
        Utils.load(WidgetsSettings.getGbsettingsWidgetsContenturl(mWidgetId), { GBItem.listFromJson(String(it)) }) { createGBWidgetItemsFromDataList(it) }
    }

    abstract fun createGBWidgetItemsFromDataList(itemsList: List<GBItem>)
}
