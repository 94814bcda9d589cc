package com.obvizo.v2.core.data.stats

import android.util.Log
import com.obvizo.v2.core.data.models.content.GBArticle

/** Stand-in for the analytics service: the events it would send are logged. */
object StatsManager {
    fun getInstance() = this

    fun trackItemFavorite(article: GBArticle, sectionId: String, thumbnail: String) {
        Log.i("StatsManager", "favorite item=${article.id} section=$sectionId thumbnail=$thumbnail")
    }
}
