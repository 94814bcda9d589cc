/*
 * Robolectric tests that drive the home screen end to end against a local content server. Setup
 * starts the server, builds SplashscreenActivity and waits for three rows in the home list.
 * Helpers read an activity's root content view, start the activity the home screen last launched,
 * list the adapter's widget items and collect a banner row's article cards. The tests cover widget
 * layout, card content and navigation, comment routing per section and favourite updates.
 */
package com.obvizo.v2

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.*
import android.webkit.WebView
import android.widget.*
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.v2.core.articles.activities.ArticleDetailActivity
import com.obvizo.v2.core.comments.disqus.DisqusCommentsActivity
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity
import com.obvizo.v2.core.common.activities.SplashscreenActivity
import com.obvizo.v2.core.data.content.*
import com.obvizo.v2.core.widgets.*
import com.obvizo.v2.core.widgets.content.articles.data.GBWidgetArticle
import com.obvizo.v2.core.widgets.content.articles.views.WArticleVisualCardsCell
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1600dp")
class HomeWidgetTest {
    private lateinit var home: Activity
    private lateinit var list: RecyclerView

    @Before
    fun launch() {
        startContentServer()
        home = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        list = view(home) as RecyclerView
        // The list fills asynchronously, so setup waits until all three rows exist.
        waitFor { list.childCount == 3 }
    }

    private fun view(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    /**
     * Uses the intent the home activity most recently started; Robolectric removes it from its
     * queue, so each launch is opened once.
     */
    private fun <T : Activity> open(screen: Class<T>) = Robolectric.buildActivity(screen, shadowOf(home).nextStartedActivity).setup().get()
    private fun items() = (list.adapter as GBBaseRecyclerAdapter<*>).indicators.map { it.objectData as GBWidgetItem }
    private fun cards(row: Int) = (list.getChildAt(row) as ViewGroup).run { (0 until childCount).map { getChildAt(it) as WArticleVisualCardsCell } }

    @Test
    fun showsEachWidgetAsHeaderAndBannerOfItsArticlesWithinTheCount() {
        // One header row, then one banner per widget: only the first widget shows a header, titled
        // from its settings.
        assertEquals(listOf(98, 117, 117), items().map { it.type })
        assertEquals("Top news", (list.getChildAt(0) as TextView).text)
        val (news, blog) = items().drop(1).map { it as GBWidgetBannerItem }
        assertEquals(listOf("a1", "a2", "b1", "b2"), (news.widgetItemsList + blog.widgetItemsList).map { it.id })
        // The news banner follows its header and is not flagged first, while the blog banner,
        // which has no header, is.
        assertEquals(false to true, news.isFirstItem to blog.isFirstItem)
        // The banner's stored height must match its tallest card after layout.
        assertEquals(cards(1).maxOf { it.height }, news.widgetHeight)
    }

    @Test
    fun cardShowsItsArticleAndOpensItsDetailLaterally() {
        val card = cards(1)[1]
        assertEquals("Rain", card.mTitle.text)
        // The card's image loads asynchronously; the wait ends when the 40px-wide downloaded
        // bitmap replaces the default.
        waitFor { (card.mSlideshow.drawable as BitmapDrawable).bitmap.width == 40 }
        card.performClick()
        // The click must record its transition on the home activity; the detail screen is then
        // opened from the intent it sent.
        assertEquals(R.anim.activity_forward_enter_lateral_animation, shadowOf(home).pendingTransitionEnterAnimationResourceId)
        val detail = open(ArticleDetailActivity::class.java)
        assertEquals("Rain", detail.title)
        assertEquals("http://127.0.0.1:8765/a2.html", shadowOf(view(detail) as WebView).lastLoadedUrl)
    }

    @Test
    fun commentButtonOpensDisqusOrTheCommentListBySection() {
        val (a1, a2) = cards(1).map { it.mToolbarView.mCommentButton }
        assertEquals("Comments (3)", a1.text)
        assertEquals(View.GONE, cards(2)[1].mToolbarView.mCommentButton.visibility)
        // Both news cards open the Disqus screen with the section's shortname. The first is
        // expected to use its discussion URL as the page url, and the second its article URL.
        for ((button, url) in listOf(a1 to "http://127.0.0.1:8765/disqus/a1", a2 to "http://127.0.0.1:8765/a2.html")) {
            button.performClick()
            val embed = shadowOf(view(open(DisqusCommentsActivity::class.java)) as WebView).lastLoadDataWithBaseURL.data
            assertTrue(embed.contains("'https://' + \"home-news\"") && embed.contains("this.page.url = " + JSONObject.quote(url)))
        }
        // The other section uses the native list instead, which fills only after its download.
        cards(2)[0].mToolbarView.mCommentButton.performClick()
        val comments = view(open(CommentListActivity::class.java)) as ListView
        waitFor { comments.adapter?.count == 2 }
        assertEquals("Ann: Lovely ideas.", comments.adapter.getItem(0))
    }

    @Test
    fun favouriteButtonAddsRemovesAndFollowsUpdates() {
        val article = ((items()[1] as GBWidgetBannerItem).widgetItemsList[0] as GBWidgetArticle).article
        val button = cards(1)[0].mToolbarView.mBookmarkButton
        button.performClick()
        assertTrue(DataManager.instance().isFavorite(article) && button.isSelected)
        button.performClick()
        assertFalse(DataManager.instance().isFavorite(article) || button.isSelected)
        // The add and the remove together produce a single stats log entry.
        assertEquals(1, ShadowLog.getLogsForTag("StatsManager").size)
        // A change made outside the card must still reach the button through FavoritesManager's
        // live data.
        DataManager.instance().addFavorite(article, "news")
        assertTrue(button.isSelected)
        (list.getChildAt(1) as RecyclerView).adapter!!.notifyDataSetChanged()
        waitFor { !list.getChildAt(1).isLayoutRequested }
        // Reads LiveData's private observer map by reflection. After the first banner rebinds,
        // four observers must remain, one per card on screen, so rebinding replaces observers
        // rather than adding them.
        val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(FavoritesManager.getFavoriteUpdateLiveData())
        assertEquals(4, (observers as Iterable<*>).count())
    }
}
