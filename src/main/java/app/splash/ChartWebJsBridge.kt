/*
 * Exposes methods to the chart web page's JavaScript, all acting on the owning ChartWebActivity.
 * WebView calls these methods off the UI thread, so getLangConfig and openSelect post their UI
 * work with runOnUiThread. The dialog opened by openSelect reports the chosen item through
 * ChartWebActionHandler kind 2, which pushes it back into the page.
 */
package app.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import app.dialog.SelectDialogShowListener
import app.dispatch8.ActionDispatcher
import app.format.StringConcat
import app.listener.AccountType
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Port
import com.lorrotor.ralnolix.bean.UrlData
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.activity.FragmentActivity
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteTypeFragment
import com.lorrotor.ralnolix.ui.widget.dialog.WebSelectDialog
import com.google.gson.Gson
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.callback.ActionRunnable
import org.json.JSONException

class ChartWebJsBridge(
    private val activity: ChartWebActivity,
) : Any() {
    @JavascriptInterface
    fun back() {
        activity.finish()
    }

    @JavascriptInterface
    fun completeMsg() {
        val context = activity.getContext()
        if (Business.loginIso == "CN") {
            context.startActivity(QMUIFragmentActivity.intentOf(context, FragmentActivity::class.java, GuestCompleteTypeFragment::class.java, Bundle()))
        } else {
            val args = Bundle().also { bundle ->
                bundle.putSerializable("type", AccountType.EMAIL)
            }
            context.startActivity(QMUIFragmentActivity.intentOf(context, FragmentActivity::class.java, GuestCompleteFragment::class.java, args))
        }
    }

    /**
     * Looks up localized text for the requested fields and passes the result, with the activity,
     * to ActionDispatcher code 24 run on the UI thread. Nothing is returned to the page directly.
     */
    @Throws(JSONException::class)
    @JavascriptInterface
    fun getLangConfig(fieldsStr: String) {
        val tag = activity.tag
        val payload = "fieldsStr:" + fieldsStr
        Logger2.logError(tag, payload)
        val result = LocaleText.getWebText(fieldsStr)
        activity.runOnUiThread(ActionDispatcher(24, activity, result))
    }

    @JavascriptInterface
    fun getUiConfig(): String? {
        return UiConfigHolder.getUiConfigJson()
    }

    @JavascriptInterface
    fun loadUrlByBrowser(url: String) {
        val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
        intent.setAction("android.intent.action.VIEW")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    @JavascriptInterface
    fun openSelect(mid: String, addr: String, port: String, type: String) {
        val tag = activity.tag
        val payload = StringConcat.createBuilder("mid:", mid, ",addr:", addr, ",port:").append(port).append(",type:").append(type).toString()
        Logger2.logError(tag, payload)
        // addr and port arrive as strings and are parsed with toInt, so a non-numeric value throws
        // NumberFormatException before any dialog appears.
        val selected = UrlData("", mid, addr.toInt(), Port(port.toInt(), "", type))
        activity.runOnUiThread {
        val builder = WebSelectDialog.DialogBuilder(activity.getContext())
        val items = activity.dataList
        val dialog = builder.dialog
        dialog.listData = items
        Logger2.logError("setListData", Gson().toJson(items))
        dialog.selectData = selected
        val callback = ChartWebActionHandler(activity, 2)
        // Choosing an item runs ChartWebActionHandler kind 2 through ActionRunnable with the
        // builder, and the show listener is also tied to that builder.
        dialog.selectListener = ActionRunnable(24, callback, builder, false)
        dialog.setOnShowListener(SelectDialogShowListener(builder))
        dialog.show()
        }
    }

    @JavascriptInterface
    fun toast(msg: String) {
        AppUtils.showToast(msg)
    }

}
