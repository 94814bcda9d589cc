/*
 * Shows a comment thread by loading an HTML snippet into a JavaScript-enabled WebView. The snippet
 * sets disqus_config from the url, identifier and title extras, then appends the embed script
 * whose host is built from the shortname extra. The companion startActivity packs those four
 * extras into the intent.
 */
package com.obvizo.v2.core.comments.disqus

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import org.json.JSONObject

class DisqusCommentsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        // Each extra is written into the script as a JSON string literal, so quotes and
        // backslashes inside it are escaped rather than ending the literal.
        fun quoted(key: String) = JSONObject.quote(intent.getStringExtra(key))
        val page = WebView(this)
        page.settings.javaScriptEnabled = true
        setContentView(page)
        page.loadDataWithBaseURL(intent.getStringExtra("url"), "<div id=\"disqus_thread\"></div><script>var disqus_config = function () {" +
            "this.page.url = ${quoted("url")}; this.page.identifier = ${quoted("identifier")}; this.page.title = ${quoted("title")}};" +
            "var s = document.createElement('script'); s.src = 'https://' + ${quoted("shortname")} + '.disqus.com/embed.js';" +
            "document.body.appendChild(s)</script>", "text/html", "utf-8", null)
    }

    companion object {
        fun startActivity(activity: Activity, sectionId: String, shortname: String, url: String, title: String, identifier: String) =
            activity.startActivity(Intent(activity, DisqusCommentsActivity::class.java).putExtra("shortname", shortname).putExtra("url", url).putExtra("title", title).putExtra("identifier", identifier))
    }
}
