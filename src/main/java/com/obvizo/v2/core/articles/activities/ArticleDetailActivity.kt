/*
 * Shows one article in a WebView. onCreate rebuilds the item from the JSON string at EXTRA_INDEX
 * (default 0) in the EXTRA_ITEMS list and casts it to GBArticle. It then uses the article's title
 * as the activity title and loads its url.
 */
package com.obvizo.v2.core.articles.activities

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.data.models.content.*
import org.json.JSONObject

class ArticleDetailActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val items = intent.getStringArrayListExtra(NavigationAndDetailsFactory.EXTRA_ITEMS)!!
        val article = GBItem.fromJson(JSONObject(items[intent.getIntExtra(NavigationAndDetailsFactory.EXTRA_INDEX, 0)])) as GBArticle
        title = article.title
        val page = WebView(this)
        setContentView(page)
        page.loadUrl(article.url)
    }
}
