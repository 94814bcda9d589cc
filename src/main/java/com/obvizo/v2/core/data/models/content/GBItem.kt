/*
 * Base model wrapping an item's JSON. fromJson builds a GBArticle when the type is "article" and a
 * plain GBItem otherwise, and listFromJson applies it to the top-level items array.
 */
package com.obvizo.v2.core.data.models.content

import org.json.JSONObject

open class GBItem(val json: JSONObject) {
    val id: String = json.optString("id")

    companion object {
        fun fromJson(json: JSONObject) = if (json.optString("type") == "article") GBArticle(json) else GBItem(json)

        fun listFromJson(text: String): List<GBItem> {
            val items = JSONObject(text).getJSONArray("items")
            return (0 until items.length()).map { fromJson(items.getJSONObject(it)) }
        }
    }
}
