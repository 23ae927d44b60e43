/*
 * Callback for ChartWebActivity whose behaviour depends on kind. Kind 0 reloads the web view and
 * hides the error layout, and kind 1 closes the activity. Any other value takes a selected
 * UrlData, logs it and, on the UI thread, calls the page's ChartHeader.selectSource JavaScript
 * with the selection's fields.
 */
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
            0 -> {
                val it = p1 as View
                activity.webView.reload()
                // Reload alone does not change visibility, so the web view must be shown and the
                // error layout hidden here.
                activity.webView.setVisibility(View.VISIBLE)
                activity.rlWebErr.setVisibility(View.GONE)
            }
            1 -> {
                val it = p1 as View
                activity.finish()
            }
            else -> {
                val data = p1 as UrlData
                val tag = activity.tag
                val payload = "select:" + data
                Logger2.logError(tag, payload)
                val mid = data.mid
                val addr = data.addr
                // Port number, type and type name come from the nested port object, while mid,
                // addr and dname come from UrlData itself.
                val port = data.port.port
                val type = data.port.type
                val displayName = data.dname
                val typeName = data.port.name
                activity.runOnUiThread(Runnable {
                    // statusCode comes from ChartWebActivity.buildSensorJson for the selected
                    // sensor and is passed as the last selectSource argument.
                    val statusCode = ChartWebActivity.buildSensorJson(addr, port, mid, type)
                    val messageTemplate = "select:(MID:'"
                    val message = messageTemplate + mid + "',addr: " + addr + ",port: " + port + ",type:'" + type + "',name:'" + displayName + "',typeName:'" + typeName + "',statusStr:'" + statusCode + "')"
                    Logger2.logError(tag, message)
                    val webView = activity.webView
                    // Escape backslashes and quotes so the names stay inside the JavaScript string literals
                    val escapedName = TextReplace.replaceText(TextReplace.replaceText(displayName, "\\", "\\\\"), "'", "\\'")
                    val escapedTypeName = TextReplace.replaceText(TextReplace.replaceText(typeName, "\\", "\\\\"), "'", "\\'")
                    val escapedMid = TextReplace.replaceText(TextReplace.replaceText(mid, "\\", "\\\\"), "'", "\\'")
                    val escapedType = TextReplace.replaceText(TextReplace.replaceText(type, "\\", "\\\\"), "'", "\\'")
                    val commandTemplate = "javascript:ChartHeader.selectSource('"
                    // addr and port go in unquoted as numbers, and the other values as
                    // single-quoted strings. For example, mid A1, addr 3 and port 2 give
                    // selectSource('A1',3,2,...).
                    val javascript = commandTemplate + escapedMid + "'," + addr + "," + port + ",'" + escapedType + "'" + ",'" + escapedName + "','" + escapedTypeName + "','" + statusCode + "')"
                    webView.loadUrl(javascript)
                })
            }
        }
    }

}
