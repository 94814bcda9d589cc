/*
 * Fills an article card from a widget item. The title comes from the article, and the toolbar is
 * shown or removed from layout according to the widget's showtoolbar setting in the UI parameters.
 * The cell it wraps is returned.
 */
package com.obvizo.v2.core.widgets.content.articles.fillers

import android.view.View
import com.obvizo.v2.core.widgets.content.articles.data.GBWidgetArticle
import com.obvizo.v2.core.widgets.content.articles.views.WArticleVisualCardsCell
import com.obvizo.v2.core.widgets.content.articles.views.WArticleVisualCardsCell.WArticleVisualCardsCellUIParameters

class WArticleVisualCardsFiller(private val mCell: WArticleVisualCardsCell) {
    fun fillCellWithInfo(item: GBWidgetArticle, uiParameters: WArticleVisualCardsCellUIParameters, isFirstItem: Boolean = false): WArticleVisualCardsCell? {
        mCell.mTitle.text = item.article.title
        mCell.mToolbarView.visibility = if (uiParameters.mShowToolbar) View.VISIBLE else View.GONE
        return mCell
    }
}
