package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Path
import app.database.DeviceDbManager
import app.util2.Logger2
import app.util3.StringMatcher
import com.lorrotor.ralnolix.api.Business

open class SwipeBackCallback :
    StringMatcher {
    /**
     * True only when this instance is also a ConnectionChooseClickListener.
     */
    fun isGestureEnabled(): Boolean = this is ConnectionChooseClickListener

    override fun matches(packageName: String): Boolean {
        System.loadLibrary(packageName)
        return true
    }

    /**
     * The instance is rebuilt whenever the platform or login ISO differs from the last call.
     * Synchronized so concurrent callers share one instance.
     */
    @Synchronized
    fun getDatabaseHelper(context: Context): DeviceDbManager {
        if (DeviceDbManager.cachedPlatform != Business.platform || DeviceDbManager.cachedIso != Business.loginIso) {
            DeviceDbManager.instance = null
        }
        if (DeviceDbManager.instance == null) DeviceDbManager.instance = DeviceDbManager(context)
        DeviceDbManager.cachedPlatform = Business.platform
        DeviceDbManager.cachedIso = Business.loginIso
        // Runs after the cache update, so it logs the current values.
        Logger2.logError(
            "RalnoLixDBHelper",
            "getInstance  lastPlatform:" + DeviceDbManager.cachedPlatform + ",lastLoginISO:" + DeviceDbManager.cachedIso,
        )
        return DeviceDbManager.instance!!
    }

    companion object {
        fun createLine(
            startX: Float,
            startY: Float,
            endX: Float,
            endY: Float,
        ): Path =
            Path().apply {
                moveTo(startX, startY)
                lineTo(endX, endY)
            }
    }

    /**
     * Throws NameNotFoundException when the package is not installed.
     */
    @SuppressLint("PackageManagerGetSignatures")
    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageSignatures(
        packageManager: PackageManager,
        packageName: String,
    ): Array<Signature>? = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
}
