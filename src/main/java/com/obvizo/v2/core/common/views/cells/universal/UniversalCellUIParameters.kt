/*
 * Per-widget cell parameters. The root padding is 8dp converted to pixels once from the app
 * context's density (16px at density 2) and applied on all four sides, so GBApplication must
 * already be created.
 */
package com.obvizo.v2.core.common.views.cells.universal

import android.view.View
import com.obvizo.v2.GBApplication

open class UniversalCellUIParameters(val widgetId: String, val parentWidgetSectionId: String) {
    private val mRootPadding = RootPadding((8 * GBApplication.getAppContext().resources.displayMetrics.density).toInt())

    fun getRootPadding() = mRootPadding

    class RootPadding(private val padding: Int) {
        fun getPaddingTop() = padding
        fun getPaddingBottom() = padding
        fun applyTo(view: View) = view.setPadding(padding, padding, padding, padding)
    }
}
