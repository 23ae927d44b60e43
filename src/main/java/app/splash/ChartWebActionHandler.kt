package app.splash

import app.text.TextReplace
import android.view.View
import app.util2.Logger2
import com.lorrotor.ralnolix.bean.UrlData
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity

class ChartWebActionHandler(
    private val activity: ChartWebActivity,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            // Retry after a load error: reload and swap the error layout for the page.
            0 -> {
                val it = p1 as View
                activity.webView.reload()
                activity.webView.setVisibility(View.VISIBLE)
                activity.rlWebErr.setVisibility(View.GONE)
            }
            1 -> {
                val it2 = p1 as View
                activity.finish()
            }
            else -> {
                val data2 = p1 as UrlData
                val tag3 = activity.tag
                val payload4 = "select:" + data2
                Logger2.logError(tag3, payload4)
                // Fields are read before posting so the UI-thread block uses this selection's
                // values.
                val mid6 = data2.mid
                val addr7 = data2.addr
                val port8 = data2.port.port
                val type9 = data2.port.type
                val displayName10 = data2.dname
                val typeName11 = data2.port.name
                // WebView calls must run on the UI thread.
                activity.runOnUiThread(Runnable {
                    val statusCode12 = ChartWebActivity.buildSensorJson(addr7, port8, mid6, type9)
                    val messageTemplate13 = "select:(MID:'"
                    val message14 = messageTemplate13 + mid6 + "',addr: " + addr7 + ",port: " + port8 + ",type:'" + type9 + "',name:'" + displayName10 + "',typeName:'" + typeName11 + "',statusStr:'" + statusCode12 + "')"
                    Logger2.logError(tag3, message14)
                    val recorder16 = activity.webView
                    // Escape backslashes and quotes so the names stay inside the JavaScript string literals
                    val sanitizeSingleQuotes17 = TextReplace.replaceText(TextReplace.replaceText(displayName10, "\\", "\\\\"), "'", "\\'")
                    val sanitizeSingleQuotes18 = TextReplace.replaceText(TextReplace.replaceText(typeName11, "\\", "\\\\"), "'", "\\'")
                    val escapedMid = TextReplace.replaceText(TextReplace.replaceText(mid6, "\\", "\\\\"), "'", "\\'")
                    val escapedType = TextReplace.replaceText(TextReplace.replaceText(type9, "\\", "\\\\"), "'", "\\'")
                    val commandTemplate19 = "javascript:ChartHeader.selectSource('"
                    // addr, port and statusCode are inserted without quotes or escaping.
                    val javascript20 = commandTemplate19 + escapedMid.toString() + "'," + addr7 + "," + port8 + ",'" + escapedType.toString() + "'" + ",'" + sanitizeSingleQuotes17.toString() + "','" + sanitizeSingleQuotes18.toString() + "','" + statusCode12 + "')"
                    recorder16.loadUrl(javascript20)
                })
            }
        }
    }

}
