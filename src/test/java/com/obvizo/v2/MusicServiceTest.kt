/*
 * Starts the music service under Robolectric with a queue of track metadata and checks its media
 * notification and the session's playback state. Each start clears the shared controller list,
 * makes every player source 60 seconds long, passes the queue in the start intent and idles the
 * main looper so the notification exists. Taps send a notification action's pending intent and
 * idle again so the service handles it before the assertions. The section of a track selects its
 * notification and stop behaviour.
 */
package com.obvizo.v2

import android.app.*
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper.getMainLooper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.MediaMetadataCompat.*
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat.*
import com.obvizo.v2.core.common.activities.SplashscreenActivity
import com.obvizo.v2.core.common.music.MusicService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MediaSessionLink.Session::class, MediaSessionLink.Controller::class, MediaSessionLink.Transport::class])
class MusicServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)!!
    private val notifications = shadowOf(manager)

    /**
     * The service reads these keys; for id t1 in section music this gives "Title t1", "Artist t1",
     * item-t1 and list-music.
     */
    private fun track(section: String, id: String, art: String? = null) = MediaMetadataCompat.Builder().putString(METADATA_KEY_MEDIA_ID, id)
        .putString(METADATA_KEY_TITLE, "Title $id").putString(METADATA_KEY_ARTIST, "Artist $id").putString(METADATA_KEY_MEDIA_URI, "http://x/$id")
        .putString("__LARGE_THUMBNAIL__", art).putString("__UNFORMATTED_ID__", "item-$id").putString("__SECTION_ID__", section)
        .putString("__PLAYLIST_ID__", "list-$section").build()

    private fun start(vararg tracks: MediaMetadataCompat): MusicService {
        MediaSessionLink.controllers.clear()
        // Duration 60000 ms and no preparation delay, so tracks prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        val intent = Intent().putParcelableArrayListExtra(MusicService.EXTRA_QUEUE, arrayListOf(*tracks))
        return Robolectric.buildService(MusicService::class.java, intent).create().startCommand(0, 1).get().also { idle() }
    }

    private fun idle() = shadowOf(getMainLooper()).idle()
    private fun shown(): Notification = notifications.getNotification(103)
    private fun title() = shown().extras.getString(Notification.EXTRA_TITLE)
    private fun actions() = shown().actions.map { it.title.toString() }
    /**
     * The index is taken from the notification's current action order, which changes with the
     * track and state.
     */
    private fun tap(action: Int) = shown().actions[action].actionIntent.send().also { idle() }
    private fun controller(service: MusicService) = MediaControllerCompat(app, service.sessionToken)
    private fun state(service: MusicService) = controller(service).playbackState

    @Test
    fun showsTrackWithQueueButtonsAndFollowsNextAndPrevious() {
        // The first of two tracks has Pause and Next, the last has Previous and Pause, so tap(1)
        // is Next and then tap(0) is Previous.
        start(track("music", "t1"), track("music", "t2"))
        assertEquals(listOf("Title t1", "Artist t1"), listOf(title(), shown().extras.getString(Notification.EXTRA_TEXT)))
        assertEquals(listOf("Pause", "Next"), actions())
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("media_channel").importance)
        tap(1)
        assertEquals("Title t2", title())
        assertEquals(listOf("Previous", "Pause"), actions())
        tap(0)
        assertEquals("Title t1", title())
    }

    @Test
    fun pauseStopsTheTrackAndPlayRestartsIt() {
        val service = start(track("music", "t1"))
        // Advancing the clock 5 seconds lets the player reach 5000 ms before the pause is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        tap(0)
        assertEquals(STATE_PAUSED to 5000L, state(service).run { state to position })
        assertEquals(listOf("Play"), actions())
        // After pausing, action 0 is Play, which is expected to restart at position 0.
        tap(0)
        assertEquals(STATE_PLAYING to 0L, state(service).run { state to position })
    }

    @Test
    fun liveShowsStopWhichResetsOrStopsBySectionSettingAndADisabledSectionShowsNone() {
        val live = start(track("live", "l1"))
        assertEquals(R.drawable.ic_stop_white_24dp, shown().actions[0].getIcon().resId)
        // A live track's stop resets to STATE_NONE, while a radio track stops in STATE_STOPPED.
        tap(0)
        assertEquals(STATE_NONE, state(live).state)
        live.onDestroy()
        val radio = start(track("radio", "r1"))
        tap(0)
        assertEquals(STATE_STOPPED, state(radio).state)
        radio.onDestroy()
        // The quiet section keeps playing but posts no notification.
        assertEquals(STATE_PLAYING, state(start(track("quiet", "q1"))).state)
        assertEquals(0, notifications.size())
    }

    @Test
    fun stopLeavesForegroundKeepingTheNotificationAndDestroyRemovesIt() {
        val service = start(track("music", "t1"))
        // This goes through the transport shadow to the session callback, not through a
        // notification action.
        controller(service).transportControls.stop()
        idle()
        assertTrue(shadowOf(service).isForegroundStopped)
        assertEquals("Title t1", title())
        service.onDestroy()
        // Destroy is expected to remove the notification and unregister every receiver.
        assertEquals(0 to 0, notifications.size() to shadowOf(app).registeredReceivers.size)
    }

    @Test
    fun servedArtBecomesTheLargeIconElseTheTrackIcon() {
        startContentServer()
        // art.png is expected to load at width 40, and none.png gets a 404, so the second track
        // falls back to its icon at width 24.
        start(track("music", "t1", "http://127.0.0.1:8765/art.png"), track("music", "t2", "http://127.0.0.1:8765/none.png"))
        val width = { (shown().getLargeIcon().loadDrawable(app) as BitmapDrawable).bitmap.width }
        // The download is asynchronous, so this polls until the bitmap arrives.
        waitFor { width() == 40 }
        tap(1)
        assertEquals(24, width())
    }

    @Test
    fun tapOpensSplashscreenOnTheItemDeepLink() {
        start(track("music", "t1"))
        shown().contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SplashscreenActivity::class.java.name, opened.component!!.className)
        // The media id goes in the section parameter and the unformatted id in the item parameter.
        assertEquals("obvizo://app#!section=t1&item=item-t1", opened.dataString)
    }
}
