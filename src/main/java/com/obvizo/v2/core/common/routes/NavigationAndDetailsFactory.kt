/*
 * Builds the intent for ArticleDetailActivity. Every item goes in as its JSON text, plus the
 * selected index, so the detail screen rebuilds the chosen item from the list.
 */
package com.obvizo.v2.core.common.routes

import android.content.*
import com.obvizo.v2.core.articles.activities.ArticleDetailActivity
import com.obvizo.v2.core.data.models.content.GBItem

object NavigationAndDetailsFactory {
    const val EXTRA_ITEMS = "items"
    const val EXTRA_INDEX = "index"

    fun createArticleDetailIntent(sectionId: String, items: List<GBItem>, index: Int, context: Context) =
        Intent(context, ArticleDetailActivity::class.java)
            .putStringArrayListExtra(EXTRA_ITEMS, ArrayList(items.map { it.json.toString() })).putExtra(EXTRA_INDEX, index)
}
