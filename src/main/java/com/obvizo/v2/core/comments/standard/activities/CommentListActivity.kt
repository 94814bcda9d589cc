/*
 * Lists an article's comments as text rows. onCreate downloads the commentsUrl extra through
 * Utils.load and turns the body's comments array into "author: content" strings on the background
 * thread. Back on the main thread it sets them on the ListView through an ArrayAdapter.
 */
package com.obvizo.v2.core.comments.standard.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.*
import com.obvizo.v2.core.common.utils.Utils
import org.json.JSONObject

class CommentListActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val list = ListView(this)
        setContentView(list)
        // A missing author or content reads as an empty string, and a failed download leaves the
        // list without an adapter.
        Utils.load(intent.getStringExtra("commentsUrl"), { body ->
            val comments = JSONObject(String(body)).getJSONArray("comments")
            (0 until comments.length()).map { comments.getJSONObject(it).run { optString("author") + ": " + optString("content") } }
        }) { list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, it) }
    }

    companion object {
        fun startActivity(activity: Activity, sectionId: String, commentsUrl: String, commentsPostUrl: String, itemId: String?, title: String) =
            activity.startActivity(Intent(activity, CommentListActivity::class.java)
                .putExtra("commentsUrl", commentsUrl).putExtra("title", title))
    }
}
