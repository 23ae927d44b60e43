package callbacks

import android.app.NotificationChannel
import android.app.NotificationManager
import android.bluetooth.le.ScanSettings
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

    /** Scans report extended (non-legacy) advertisements too. */
    @JvmStatic
    fun setLegacy(builder: ScanSettings.Builder): ScanSettings.Builder = builder.setLegacy(false)

    /** Scans on every PHY the adapter supports (LE 1M and LE Coded). */
    @JvmStatic
    fun setPhy(builder: ScanSettings.Builder): ScanSettings.Builder = builder.setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
}
