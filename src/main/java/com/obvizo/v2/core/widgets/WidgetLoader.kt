/*
 * Base of loaders that produce one home widget's items. load is left to subclasses, and
 * mWidgetItems is the list they can fill. notifyDataRefreshed sends a new list to the listener,
 * putting a header item of getHeaderType first when the widget's settings enable a header.
 */
package com.obvizo.v2.core.widgets

import android.app.Activity
import android.content.*

abstract class WidgetLoader(protected val mContext: Context, protected val mWidgetId: String, private val mListener: WidgetLoaderListener) {

    interface WidgetLoaderListener {
        fun onWidgetItemsLoaded(items: List<GBWidgetItem>)
    }

    protected val mWidgetItems: MutableList<GBWidgetItem> = ArrayList()
    // Read from settings once at construction; an unknown widget gives 0 items and an empty
    // section id.
    protected val mNbItems = WidgetsSettings.getGbsettingsWidgetsNbitems(mWidgetId)
    protected val mParentSectionWidgetId = WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId)

    abstract fun load()

    abstract fun getHeaderType(): Int

    open fun applyTopBorderToHeader() = true

    open fun isSupportingGlobalBackground() = false

    protected fun notifyDataRefreshed() {
        val items = ArrayList<GBWidgetItem>()
        if (WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId))
            items.add(GBWidgetItem.Builder(mWidgetId, getHeaderType()).setShowBorderTop(applyTopBorderToHeader()).setIsFirstItem(true).build())
        items.addAll(mWidgetItems)
        mListener.onWidgetItemsLoaded(items)
    }

    protected fun startActivityWithAnim(intent: Intent, enterAnim: Int, exitAnim: Int) {
        // The transition override only runs when the context is an Activity.
        mContext.startActivity(intent)
        (mContext as? Activity)?.overridePendingTransition(enterAnim, exitAnim)
    }
}
