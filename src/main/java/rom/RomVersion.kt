package rom

import java.util.Locale

/** The MIUI version name, lowercased ("v5" … "v14"); empty on other ROMs. */
object RomVersion {
    @JvmStatic
    val version: String by lazy {
        try {
            val value = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
                .invoke(null, "ro.miui.ui.version.name") as String?
            value.orEmpty().lowercase(Locale.ROOT)
        } catch (e: Exception) {
            ""
        }
    }
}
