/*
 * Binds one article widget item to a visual-card cell in a horizontal list. On each bind,
 * refreshCell lets the base class refresh first, loads the density-matched thumbnail, delegates
 * text and layout to WArticleVisualCardsFiller, and, if the UI parameters enable the toolbar,
 * wires the comment and bookmark actions. Favorite state is read from DataManager and kept current
 * through the FavoritesManager LiveData, using one observer stored on the toolbar and replaced on
 * every bind.
 */
package com.obvizo.v2.core.widgets.content.articles.indicators

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.gbuikit.utils.Utils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.comments.disqus.DisqusCommentsActivity
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.widgets.GBWidgetHorizontalUniversalIndicator
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.content.articles.data.GBWidgetArticle
import com.obvizo.v2.core.widgets.content.articles.fillers.WArticleVisualCardsFiller
import com.obvizo.v2.core.widgets.content.articles.views.WArticleVisualCardsCell
import com.obvizo.v2.core.widgets.content.articles.views.WArticleVisualCardsCell.WArticleVisualCardsCellUIParameters
import com.obvizo.v2.data.Settings

/**
 * [GBWidgetHorizontalUniversalIndicator] for Articles displayed as visual cards in universal cells
 */
class GBWidgetArticleVisualCardsIndicator(widgetItem: GBWidgetItem): GBWidgetHorizontalUniversalIndicator<GBWidgetArticle, WArticleVisualCardsCellUIParameters, WArticleVisualCardsCell>(widgetItem as GBWidgetArticle){

    override fun getViewCell(context: Context, parent: ViewGroup): WArticleVisualCardsCell {
        return WArticleVisualCardsCell(context)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<WArticleVisualCardsCell>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: WArticleVisualCardsCellUIParameters,
        position: Int,
        columnPosition: Int
    ) {
        super.refreshCell(viewHolder, adapter, uiParameters, position, columnPosition)

        // With no holder or view there is no cell to fill, so the bind stops after the base
        // refresh.
        val cell = viewHolder?.view ?: return

        val article = objectData.article

        cell.mSlideshow.setPictureInSlideshow(
            article.getXLargeThumbnailByDensity(),
            uiParameters.mDefaultBitmap
        )

        WArticleVisualCardsFiller(cell).fillCellWithInfo(
            objectData,
            uiParameters
        )

        //Set up the toolbar actions only when the toolbar is shown
        val toolbar = cell.mToolbarView
        // When the toolbar is hidden, this bind sets none of its listeners and registers no
        // favorite observer.
        if(uiParameters.mShowToolbar) {
            //Comments button
            toolbar.setCommentListener {
                // Both comment screens need an Activity, so a click does nothing when the
                // toolbar's context is not one.
                if (toolbar.context is Activity) {
                    if(Settings.getGbsettingsSectionsDisqusenabled(uiParameters.parentWidgetSectionId)) {
                        // Disqus gets the article's own Disqus URL when that is a valid string,
                        // and the regular article URL otherwise.
                        val url = if (Utils.isStringValid(article.disqusUrl)) article.disqusUrl else article.url
                        DisqusCommentsActivity.startActivity(
                            toolbar.context as Activity,
                            uiParameters.parentWidgetSectionId,
                            Settings.getGbsettingsSectionsDisqusshortname(uiParameters.parentWidgetSectionId),
                            url,
                            article.title,
                            article.disqusIdentifier
                        )
                    } else {
                        // If Disqus is off for the parent section, the built-in comment list opens
                        // with the read and post URLs and the widget item id.
                        CommentListActivity.startActivity(
                            toolbar.context as Activity,
                            uiParameters.parentWidgetSectionId,
                            article.commentsUrl,
                            article.commentsPostUrl,
                            objectData.id,
                            article.title
                        )
                    }
                }
            }

            //Favorite button
            toolbar.setBookmarkListener { buttonView ->
                ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, buttonView)
                // A selected button means the article is already a favorite, so a click removes
                // it; an unselected button adds the article under the parent section and records a
                // favorite event with its thumbnail.
                if (buttonView.isSelected) {
                    DataManager.instance().deleteFavorite(article)
                } else {
                    DataManager.instance().addFavorite(article, uiParameters.parentWidgetSectionId)
                    StatsManager.getInstance()
                        .trackItemFavorite(article, uiParameters.parentWidgetSectionId, article.thumbnail)
                }

                // The state is read back from DataManager rather than flipped, so the button shows
                // what was actually stored.
                buttonView.isSelected = DataManager.instance().isFavorite(article)
            }

            // The toolbar is recycled, so without this it could still show the previous article's
            // favorite state.
            toolbar.setFavoriteSelected(DataManager.instance().isFavorite(article))

            //Keep the favorite button in sync with favorite updates, once per toolbar
            toolbar.mFavoriteObserver?.let { FavoritesManager.getFavoriteUpdateLiveData().removeObserver(it) }
            // Each bind first unregisters the earlier observer, so observers don't pile up and no
            // observer for an earlier article resets this toolbar. The new observer ignores the
            // emitted string and rechecks this article.
            toolbar.mFavoriteObserver = Observer<String> {
                toolbar.setFavoriteSelected(DataManager.instance().isFavorite(article))
            }
            // The observer is tied to the toolbar context's lifecycle, so it is notified only
            // while that owner is active and is dropped when the owner is destroyed.
            FavoritesManager.getFavoriteUpdateLiveData()
                .observe(toolbar.context as LifecycleOwner, toolbar.mFavoriteObserver!!)

            // The button is visible only for full-version articles that have comments enabled and
            // a valid comments URL; the count is passed in every case.
            toolbar.showCommentButton(article.isFullVersion && article.isCommentsEnabled && Utils.isStringValid(article.commentsUrl), article.nbComments)
        }
    }
}
