/*
 * Publishes the id of the last changed favourite as LiveData; setting it needs the main thread,
 * and observers see only the latest value.
 */
package com.obvizo.v2.core.data.content

import androidx.lifecycle.*

object FavoritesManager {
    private val mFavoriteUpdateLiveData = MutableLiveData<String>()

    fun getFavoriteUpdateLiveData(): LiveData<String> = mFavoriteUpdateLiveData

    fun notifyFavoriteUpdate(articleId: String) {
        mFavoriteUpdateLiveData.value = articleId
    }
}
