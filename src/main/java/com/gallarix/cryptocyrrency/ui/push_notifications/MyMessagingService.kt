/*
 * Turns incoming Firebase push messages that carry a notification payload into system
 * notifications, but only while POST_NOTIFICATIONS is granted. onMessageReceived picks the promo
 * or regular path from the isPromo data flag. Both paths build a view or launch Intent, wrap it in
 * an immutable PendingIntent, pack the text, image and icon into MyAlert, and pair it with fixed
 * channel and group constants before calling buildNotification. On Android O and later,
 * buildNotification first makes sure the group and channel exist; below API 28, group creation is
 * tracked in PrefManager. Each notification is posted under a random id.
 */
package com.gallarix.cryptocyrrency.ui.push_notifications

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.gallarix.cryptocyrrency.MainActivity
import com.gallarix.cryptocyrrency.R
import com.gallarix.cryptocyrrency.data.PrefManager
import com.gallarix.cryptocyrrency.util.IconUtil
import com.gallarix.cryptocyrrency.util.MyAlert
import com.gallarix.cryptocyrrency.util.NotificationChannelData
import com.gallarix.cryptocyrrency.util.NotificationGroupData
import com.gallarix.cryptocyrrency.util.log.MyLog

import java.util.Random

class MyMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Without this grant the message is only logged and dropped. Nothing is queued for later.
        val permission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS,
        )

        if (permission == PackageManager.PERMISSION_GRANTED) {
            // Any exception from building or posting, such as a failed image load or a bad url, is
            // caught here and logged with the data map, so it does not propagate out of the
            // service callback.
            try {
                MyLog.info(
                    TAG,
                    String.format(
                        "onMessageReceived data: %s, notification %s",
                        remoteMessage.data.toString(),
                        remoteMessage.notification?.title ?: "null",
                    ),
                )

                // Data-only messages, where notification is null, produce no notification at all.
                remoteMessage.notification?.let {
                    // Only the exact string "true" selects the promo path. A missing key, "True"
                    // or "1" all go to the regular path.
                    val isPromo = remoteMessage.data[IS_PROMO] == "true"
                    if (isPromo) {
                        // The promo path reads the icon from data["icon"] and turns a missing url
                        // into an empty string. The regular path uses the notification's own icon
                        // and passes a missing url as null.
                        sendAdNotification(
                            title = it.title ?: "",
                            subtitle = it.body ?: "",
                            imageUri = it.imageUrl,
                            icon = remoteMessage.data["icon"],
                            redirectUrl = remoteMessage.data["url"] ?: "",
                        )
                    } else {
                        sendNotification(
                            title = it.title ?: "",
                            subtitle = it.body ?: "",
                            imageUri = it.imageUrl,
                            icon = it.icon,
                            redirectUrl = remoteMessage.data["url"],
                        )
                    }
                }
            } catch (e: Exception) {
                MyLog.error(TAG, remoteMessage.data.toString(), e)
            }
        } else {
            MyLog.info(TAG, "No permission")
        }
    }

    /**
     * The token is only logged here; it is not stored or forwarded.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        MyLog.info(TAG, "New push token received")
    }

    private fun buildNotification(
        notificationChannelData: NotificationChannelData,
        myAlert: MyAlert,
    ): Notification {
        // BigTextStyle lets a long body expand, but it is replaced further down if a picture
        // loads. The sound, lights and vibration set on the builder matter only below Android O;
        // from O on, the channel's settings govern.
        val builderNotification: NotificationCompat.Builder =
            NotificationCompat.Builder(applicationContext)
                .setContentTitle(myAlert.title)
                .setContentText(myAlert.subTitle)
                .setSubText(myAlert.subtext)
                .setStyle(NotificationCompat.BigTextStyle().bigText(myAlert.subTitle))
                .setSmallIcon(R.drawable.ic_price_alert_shot)
                .setAutoCancel(true)
                .setContentIntent(myAlert.pendingIntent)
                .setShowWhen(true)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, 5)
                .setLights(Color.BLUE, 1000, 1000)
                .setVibrate(longArrayOf(0, 100, 0, 100))
                .setLocalOnly(true)

        // On O and later a notification needs an existing channel. validateChannel runs on every
        // post but creates the channel only when it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            validateChannel(
                channelId = notificationChannelData.channelId,
                channelName = notificationChannelData.channelName,
                groupId = notificationChannelData.notificationGroup.groupId,
                groupName = notificationChannelData.notificationGroup.groupName,
                groupIdKey = notificationChannelData.notificationGroup.groupKey,
            )
            builderNotification.setChannelId(notificationChannelData.channelId)
        }

        // A null bitmap, for example when the icon cannot be loaded, simply leaves the
        // notification without a large icon.
        if (myAlert.icon != null) {
            val icon: Bitmap? = IconUtil.loadIconAsBitmap(this, myAlert.icon, true)
            icon?.let {
                builderNotification.setLargeIcon(it)
            }
        }

        // Setting BigPictureStyle discards the earlier BigTextStyle, so a notification that has an
        // image loses the expanded body text.
        if (myAlert.imgUri != null) {
            val bitmap = IconUtil.loadIconAsBitmapByUri(this, myAlert.imgUri, false)
            bitmap?.let {
                builderNotification.setStyle(NotificationCompat.BigPictureStyle().bigPicture(it))
            }
        }

        return builderNotification.build()
    }

    /**
     * Channel settings below are applied only when the channel is first created. An existing
     * channel is left as it is, because Android keeps a channel's importance and sound once the
     * channel exists.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun validateChannel(
        channelId: String,
        channelName: String,
        groupId: String,
        groupName: String,
        groupIdKey: String,
    ) {
        val notificationManager = getSystemService(NotificationManager::class.java)
        checkGroupCreated(
            notificationManager = notificationManager,
            groupIdKey = groupIdKey,
            groupId = groupId,
            groupName = groupName,
        )

        var channel = notificationManager.getNotificationChannel(channelId)
        if (channel == null) {
            // HIGH importance is chosen only when groupId equals priceAlertGroupID. Both paths in
            // this class pass the app or promo group, so their channels get DEFAULT.
            channel = NotificationChannel(
                channelId,
                channelName,
                if (priceAlertGroupID == groupId) {
                    // HIGH importance for price alert notification
                    NotificationManager.IMPORTANCE_HIGH
                } else {
                    // DEFAULT importance for other notifications
                    NotificationManager.IMPORTANCE_DEFAULT
                },
            )
            channel.group = groupId
            channel.enableLights(true)
            channel.lightColor = Color.BLUE
            channel.enableVibration(true)
            channel.vibrationPattern = longArrayOf(0, 100, 0, 100)
            channel.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build(),
            )
            // The group is recreated and the channel creation retried once. If the retry also
            // throws, the error propagates up to the catch in onMessageReceived.
            try {
                notificationManager.createNotificationChannel(channel)
            } catch (e: Throwable) {
                MyLog.error(TAG, e)
                // Recreate the group in case it is missing, then retry the channel
                notificationManager.createNotificationChannelGroup(
                    NotificationChannelGroup(groupId, groupName),
                )
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    /**
     * Makes sure the notification group exists before validateChannel attaches a channel to it.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun checkGroupCreated(
        notificationManager: NotificationManager,
        groupIdKey: String,
        groupId: String,
        groupName: String,
    ) {
        // Before API 28 groups can't be queried, so creation is tracked in preferences
        val isGroupCreated: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Querying the group needs API 28, which is why PrefManager is used below that level.
            notificationManager.getNotificationChannelGroup(groupId) != null
        } else {
            PrefManager(this).getGroupIdKeyValue(groupIdKey)
        }

        if (!isGroupCreated) {
            try {
                notificationManager.createNotificationChannelGroup(
                    NotificationChannelGroup(groupId, groupName),
                )
                // The preference flag is set only after the group was created without error. A
                // failure is logged and swallowed, so validateChannel goes on and relies on its
                // own retry.
                PrefManager(this)
                    .setGroupIdKeyValue(groupIdKey, true)
            } catch (e: Exception) {
                MyLog.error(TAG, "create group for $groupId, $groupName", e)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun sendAdNotification(
        title: String,
        subtitle: String,
        imageUri: Uri?,
        icon: String?,
        redirectUrl: String,
    ) {
        // An empty url opens MainActivity, as on the regular path.
        val intent = if (redirectUrl.isNotEmpty()) {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(redirectUrl)
            }
        } else {
            Intent(this, MainActivity::class.java)
        }
        // Every PendingIntent here uses request code 0. View intents with different data URIs
        // still stay distinct, because the data takes part in intent matching, while all
        // MainActivity intents resolve to the same PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE,
        )

        val myAlert = MyAlert(
            title = title,
            subTitle = subtitle,
            subtext = adSubText,
            imgUri = imageUri,
            icon = icon,
            pendingIntent = pendingIntent,
        )
        // These ids and names must match the ones used when the channel was first created on the
        // device, or a second group appears.
        val data = NotificationGroupData(
            groupId = adGroupId,
            groupName = adGroupName,
            groupKey = adGroupKey,
        )
        val channelData = NotificationChannelData(
            notificationGroup = data,
            channelId = adChannelId,
            channelName = adChannelName,
        )
        val notification: Notification = buildNotification(
            notificationChannelData = channelData,
            myAlert = myAlert,
        )

        // A fresh random id means notifications never replace one another. The id is not kept, so
        // a posted notification cannot later be updated or cancelled by id.
        val notificationId = Random().nextInt()
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(notificationId, notification)
    }

    @SuppressLint("MissingPermission")
    private fun sendNotification(
        title: String,
        subtitle: String,
        imageUri: Uri?,
        icon: String?,
        redirectUrl: String?,
    ) {
        // Only null falls back to MainActivity here. Unlike the promo path, an empty url string
        // still builds an ACTION_VIEW intent.
        val intent = if (redirectUrl != null) {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(redirectUrl)
            }
        } else {
            Intent(this, MainActivity::class.java)
        }
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE,
        )

        val myAlert = MyAlert(
            title = title,
            subTitle = subtitle,
            subtext = appSubText,
            imgUri = imageUri,
            icon = icon,
            pendingIntent = pendingIntent,
        )
        val data = NotificationGroupData(
            groupId = appGroupId,
            groupName = appGroupName,
            groupKey = appGroupKey,
        )
        // The regular path always uses the same app channel, whatever the message contains.
        val channelData = NotificationChannelData(
            notificationGroup = data,
            channelId = appChannelId,
            channelName = appChannelName,
        )
        val notification: Notification = buildNotification(
            notificationChannelData = channelData,
            myAlert = myAlert,
        )

        val notificationId = Random().nextInt()
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(notificationId, notification)
    }

    /**
     * Channel ids and group ids stay on the device once created. Renaming them creates new entries
     * and leaves the old ones visible in system settings. The group keys are used as PrefManager
     * keys.
     */
    companion object {
        const val IS_PROMO = "isPromo"
        const val TAG = "PUSH_MSG"
        private const val adChannelName = "Promo"
        private const val adChannelId = "promo_123ad"
        private const val appChannelName = "Technical"
        private const val appChannelId = "app_123"
        private const val adGroupId = "promoGroupId"
        private const val adGroupKey = "promoGroupKey"
        private const val adGroupName = "Promo group"
        private const val adSubText = "Promo"
        private const val appGroupId = "appGroupId"
        private const val appGroupKey = "appGroupKey"
        private const val appGroupName = "Technical group"
        private const val appSubText = "App"
        /**
         * Used only in validateChannel to choose HIGH importance; neither send path here passes
         * this group id.
         */
        private const val priceAlertGroupID = "paGroupId"
    }
}
