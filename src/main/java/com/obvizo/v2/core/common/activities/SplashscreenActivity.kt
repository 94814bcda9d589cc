/*
 * Home screen: a vertical RecyclerView that shows every widget listed in the settings. Each widget
 * id gets a slot in an insertion-ordered map before its loader starts. Each delivery replaces that
 * slot, and the adapter is rebuilt from all slots flattened in settings order, so widgets that
 * load out of order still appear in order. createIndicator turns items into rows and recurses into
 * banner children.
 */
package com.obvizo.v2.core.common.activities

import android.content.Context
import android.os.Bundle
import android.view.*
import android.widget.TextView
import androidx.core.app.ComponentActivity
import androidx.recyclerview.widget.*
import com.obvizo.recyclerindicator.*
import com.obvizo.v2.core.widgets.*
import com.obvizo.v2.core.widgets.content.articles.indicators.GBWidgetArticleVisualCardsIndicator
import com.obvizo.v2.core.widgets.content.articles.loaders.WidgetLoaderArticleVisualCards

class SplashscreenActivity : ComponentActivity() {
    private val mWidgetItems = LinkedHashMap<String, List<GBWidgetItem>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val home = RecyclerView(this)
        home.layoutManager = LinearLayoutManager(this)
        setContentView(home)
        for (widgetId in WidgetsSettings.getGbsettingsWidgetsIds()) {
            mWidgetItems[widgetId] = emptyList()
            WidgetLoaderArticleVisualCards(this, widgetId, object : WidgetLoader.WidgetLoaderListener {
                override fun onWidgetItemsLoaded(items: List<GBWidgetItem>) {
                    // A second delivery for the same widget replaces its items instead of adding
                    // to them.
                    mWidgetItems[widgetId] = items
                    home.adapter = GBBaseRecyclerAdapter(mWidgetItems.values.flatten().map(::createIndicator))
                }
            }).load()
        }
    }

    private fun createIndicator(item: GBWidgetItem): GBRecyclerViewIndicator<*, *> = when (item.type) {
        // Type 98 becomes a TextView with the widget's title, and type 117 becomes a horizontal
        // RecyclerView of its children at the banner's widgetHeight. Any other type gets the
        // article card indicator.
        98 -> ViewIndicator(item) { TextView(it).apply { text = WidgetsSettings.getGbsettingsWidgetsTitle(item.widgetId) } }
        117 -> ViewIndicator(item) {
            RecyclerView(it).apply {
                layoutManager = LinearLayoutManager(it, LinearLayoutManager.HORIZONTAL, false)
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (item as GBWidgetBannerItem).widgetHeight)
                adapter = GBBaseRecyclerAdapter(item.widgetItemsList.map(::createIndicator))
            }
        }
        else -> GBWidgetArticleVisualCardsIndicator(item)
    }

    private class ViewIndicator(item: GBWidgetItem, private val mCreate: (Context) -> View) : GBRecyclerViewIndicator<GBWidgetItem, View>(item) {
        override fun getViewCell(context: Context, parent: ViewGroup) = mCreate(context)

        /**
         * Views are complete when created, so refreshing a cell changes nothing.
         */
        override fun refreshCell(viewHolder: GBRecyclerViewHolder<View>?, adapter: GBBaseRecyclerAdapter<*>?, position: Int, columnPosition: Int) {}
    }
}
