package app.graphics

import android.app.Notification
import android.app.NotificationChannel
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Settings of an API 26 notification channel.
 */
@RequiresApi(Build.VERSION_CODES.O)
object ChannelConfigurer {

    @JvmStatic
    fun enableLights(channel: NotificationChannel) {
        channel.enableLights(true)
    }

    @JvmStatic
    fun enableVibration(channel: NotificationChannel) {
        channel.enableVibration(true)
    }

    /** Shows the notification content on the lock screen. */
    @JvmStatic
    fun setLockscreenVisibility(channel: NotificationChannel) {
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
    }

    /** Lets the channel's notifications badge the launcher icon. */
    @JvmStatic
    fun applyDefaults(channel: NotificationChannel) {
        channel.setShowBadge(true)
    }
}
