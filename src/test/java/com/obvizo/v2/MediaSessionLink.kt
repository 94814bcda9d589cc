/*
 * Lets a media session and its controllers in one process reach each other through shared static
 * state. The session shadow stores its callback and latest metadata on this object and pushes
 * metadata changes to every registered controller's callbacks. The controller shadow reads that
 * metadata back and joins the list when it registers a callback. The transport shadow forwards
 * each command straight to the stored session callback. Since the state outlives a single service,
 * tests clear the controller list before each start, and a session callback must be set before any
 * transport command runs.
 */
package com.obvizo.v2

import android.media.MediaMetadata
import android.media.session.*
import android.os.*
import org.robolectric.annotation.*
import org.robolectric.shadows.*

/** Links a media session to its controllers in-process, which Robolectric lacks. */
object MediaSessionLink {
    lateinit var callback: MediaSession.Callback
    var metadata: MediaMetadata? = null
    val controllers = ArrayList<ShadowMediaController>()

    @Implements(MediaSession::class)
    class Session : ShadowMediaSession() {
        @Implementation fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
            // A null callback is ignored, so the last non-null callback stays in place.
            if (callback != null) MediaSessionLink.callback = callback
        }

        @Implementation fun setMetadata(metadata: MediaMetadata) {
            MediaSessionLink.metadata = metadata
            // Iterating a copy means a callback that registers another controller while being
            // notified cannot change the list mid-loop.
            controllers.toList().flatMap { it.callbacks }.forEach { it.onMetadataChanged(metadata) }
        }
    }

    @Implements(MediaController::class)
    class Controller : ShadowMediaController() {
        /**
         * Every controller sees the metadata last set by any session.
         */
        @Implementation override fun getMetadata() = MediaSessionLink.metadata

        @Implementation override fun registerCallback(callback: MediaController.Callback, handler: Handler?) {
            super.registerCallback(callback, handler)
            // Joins the list that setMetadata notifies.
            controllers.add(this)
        }
    }

    @Implements(MediaController.TransportControls::class)
    class Transport : ShadowTransportControls() {
        /**
         * Calls run synchronously on the caller's thread and ignore any handler, so the session
         * reacts before the call returns.
         */
        @Implementation override fun pause() = callback.onPause()
        @Implementation fun playFromMediaId(mediaId: String, extras: Bundle?) = callback.onPlayFromMediaId(mediaId, extras)
        @Implementation override fun skipToNext() = callback.onSkipToNext()
        @Implementation override fun skipToPrevious() = callback.onSkipToPrevious()
        @Implementation override fun stop() = callback.onStop()
        @Implementation override fun sendCustomAction(action: String, args: Bundle?) = callback.onCustomAction(action, args)
    }
}
