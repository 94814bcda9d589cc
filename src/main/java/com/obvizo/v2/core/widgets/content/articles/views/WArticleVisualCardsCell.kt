/*
 * Views for an article card: a vertical LinearLayout, 280dp wide, holding a 160dp image, a title
 * and a toolbar. WSlideshowView shows a cached large image or a default and fetches the rest
 * through AlbumArtCache, keyed by URL. WToolbarView holds comment and bookmark buttons whose
 * listeners, selection and count label are set from outside. The UI parameters add a default
 * bitmap and the widget's showtoolbar flag.
 */
package com.obvizo.v2.core.widgets.content.articles.views

import android.content.Context
import android.graphics.*
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.*
import androidx.lifecycle.Observer
import com.obvizo.v2.*
import com.obvizo.v2.core.common.music.utils.AlbumArtCache
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.cells.universal.UniversalCellUIParameters
import com.obvizo.v2.core.widgets.WidgetsSettings

class WArticleVisualCardsCell(context: Context) : LinearLayout(context) {
    val mSlideshow = WSlideshowView(context)
    val mTitle = TextView(context)
    val mToolbarView = WToolbarView(context)

    init {
        orientation = VERTICAL
        // dp sizes scale by display density: at density 2 the image is 320px high and the card is
        // 560px wide.
        addView(mSlideshow, LayoutParams(LayoutParams.MATCH_PARENT, (160 * resources.displayMetrics.density).toInt()))
        addView(mTitle)
        addView(mToolbarView)
        layoutParams = LayoutParams(getCellWidth(), LayoutParams.WRAP_CONTENT)
    }

    fun getCellWidth() = (280 * resources.displayMetrics.density).toInt()

    class WArticleVisualCardsCellUIParameters(widgetId: String, parentWidgetSectionId: String) : UniversalCellUIParameters(widgetId, parentWidgetSectionId) {
        // Decoded once per parameters object, so cards sharing it share one fallback bitmap.
        val mDefaultBitmap: Bitmap? = BitmapFactory.decodeResource(GBApplication.getAppContext().resources, R.drawable.icon)
        val mShowToolbar = WidgetsSettings.getGbsettingsWidgetsShowtoolbar(widgetId)
    }
}

class WSlideshowView(context: Context) : ImageView(context) {
    fun setPictureInSlideshow(url: String?, defaultBitmap: Bitmap?) {
        // The tag records the URL now shown, so an earlier fetch that finishes late is dropped
        // instead of overwriting the picture.
        tag = url
        val cached = url?.let { AlbumArtCache.getInstance().getBigImage(it) }
        setImageBitmap(cached ?: defaultBitmap)
        // A null or blank URL only shows the default, and a failed fetch leaves the default in
        // place.
        if (cached == null && Utils.isStringValid(url)) AlbumArtCache.getInstance().fetch(url) { if (tag == url) setImageBitmap(it) }
    }
}

class WToolbarView(context: Context) : LinearLayout(context) {
    val mCommentButton = createButton()
    val mBookmarkButton = createButton().apply { setText(R.string.label_favorite) }
    var mFavoriteObserver: Observer<String>? = null

    /**
     * Buttons are added as they are created, so field order fixes layout order: comment first,
     * then bookmark.
     */
    private fun createButton() = Button(context).also {
        it.setBackgroundResource(R.drawable.toolbar_button)
        addView(it)
    }

    fun setCommentListener(listener: View.OnClickListener) = mCommentButton.setOnClickListener(listener)

    fun setBookmarkListener(listener: View.OnClickListener) = mBookmarkButton.setOnClickListener(listener)

    fun setFavoriteSelected(selected: Boolean) {
        mBookmarkButton.isSelected = selected
    }

    fun showCommentButton(show: Boolean, nbComments: Int) {
        mCommentButton.visibility = if (show) VISIBLE else GONE
        mCommentButton.text = context.getString(R.string.label_comments, nbComments)
    }
}
