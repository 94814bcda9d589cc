/*
 * Widget item for one article; article is lateinit, so reading it before the builder's setArticle
 * has run throws.
 */
package com.obvizo.v2.core.widgets.content.articles.data

import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.widgets.GBWidgetItem

class GBWidgetArticle(widgetId: String, type: Int) : GBWidgetItem(widgetId, type) {
    lateinit var article: GBArticle

    class Builder(widgetId: String, type: Int) : GBWidgetItem.Builder(GBWidgetArticle(widgetId, type)) {
        fun setArticle(article: GBArticle) = apply { (item as GBWidgetArticle).article = article }
    }
}
