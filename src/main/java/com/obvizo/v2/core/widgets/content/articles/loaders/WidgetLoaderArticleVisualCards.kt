/*
 * Builds the data for an article visual-cards widget. It takes at most mNbItems loaded items and
 * wraps each GBArticle in a GBWidgetArticle. It then groups them into one banner item that is tall
 * enough for the tallest card, found by filling and measuring an off-screen cell for each article.
 */
package com.obvizo.v2.core.widgets.content.articles.loaders

import android.content.Context
import android.view.View

import com.obvizo.v2.R
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationHorizontalConf
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetLoaderContent
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.content.articles.data.GBWidgetArticle
import com.obvizo.v2.core.widgets.content.articles.fillers.WArticleVisualCardsFiller
import com.obvizo.v2.core.widgets.content.articles.views.WArticleVisualCardsCell

class WidgetLoaderArticleVisualCards(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener) : WidgetLoaderContent(context, widgetId, listener) {

    override fun createGBWidgetItemsFromDataList(itemsList: List<GBItem>) {

        //Create a limited list of [GBItem]s found
        val limitedItemsList = ArrayList(itemsList.subList(0, Math.min(itemsList.size, mNbItems)))

        // The list above is cut to at most mNbItems entries: 10 loaded with mNbItems 6 keeps the
        // first 6. Old items are cleared so a reload replaces them instead of adding to them.
        mWidgetItems.clear()

        // When a header is shown, the banner gets no top margin and is not flagged as the first
        // item.
        val hasHeader = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)

        //Create a cell mock to measure the height of the items
        val mockCell = WArticleVisualCardsCell(mContext)
        val mockFiller = WArticleVisualCardsFiller(mockCell)
        // Every built item and the measuring filler share these parameters, so the measured
        // heights use the same settings as the real cells.
        val mockUiParams = WArticleVisualCardsCell.WArticleVisualCardsCellUIParameters(mWidgetId, mParentSectionWidgetId)

        // These are positions of the first and last articles: for [other, A, B, other] they are 1
        // and 2, so entries that are not articles never get the edge flags or borders.
        val firstIndex = limitedItemsList.indexOfFirst { it is GBArticle }
        val lastIndex = limitedItemsList.indexOfLast { it is GBArticle }
        // This holds the largest measured card height, which is the smallest banner height that
        // fits all cards; it stays 0 if no cell is measured.
        var minHeight = 0
        val listWidgetItem: MutableList<GBWidgetItem> = ArrayList()

        for ((index, item) in limitedItemsList.withIndex()) {
            // Skipped entries still use up an index, so each index remains a position in
            // limitedItemsList.
            if (item !is GBArticle)
                continue

            val wItem = GBWidgetArticle.Builder(mWidgetId, 105)
                .setArticle(item)
                .setId(item.id)
                .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                .setIsFirstItem(index == firstIndex)
                .setIsLastItem(index == lastIndex)
                .setClickListener {
                    // The detail screen receives the whole limited list, including any entries
                    // that are not articles, plus the tapped item's index in that list.
                    startActivityWithAnim(
                        NavigationAndDetailsFactory.createArticleDetailIntent(
                            mParentSectionWidgetId,
                            limitedItemsList,
                            index,
                            mContext
                        ),
                        R.anim.activity_forward_enter_lateral_animation,
                        R.anim.activity_forward_exit_lateral_animation
                    )
                }
                .setShowBorderTop(index == firstIndex)
                .setShowBorderBottom(index == lastIndex)
                .setUniversalUIParameters(mockUiParams)
                .setDecorationConfig(CellDecorationHorizontalConf())
                .build()

            listWidgetItem.add(wItem)

            //Fill the mock cell to measure its height
            val mockCell = mockFiller.fillCellWithInfo(wItem as GBWidgetArticle, mockUiParams, index == firstIndex)
            // If no cell comes back, the item is still listed but does not affect the height.
            if (mockCell != null) {
                // The width is fixed at the cell width and the height is unspecified, so the cell
                // reports the height its content needs.
                mockCell.measure(
                    View.MeasureSpec.makeMeasureSpec(mockCell.getCellWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )

                // For example, 300 measured plus top and bottom padding of 8 each gives 316.
                val minCellHeightForThisItem = mockCell.measuredHeight + mockUiParams.getRootPadding().getPaddingTop() + mockUiParams.getRootPadding().getPaddingBottom()
                // Only the maximum is kept: 316 followed by 290 leaves 316.
                if(minHeight < minCellHeightForThisItem) {
                    minHeight = minCellHeightForThisItem
                }
            }
        }

        // With no articles no banner is added, but listeners are still notified below with an
        // empty list.
        if (listWidgetItem.isNotEmpty()) {
            mWidgetItems.add(
                GBWidgetBannerItem.Builder(mWidgetId, 117)
                    .setWidgetItemsList(listWidgetItem)
                    .setWidgetHeight(minHeight)
                    .setIsUniversalLegacy(true)
                    .setShouldCenterSingleItem(true)
                    .setId(mWidgetId + "_BANNER")
                    .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                    .setShouldApplyMarginTop(!hasHeader)
                    .setShouldApplyMarginBottom(true)
                    .setShouldApplyPaddingTop(true)
                    .setShouldApplyPaddingBottom(true)
                    .setIsFirstItem(!hasHeader)
                    .setIsLastItem(true)
                    .build()
            )
        }

        notifyDataRefreshed()
    }

    override fun applyTopBorderToHeader(): Boolean {
        return false
    }

    override fun getHeaderType(): Int {
        return 98
    }

    override fun isSupportingGlobalBackground(): Boolean {
        return true
    }

}
