package app.anim

import android.content.Context
import androidx.core.content.ContextCompat

/** Whether a runtime permission is granted (0) or not (-1). */
object PermissionChecker {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)

    @JvmStatic
    fun checkPermission(context: Context, permission: String): Int = checkSelfPermission(context, permission)

    @JvmStatic
    fun check(context: Context, permission: String): Int = checkSelfPermission(context, permission)
}
