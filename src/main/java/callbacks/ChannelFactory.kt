package callbacks

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Builds objects of API 26 classes.
 */
@RequiresApi(Build.VERSION_CODES.O)
object ChannelFactory {

    /** A notification channel named by its id, shown with high importance (heads-up). */
    @JvmStatic
    fun create(channelId: String): NotificationChannel =
        NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH)
}
