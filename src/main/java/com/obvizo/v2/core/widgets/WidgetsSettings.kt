/*
 * Typed reads of the "widgets" group in Settings, one JSON entry per widget id, with the ids taken
 * from the group's keys. An unknown id reads as an empty entry, so flags give false, counts 0 and
 * strings an empty string.
 */
package com.obvizo.v2.core.widgets

import com.obvizo.v2.data.Settings

object WidgetsSettings {
    private fun widget(widgetId: String) = Settings.getEntry("widgets", widgetId)

    fun getGbsettingsWidgetsIds() = Settings.getGroup("widgets").keys().asSequence().toList()

    fun getGbsettingsWidgetsHeaderEnabled(widgetId: String) = widget(widgetId).optBoolean("headerenabled")

    fun getGbsettingsWidgetsSectionid(widgetId: String) = widget(widgetId).optString("sectionid")

    fun getGbsettingsWidgetsNbitems(widgetId: String) = widget(widgetId).optInt("nbitems")

    fun getGbsettingsWidgetsTitle(widgetId: String) = widget(widgetId).optString("title")

    fun getGbsettingsWidgetsShowtoolbar(widgetId: String) = widget(widgetId).optBoolean("showtoolbar")

    fun getGbsettingsWidgetsContenturl(widgetId: String) = widget(widgetId).optString("contenturl")
}
