/*
 * Shows a device statistics chart as a web page in a WebView, or an error panel with a reload
 * button when no page address can be built. onCreate reads the chart type, device ids, chart style
 * and lazyLoad flag from the arguments. initData configures the WebView, builds localized label
 * parameters for the chart type, and loads at once unless lazyLoad is set. Later loads come from
 * the reload button or from a LOAD_WEB_STATISTICS bus message sent to this fragment. onDestroy
 * detaches and destroys the WebView.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import click.onClick
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.bundle.BundleUtils as MsgUtils
import app.device.handler.WebJsBridge
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.WebCookies
import app.splash.WebErrorClient
import java.net.URLEncoder

class DeviceRecordWebFragment : BaseFragment() {

    private var type: String = ""
    private var mid: String = ""
    private var addr: Int = 1
    private var port: Int = 1
    /**
     * When true, initData skips the first load. Every call to loadRecord sets it back to false.
     */
    var lazyLoad: Boolean = false
    /**
     * Holds only URL-encoded label parameters, not a full address. It stays empty for any type not
     * matched in initData.
     */
    private var url: String = ""
    private var echartType: String = ""
    lateinit var wvContent: WebView
    lateinit var rlWebErr: RelativeLayout
    private lateinit var tvHint: TextView
    private lateinit var btnReload: Button

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_record
    }

    override fun initView() {
        btnReload.onClick { loadRecord() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = requireArguments().getString("type", "")
        mid = requireArguments().getString("MID", "")
        // getInt returns 0 for a missing key, which replaces the field defaults of 1.
        addr = requireArguments().getInt("addr")
        port = requireArguments().getInt("port")
        lazyLoad = requireArguments().getBoolean("lazyLoad")
        echartType = requireArguments().getString("echartType", "")
    }

    override fun onDestroy() {
        // The WebView is taken out of its parent before destroy, which is meant for a WebView no
        // longer attached to a window. The bridge is removed under the same name it was added with
        // in initData.
        val parent = wvContent.parent
        if (parent is ViewGroup) {
            parent.removeView(wvContent)
        }
        wvContent.stopLoading()
        wvContent.webChromeClient = null
        wvContent.removeJavascriptInterface("ralnolixObject")
        wvContent.destroy()
        super.onDestroy()
    }

    override fun initData() {
        wvContent = requireView().findViewById(R.id.wv_content)
        rlWebErr = requireView().findViewById(R.id.rl_web_err)
        tvHint = requireView().findViewById(R.id.tv_hint)
        btnReload = requireView().findViewById(R.id.btn_reload)
        tvHint.text = StringResolver.getText(StringKey.URL_NOT_FOUND)
        btnReload.text = StringResolver.getText(StringKey.BUTTON_RELOAD_TEXT)
        wvContent.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        wvContent.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        wvContent.settings.javaScriptEnabled = true
        wvContent.settings.setSupportZoom(false)
        wvContent.settings.domStorageEnabled = true
        wvContent.settings.textZoom = 100
        wvContent.setInitialScale(80)
        wvContent.settings.builtInZoomControls = false
        wvContent.settings.allowFileAccess = true
        // Mixed content is refused, so http resources on an https page are blocked.
        wvContent.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        wvContent.webViewClient = WebErrorClient(this, 10)
        // Exposes WebJsBridge to page scripts as ralnolixObject; onDestroy removes it under the
        // same name.
        wvContent.addJavascriptInterface(WebJsBridge(this), "ralnolixObject")
        when (type) {
            "wateramount" -> {
                // The label texts are UTF-8 URL-encoded so spaces and non-ASCII characters survive
                // in the query string. The temperature and humidity types share the same two day
                // labels.
                val monthText = URLEncoder.encode(StringResolver.getText(StringKey.WATER_CONS_IN_PAST_MONTHS), "UTF-8")
                val dayText = URLEncoder.encode(StringResolver.getText(StringKey.WATER_CONS_IN_PAST_DAYS), "UTF-8")
                url = "text_month=$monthText&text_day=$dayText"
            }
            "temperature" -> {
                val todayText = URLEncoder.encode(StringResolver.getText(StringKey.DAY_TODAY), "UTF-8")
                val yesterdayText = URLEncoder.encode(StringResolver.getText(StringKey.DAY_YESTERDAY), "UTF-8")
                url = "text_today=$todayText&text_yesterday=$yesterdayText"
            }
            "humidity" -> {
                val todayText = URLEncoder.encode(StringResolver.getText(StringKey.DAY_TODAY), "UTF-8")
                val yesterdayText = URLEncoder.encode(StringResolver.getText(StringKey.DAY_YESTERDAY), "UTF-8")
                url = "text_today=$todayText&text_yesterday=$yesterdayText"
            }
            "temperatureAndHumidity" -> {
                val todayText = URLEncoder.encode(StringResolver.getText(StringKey.DAY_TODAY), "UTF-8")
                val yesterdayText = URLEncoder.encode(StringResolver.getText(StringKey.DAY_YESTERDAY), "UTF-8")
                val tempLabel = URLEncoder.encode(StringResolver.getText(StringKey.UNIT_SETTINGS_TEMPERATURE), "UTF-8")
                val moistureLabel = URLEncoder.encode(StringResolver.getText(StringKey.MOISTURE), "UTF-8")
                url = "text_today=$todayText&text_yesterday=$yesterdayText&text_temperature=$tempLabel&text_humidity=$moistureLabel"
            }
        }
        // With lazyLoad set, the page stays blank until the reload button or a bus message calls
        // loadRecord.
        if (!lazyLoad) {
            loadRecord()
        }
    }

    fun loadRecord() {
        lazyLoad = false
        // An empty address switches to the error panel instead of loading.
        val recordUrl = Business.getRecordUrl(type, mid, addr, port, echartType, url)
        if (recordUrl.isNotEmpty()) {
            wvContent.visibility = View.VISIBLE
            rlWebErr.visibility = View.GONE
            val context = hostContext
            // Cookies are synced before loadUrl so the first request carries them.
            WebCookies.syncCookies(context, "2")
            wvContent.loadUrl(recordUrl)
        } else {
            wvContent.visibility = View.GONE
            rlWebErr.visibility = View.VISIBLE
        }
    }

    /**
     * Handles only "single" messages aimed at this class name. The load is posted to the UI thread
     * because WebView calls must run there.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (MsgUtils.checkMsg(msg, "msg", "single")) {
            if (msg.target != "DeviceRecordWebFragment") return
            if (msg.action == Action.LOAD_WEB_STATISTICS) {
                runOnUi { loadRecord() }
            }
        }
    }
}
