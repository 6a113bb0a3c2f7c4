/*
 * Checks how MyMessagingService turns a received Firebase RemoteMessage into a posted notification
 * under Robolectric. receive builds a fresh service through create() and passes it the message;
 * posted reads the only notification recorded by the shadow NotificationManager, so each test
 * expects at most one. Tests grant POST_NOTIFICATIONS before receiving, except where its absence
 * is the case tested.
 */
package com.gallarix.cryptocyrrency.ui.push_notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.gallarix.cryptocyrrency.MainActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)

    /**
     * A new service instance handles each message, so nothing carries over inside the service
     * between calls.
     */
    private fun receive(data: Map<String, String>, notification: RemoteMessage.Notification?) {
        Robolectric.buildService(MyMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(data, notification))
    }

    /**
     * single() fails if nothing, or more than one notification, was posted.
     */
    private fun posted(): Notification = shadowOf(manager).allNotifications.single()

    @Test
    fun pushIsShownOnTheTechnicalChannelAndOpensTheApp() {
        // The manifest must register the service for the MESSAGING_EVENT action within this
        // package.
        val registered = app.packageManager.resolveService(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(MyMessagingService::class.java.name, registered?.serviceInfo?.name)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        receive(emptyMap(), RemoteMessage.Notification("BTC above 70000", "Bitcoin is at 70100", null, null))
        val notification = posted()
        assertEquals("BTC above 70000", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Bitcoin is at 70100", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("Technical", manager.getNotificationChannel(notification.channelId).name)
        // savedIntent is the Intent wrapped by the notification's PendingIntent.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component?.className)
    }

    @Test
    fun promoPushIsShownOnThePromoChannelAndOpensItsUrl() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val url = "https://example.org/offer"
        // IS_PROMO set to "true" together with a "url" entry selects the promo channel and an
        // ACTION_VIEW intent for that url.
        receive(mapOf(MyMessagingService.IS_PROMO to "true", "url" to url), RemoteMessage.Notification("Offer", "Half price", null, null))
        val notification = posted()
        assertEquals("Promo", manager.getNotificationChannel(notification.channelId).name)
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW to Uri.parse(url), intent.action to intent.data)
    }

    @Test
    fun nothingIsShownForDataOnlyPushOrWithoutPermission() {
        // This first message arrives before the permission is granted; the second has a url but no
        // notification part; neither may post anything.
        receive(emptyMap(), RemoteMessage.Notification("Title", "Text", null, null))
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        receive(mapOf("url" to "https://example.org"), null)
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }
}
