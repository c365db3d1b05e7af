/*
 * Polls the server for the logged-in user's notifications on a background thread and posts the new
 * ones. onStartCommand checks the shared auth_token: without one it stops the service, and with
 * one it starts a single-thread scheduler that runs poll at once and then a minute after each
 * round ends. onDestroy shuts that scheduler down. Each poll reads auth_token and
 * last_notification_id from the telriro_prefs store that the login bridge writes to. It fetches a
 * JSON array, posts the items whose id is above the stored one and saves the highest id posted, so
 * later rounds skip them.
 */
package com.telriro.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.telriro.app.MainActivity
import com.telriro.app.R
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * While a user is logged in, asks the TelriRo server at app_url every minute for the user's
 * notifications and posts each new one once; tapping one opens its url in MainActivity.
 */
class TelriRoNotificationService : Service() {

    /**
     * Null until the first start with a token, and null again after onDestroy; the null check in
     * onStartCommand keeps repeated start calls from stacking schedulers.
     */
    private var scheduler: ScheduledExecutorService? = null

    /**
     * Fetched on each use, so a token the bridge writes or removes is seen at the next check.
     */
    private val prefs get() = getSharedPreferences("telriro_prefs", Context.MODE_PRIVATE)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without a token the system is told not to restart the service after killing it; with
        // one, START_STICKY lets it come back and run this check again.
        if (prefs.getString("auth_token", null).isNullOrBlank()) {
            stopSelf()
            return START_NOT_STICKY
        }
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor().apply {
                // Fixed delay rather than fixed rate: a slow request pushes the next round back
                // instead of overlapping it.
                scheduleWithFixedDelay({ poll() }, 0, 1, TimeUnit.MINUTES)
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        // shutdownNow also interrupts a round in progress.
        scheduler?.shutdownNow()
        scheduler = null
        super.onDestroy()
    }

    /** One round: fetches the notifications and posts those newer than the last one posted. */
    @Synchronized
    fun poll() {
        // @Synchronized keeps a direct call and a scheduled round from both reading the same
        // stored id and posting the same item twice.
        val token = prefs.getString("auth_token", null)
        if (token.isNullOrBlank()) {
            stopSelf()
            return
        }
        // Any failure here ends the round and leaves the stored last id untouched: a bad URL, an
        // HTTP error status (which makes inputStream throw), or a body that is not a JSON array.
        val items = try {
            val url = URL(getString(R.string.app_url).trimEnd('/') + "/api/notifications")
            val connection = url.openConnection() as HttpURLConnection
            connection.setRequestProperty("Authorization", "Bearer $token")
            try {
                JSONArray(connection.inputStream.bufferedReader().use { it.readText() })
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            return // the next round tries again
        }
        // Example: stored 3, server returns ids 2, 4, 5: 2 is skipped, 4 and 5 are posted, and 5
        // is saved. An id lower than one already posted in the same round is skipped too.
        var lastId = prefs.getLong("last_notification_id", 0L)
        val manager = getSystemService(NotificationManager::class.java)!!
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            val id = item.getLong("id")
            if (id <= lastId) continue
            // Explicit MainActivity component, with the item's url as the intent data.
            val open = Intent(Intent.ACTION_VIEW, Uri.parse(item.optString("url")), this, MainActivity::class.java)
            // The id serves both as this request code and as the notification id below, so an id
            // posted again replaces its notification.
            val tap = PendingIntent.getActivity(
                this, id.toInt(), open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_logo)
                .setContentTitle(item.optString("title"))
                .setContentText(item.optString("body"))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build()
            manager.notify(id.toInt(), notification)
            lastId = id
        }
        prefs.edit().putLong("last_notification_id", lastId).apply()
    }

    companion object {
        const val CHANNEL_ID = "telriro_notifications"

        fun createNotificationChannels(context: Context) {
            // Channels exist only from API 26; below that nothing is created and the builder's
            // channel id has no effect.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val channel = NotificationChannel(
                CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT,
            )
            context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        }

        fun startService(context: Context) {
            context.startService(Intent(context, TelriRoNotificationService::class.java))
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, TelriRoNotificationService::class.java))
        }
    }
}
