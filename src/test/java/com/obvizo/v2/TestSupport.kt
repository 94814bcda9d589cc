/*
 * Test helpers: a local HTTP server that serves files under stubs/server, and a poll loop that
 * runs main-looper work until a condition holds. A second start in the same run hits
 * BindException, which is swallowed so the first server stays up.
 */
package com.obvizo.v2

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.*
import java.time.Duration

/** stubs/server on the settings' port, once a run. */
fun startContentServer() = try {
    HttpServer.create(InetSocketAddress("127.0.0.1", 8765), 0).apply {
        createContext("/") {
            val body = File("stubs/server" + it.requestURI.path).takeIf { it.isFile }?.readBytes()
            // A length of -1 sends the 404 with no body.
            it.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let(it.responseBody::write)
            it.close()
        }
    }.start()
} catch (running: BindException) {
}

/** Downloads land on the main looper. */
fun waitFor(condition: () -> Boolean) {
    // Gives up with "timed out" after 10 seconds.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Sleeping lets background threads progress, and idling then runs whatever they posted to
        // the main looper.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}
