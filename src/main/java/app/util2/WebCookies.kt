/*
 * Writes session, locale, home, version and colour values as cookies for Business.HOST_NAME into
 * the WebView CookieManager. The values are read from Business, preferences and UI config at call
 * time. flush then persists them. colorToHex turns a colour int into six hex digits for the colour
 * cookies.
 */
package app.util2

import android.content.Context
import android.graphics.Color
import android.webkit.CookieManager
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import java.net.URLEncoder

object WebCookies {
    private val tag = this::class.java.simpleName
    fun syncCookies(context: Context, appCode: String) {
        // Version counters are stored per language and default to 0, giving for example
        // langVersion=3_5.
        val languageVer by Preference(Business.language + "_language_ver", 0)
        val languagePrivateVer by Preference(Business.language + "_language_private_ver", 0)
        val url = Business.HOST_NAME
        val intColor = context.getColor(R.color.app_background)

        val color = colorToHex(intColor)

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Each call sets one name=value cookie; a null field such as mHome puts the text "null"
        // into the value.
        cookieManager.setCookie(url, "token=${Business.mToken}")
        cookieManager.setCookie(url, "lang=${Business.language}")
        cookieManager.setCookie(url, "unit=${Business.mHome?.unit}")
        cookieManager.setCookie(url, "appCode=${appCode}")
        cookieManager.setCookie(url, "currency=${Business.mHome?.currency}")
        val appContext = RalnolixApp.getContext()
        val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        // A null versionName becomes an empty appVersion.
        packageInfo.versionName.let {
            cookieManager.setCookie(url, "appVersion=${it ?: ""}")
        }
        cookieManager.setCookie(url, "langVersion=${languageVer}_${languagePrivateVer}")
        cookieManager.setCookie(url, "bgColor=#${color}")
        val timezoneOffsetString = AppUtils.getTimeZoneOffsetString(Business.mHome?.timeZone ?: "")
        // Only the timezone value is URL-encoded, so a + becomes %2B.
        val timezoneEnc = URLEncoder.encode(timezoneOffsetString, "UTF-8")
        cookieManager.setCookie(url, "timezone=$timezoneEnc")
        cookieManager.setCookie(url, "isGuest=${Business.isGuest}")
        // A logged-in user sends email, or tmpEmail when email is empty; a user who is not logged
        // in sends an empty value.
        val email = if (Business.isLogin) {
            val pair = Business.mUser?.email.let {
                if (it.isNullOrEmpty())
                    Business.mUser?.tmpEmail
                else
                    it
            }
            pair
        } else {
            ""
        }

        cookieManager.setCookie(url, "email=${email}")

        // The theme colour from the UI config feeds the color cookie, separate from the bgColor
        // taken from app_background.
        val theme = UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb
        val rgb = colorToHex(theme)
        Logger2.logError(tag, "rgb:$rgb")
        cookieManager.setCookie(url, "color=#$rgb")


        // Pushes the cookies to persistent storage.
        cookieManager.flush()
    }

    /**
     * Drops alpha and pads each channel to two lowercase hex digits; 0xFF0A80FF gives "0a80ff".
     */
    fun colorToHex(color: Int): String {
        val hexString = Integer.toString(
            Color.red(color), 16
        ).let {
            if (it.length == 1) {
                "0$it"
            } else {
                it
            }
        } + Integer.toString(
            Color.green(color), 16
        ).let {
            if (it.length == 1) {
                "0$it"
            } else {
                it
            }
        } + Integer.toString(
            Color.blue(color), 16
        ).let {
            if (it.length == 1) {
                "0$it"
            } else {
                it
            }
        }
        return hexString
    }
}
