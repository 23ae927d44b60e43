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
        val context1 = activity.getContext()
        // "CN" logins pick a completion type first; all others go straight to email completion.
        if (Business.loginIso == "CN") {
            context1.startActivity(QMUIFragmentActivity.intentOf(context1, FragmentActivity::class.java, GuestCompleteTypeFragment::class.java, Bundle()))
        } else {
            val args3 = Bundle().also { bundle ->
                bundle.putSerializable("type", AccountType.EMAIL)
            }
            context1.startActivity(QMUIFragmentActivity.intentOf(context1, FragmentActivity::class.java, GuestCompleteFragment::class.java, args3))
        }
    }

    @Throws(JSONException::class)
    @JavascriptInterface
    fun getLangConfig(fieldsStr: String) {
        val tag1 = activity.tag
        val payload2 = "fieldsStr:" + fieldsStr
        Logger2.logError(tag1, payload2)
        val result3 = LocaleText.getWebText(fieldsStr)
        // Posted to the UI thread because this call arrives off it.
        activity.runOnUiThread(ActionDispatcher(24, activity, result3))
    }

    @JavascriptInterface
    fun getUiConfig(): String? {
        // Returns the config as a JSON string, or null.
        return UiConfigHolder.getUiConfigJson()
    }

    @JavascriptInterface
    fun loadUrlByBrowser(url: String) {
        val intent1 = Intent("android.intent.action.VIEW", Uri.parse(url))
        intent1.setAction("android.intent.action.VIEW")
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent1)
    }

    @JavascriptInterface
    fun openSelect(mid: String, addr: String, port: String, type: String) {
        val tag2 = activity.tag
        val payload3 = StringConcat.createBuilder("mid:", mid, ",addr:", addr, ",port:").append(port).append(",type:").append(type).toString()
        Logger2.logError(tag2, payload3)
        // addr and port must be decimal integers; otherwise toInt throws NumberFormatException.
        val selected4 = UrlData("", mid, addr.toInt(), Port(port.toInt(), "", type))
        activity.runOnUiThread {
        val builder5 = WebSelectDialog.DialogBuilder(activity.getContext())
        val items7 = activity.dataList
        val dialog6 = builder5.dialog
        dialog6.listData = items7
        Logger2.logError("setListData", Gson().toJson(items7))
        dialog6.selectData = selected4
        // Kind 2 hits the handler's default branch, which pushes the chosen item back into the
        // page.
        val callback9 = ChartWebActionHandler(activity, 2)
        dialog6.selectListener = ActionRunnable(24, callback9, builder5, false)
        dialog6.setOnShowListener(SelectDialogShowListener(builder5))
        dialog6.show()
        }
    }

    @JavascriptInterface
    fun toast(msg: String) {
        AppUtils.showToast(msg)
    }

}
