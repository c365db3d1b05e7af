/*
 * Tests the login bridge through the activity's WebView and the notification service against a
 * local HttpServer. The server answers /api/notifications with the current value of answer, but
 * only for the header "Bearer t". Changing answer or the stored token therefore steers what each
 * direct poll call sees.
 */
package com.telriro.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.sun.net.httpserver.HttpServer
import com.telriro.app.bridge.TelriRoNativeBridge
import com.telriro.app.service.TelriRoNotificationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** Job 9: log-in through the bridge, and the service posting what the server holds. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    /**
     * Same store and key names the bridge and the service use.
     */
    private val prefs get() = app.getSharedPreferences("telriro_prefs", Context.MODE_PRIVATE)
    private val service = Intent(app, TelriRoNotificationService::class.java)

    @Test
    fun logInStoresTheTokenAndStartsTheServiceAndLogOutStopsIt() {
        setOnline(true)
        val activity = launch().get()
        val manager = app.getSystemService(NotificationManager::class.java)
        // Launching the activity has created exactly this one channel.
        assertEquals(TelriRoNotificationService.CHANNEL_ID, shadowOf(manager).notificationChannels.single().id)
        // The bridge instance the activity registered on the WebView, called directly as the page
        // would call it.
        val bridge = shadowOf(activity.webView).getJavascriptInterface("TelriRoNative") as TelriRoNativeBridge
        bridge.onLogin("token-1")
        assertEquals("token-1", prefs.getString("auth_token", null))
        // Consumes the service start that the login caused.
        assertEquals(service.component, shadowOf(app).nextStartedService.component)
        bridge.onLogout()
        assertNull(prefs.getString("auth_token", null))
        assertEquals(service.component, shadowOf(app).nextStoppedService.component)
    }

    @Test
    fun serviceStopsWithoutTokenAndPostsEachNewNotificationOnce() {
        val url = Uri.parse(appUrl)
        // The service reads app_url, so the build must point it at loopback; the server binds to
        // that url's port.
        assertEquals("build with -Dapp.url=http://127.0.0.1:<port> (README)", "127.0.0.1", url.host)
        var answer = "[]"
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", url.port), 0)
        server.createContext("/api/notifications") { exchange ->
            val ok = exchange.requestHeaders.getFirst("Authorization") == "Bearer t"
            val body = (if (ok) answer else "unauthorized").toByteArray()
            exchange.sendResponseHeaders(if (ok) 200 else 401, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // With no token yet, the start stops the service at once.
            val idle = Robolectric.buildService(TelriRoNotificationService::class.java, service).create().startCommand(0, 1)
            assertTrue(shadowOf(idle.get()).isStoppedBySelf)
            // commit, not apply, so the value is written before the next start reads it.
            prefs.edit().putString("auth_token", "t").commit()
            // This start also schedules background rounds; poll is synchronized against the direct
            // calls below.
            val controller = Robolectric.buildService(TelriRoNotificationService::class.java, service).create().startCommand(0, 2)
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
            controller.get().poll()
            assertEquals(0, notifications.allNotifications.size)
            answer = """[{"id":1,"title":"Hi","body":"New message","url":"$appUrl/chat/1"}]"""
            // The second poll sees stored id 1 and skips the item, so only one notification
            // exists.
            controller.get().poll()
            controller.get().poll()
            val posted = notifications.allNotifications.single()
            // android.title is the title extra the builder sets.
            assertEquals("Hi", posted.extras.getString("android.title"))
            // The Intent wrapped in the tap PendingIntent: MainActivity with the item's url.
            val tap = shadowOf(posted.contentIntent).savedIntent
            assertEquals(MainActivity::class.java.name, tap.component!!.className)
            assertEquals("$appUrl/chat/1", tap.dataString)
            prefs.edit().putString("auth_token", "wrong").commit()
            // 401 ends the round, so there is still one notification.
            controller.get().poll()
            assertEquals(1, notifications.allNotifications.size)
            // Destroying shuts down the scheduler before the server stops.
            controller.destroy()
        } finally {
            // Runs even when an assertion fails, so the port is freed.
            server.stop(0)
        }
    }
}
