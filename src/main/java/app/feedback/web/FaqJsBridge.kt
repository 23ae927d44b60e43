package app.feedback.web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import app.listener.AccountType
import app.splash.SwitchRunnable
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.UiConfigHolder
import com.alibaba.fastjson.JSON
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.WebProductBean
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.ui.activity.FragmentActivity
import com.lorrotor.ralnolix.ui.fragment.FaqFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteTypeFragment
import com.google.gson.Gson
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import org.json.JSONException

/**
 * WebView calls these methods off the UI thread, which is why view changes are posted with
 * runOnUiThread.
 */
internal class FaqJsBridge(private val fragment: FaqFragment) {

	@JavascriptInterface
	fun back() {
		AppUtils.getBaseActivity(fragment)?.runOnUiThread(SwitchRunnable(fragment, 8))
	}

	@JavascriptInterface
	fun completeMsg() {
		// In the CN region, guests choose a completion type. Elsewhere they go straight to email
		// completion.
		fragment.getHostContext().let { context ->
			if (Business.loginIso == "CN") {
				context.startActivity(
					QMUIFragmentActivity.intentOf(
						context,
						FragmentActivity::class.java,
						GuestCompleteTypeFragment::class.java,
						Bundle()
					)
				)
			} else {
				context.startActivity(
					QMUIFragmentActivity.intentOf(
						context,
						FragmentActivity::class.java,
						GuestCompleteFragment::class.java,
						Bundle().apply { putSerializable("type", AccountType.EMAIL) }
					)
				)
			}
		}
	}

	@JavascriptInterface
	fun getDevices(): String {
		// Accessories are left out. Each device becomes pCode, modelCode, display name and brand
		// in the returned JSON.
		val deviceModels = GlobalModelCache.deviceModels.filter { !it.accessoryFlag }
		val productModelList = ArrayList<DeviceModel>()
		deviceModels.toCollection(productModelList)
		val models = productModelList.clone() as? ArrayList<DeviceModel> ?: ArrayList()
		return Gson().toJson(models.map {
			// Falls back to model when displayModel is null or empty, and to "" if both are null.
			val displayModel = if (!it.displayModel.isNullOrEmpty()) it.displayModel else it.model
			WebProductBean(it.pCode, it.modelCode, displayModel ?: "", it.productBrand.orEmpty())
		})
	}

	@JavascriptInterface
	@Throws(JSONException::class)
	fun getLangConfig(fieldsStr: String) {
		// The text is not returned. It is pushed back to the page later through
		// window.setLangConfig.
		val jsonStr = LocaleText.getWebText(fieldsStr)
		Logger2.logDebug(fragment.logTag, "jsonStr:$jsonStr")
		AppUtils.getBaseActivity(fragment)?.runOnUiThread(FaqScriptRunnable(fragment, jsonStr, 0))
	}

	@JavascriptInterface
	fun getUiConfig(): String {
		return UiConfigHolder.getUiConfigJson()
	}

	@JavascriptInterface
	fun getUnReadFeedbackList(): String {
		return JSON.toJSONString(Business.unReadFeedbackList)
	}

	@JavascriptInterface
	fun loadUrlByBrowser(url: String) {
		val uri = Uri.parse(url)
		val intent = Intent(Intent.ACTION_VIEW, uri)
		intent.action = Intent.ACTION_VIEW
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		// Nothing opens when no base activity is found.
		AppUtils.getBaseActivity(fragment)?.startActivity(intent)
	}

	@JavascriptInterface
	fun onFeedbackReaded(feedbackId: String) {
		Logger2.logDebug(fragment.logTag, "feedbackId==$feedbackId")
		// An empty id is ignored. A non-numeric id makes toLong throw NumberFormatException.
		if (feedbackId.isNotEmpty()) {
			val fid = feedbackId.toLong()
			// Every entry with this id is removed, duplicates included.
			val readed = Business.unReadFeedbackList.filter { it.feedbackId == fid }
			Business.unReadFeedbackList.removeAll(readed)
		}
	}

	@JavascriptInterface
	fun routeToFeedback() {
		fragment.startFragment(FeedbackFragment())
	}

	@JavascriptInterface
	fun setTitle(title: String) {
		// The title is set on the UI thread through action 2.
		AppUtils.getBaseActivity(fragment)?.runOnUiThread(FaqScriptRunnable(fragment, title, 2))
	}

	@JavascriptInterface
	fun toast(msg: String) {
		AppUtils.showToast(msg)
	}
}
