/*
 * Shows the result screen for a failed Wi‑Fi setup of a main device and reports that attempt over
 * UDP. onCreate reads the launch arguments, builds an AddWifiDevBean that captures the current
 * permission and radio state, folds in every scanned device and sends the bean's text form through
 * UdpUtils. initData then binds and styles the views, sets localized texts, picks the hint from
 * the scanned device's error code, and lists the Wi‑Fi suggestion strings in a vertical
 * RecyclerView. Back and retry clicks both go to one handler class, which is told apart by an
 * index.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import app.ui.adapter.StringListAdapter
import sydaTra.AddMainDeviceWifiErrClickHandler
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ble.BleManager
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.udp.UdpUtils
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.AddScanDevBean
import com.lorrotor.ralnolix.bean.AddWifiDevBean
import common.applyTitleFont as applyTitleBold
import theme.applyImportantIcon
import font.FontUtils
import theme.applyDisabledButtonStyle
import theme.applyNavigationTitleFont
import app.util3.ViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.applyFontStyle

class AddMainDeviceWifiErrFragment : BaseFragment() {
    private lateinit var btnBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvSubTitle: TextView
    private lateinit var tvHint: TextView
    private lateinit var tvWiFiTitle: TextView
    private lateinit var rvWiFi: RecyclerView
    private lateinit var btnRetry: Button

    private lateinit var adapter: StringListAdapter
    /**
     * Stays null when the launch bundle has no "addScanDev" entry, and the hint then falls back to
     * the unknown‑error text.
     */
    private var addScanDev: AddScanDevBean? = null
    private var type = 0
    /**
     * Holds the suggestion lines shown in the list. It becomes an empty list when the "wifi_list"
     * argument is missing, so the adapter never gets null.
     */
    private var wifiList = arrayListOf<CharSequence>()
    private var groupCode = ""
    private var ssid = ""
    private var password = ""
    /**
     * Scan duration in the units the sender uses; defaults to 120 when the argument is absent and
     * is passed on as scanDuration.
     */
    private var elapsedTime = 120
    private var scanDevs: ArrayList<AddScanDevBean>? = null

    override fun getLayoutId() = R.layout.fragment_add_wifi_device_error

    override fun initView() {
        // Index 0 marks the back button and 1 the retry button. Both views are lateinit, so they
        // must already be bound by initData before this runs, or the access throws.
        ClickUtils.setOnClick(btnBack, AddMainDeviceWifiErrClickHandler(this, 0))
        ClickUtils.setOnClick(btnRetry, AddMainDeviceWifiErrClickHandler(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without a bundle, so every launch
        // must supply one.
        addScanDev = requireArguments().getParcelable("addScanDev")
        // toCollection copies the strings into a new ArrayList that the fragment owns and later
        // hands to the adapter.
        wifiList = requireArguments().getStringArrayList("wifi_list")?.toCollection(ArrayList()) ?: arrayListOf()
        type = requireArguments().getInt("type")
        ssid = requireArguments().getString("ssid", "")
        password = requireArguments().getString("password", "")
        requireArguments().getString("bssid", "")
        requireArguments().getString("localIP", "")
        elapsedTime = requireArguments().getInt("elapsedTime", 120)
        scanDevs = requireArguments().getParcelableArrayList<AddScanDevBean>("scanDevs")?.toCollection(ArrayList())
        groupCode = requireArguments().getString("groupCode", "")

        // Permission, Wi‑Fi and Bluetooth state are sampled once, here. Each new fragment
        // instance, including one recreated by the system, builds and sends a fresh report;
        // addModelCode is always 0.
        val addWifiDev = AddWifiDevBean(
            UID = Business.UID,
            type = type,
            locationPerm = AppUtils.hasLocationPermissions(mContext),
            isWIFIOn = AppUtils.isWlanConnected,
            wifiName = ssid,
            wifiPwd = password,
            blePerm = AppUtils.hasBlePermissions(mContext),
            isBleOn = BleManager.instance.isBluetoothEnabled,
            groupCode = groupCode,
            addModelCode = 0,
            scanDuration = elapsedTime
        )
        // Each scanned device is merged into the report before sending; a null list adds nothing.
        scanDevs?.forEach { addWifiDev.updateAddScanDevs(it) }
        // The bean's toString result is the whole UDP payload.
        UdpUtils.sendUdpMessage(addWifiDev.toString())
    }

    override fun initData() {
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvSubTitle = requireView().findViewById(R.id.tv_sub_title)
        tvHint = requireView().findViewById(R.id.tv_hint)
        tvWiFiTitle = requireView().findViewById(R.id.tv_wifi_title)
        rvWiFi = requireView().findViewById(R.id.rv_wifi)
        btnRetry = requireView().findViewById(R.id.btn_retry)

        tvTitle.applyNavigationTitleFont()
        btnBack.applyImportantIcon()
        tvSubTitle.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.main_title_warning)
        FontUtils.applyContentFontStyle(tvHint)
        tvWiFiTitle.applyTitleBold()
        applyDisabledButtonStyle(btnRetry, ViewUtils.defaultButtonStyle())

        tvTitle.text = LocaleText.getText(StringKey.ADD_DEVICE)
        tvSubTitle.text = LocaleText.getText(StringKey.ADD_DEVICE_DISTRIBUTE_NETWORK_FAIL)
        tvWiFiTitle.text = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_SUGGEST)
        // Example: if addScanDev or its errCode is null, the let is skipped and run sets
        // UNKNOWN_ERROR; otherwise the code is mapped to its own error text.
        addScanDev?.errCode?.let {
            tvHint.text = LocaleText.getAddDeviceErrorText(it)
        } ?: run { tvHint.text = LocaleText.getText(StringKey.UNKNOWN_ERROR) }
        btnRetry.text = LocaleText.getText(StringKey.BUTTON_RETRY)

        // The adapter receives the fragment's wifiList instance itself, not a copy.
        adapter = StringListAdapter(mContext, wifiList)
        rvWiFi.layoutManager = LinearLayoutManager(mContext)
        rvWiFi.adapter = adapter
    }

    companion object {
        const val ZERO = 0
    }
}
