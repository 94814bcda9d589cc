/*
 * Singleton that keeps favourite article ids in the private "favorites" preferences, each mapped
 * to the section it was saved from. Adds and deletes go through update, which applies the edit and
 * then posts the article id to FavoritesManager. The edit takes effect in memory at once and on
 * disk in the background, so isFavorite sees it immediately.
 */
package com.obvizo.v2.core.data.content

import android.content.*
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.models.content.GBArticle

class DataManager private constructor() {
    private fun favorites() = GBApplication.getAppContext().getSharedPreferences("favorites", Context.MODE_PRIVATE)

    fun isFavorite(article: GBArticle) = favorites().contains(article.id)

    fun addFavorite(article: GBArticle, sectionId: String) = update(article, favorites().edit().putString(article.id, sectionId))

    fun deleteFavorite(article: GBArticle) = update(article, favorites().edit().remove(article.id))

    private fun update(article: GBArticle, editor: SharedPreferences.Editor) {
        editor.apply()
        FavoritesManager.notifyFavoriteUpdate(article.id)
    }

    companion object {
        private val sInstance = DataManager()

        fun instance() = sInstance
    }
}
