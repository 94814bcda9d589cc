/*
 * Article model whose fields are read once at construction from the wrapped JSON with opt getters.
 * A missing key gives an empty string, false or 0 rather than an error. The extra-large thumbnail
 * is instead read from the JSON on each call.
 */
package com.obvizo.v2.core.data.models.content

import org.json.JSONObject

class GBArticle(json: JSONObject) : GBItem(json) {
    val title = json.optString("title")
    val url = json.optString("url")
    val thumbnail = json.optString("thumbnail")
    val isFullVersion = json.optBoolean("full_version")
    val isCommentsEnabled = json.optBoolean("comments_enabled")
    val commentsUrl = json.optString("comments_url")
    val commentsPostUrl = json.optString("comments_post_url")
    val nbComments = json.optInt("nb_comments")
    val disqusUrl = json.optString("disqus_url")
    val disqusIdentifier = json.optString("disqus_identifier")

    fun getXLargeThumbnailByDensity() = json.optString("xlarge_thumbnail")
}
