package com.lorrotor.ralnolix.ui.fragment.device.HTV124B

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.device.hcs008frf.TimerThread
import app.device3.FirmwareUpgradeHandler
import app.device3.RalnolixPresenterFour
import app.ralnolix.callbacks.UpgradeClickHandler
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.widget.CommonProgress

/**
 * Firmware screen of a BLE controller ("MID", and "addr" 0 for the gateway itself or the
 * sub-device's address). It asks the server for the newest version, and the upgrade button
 * downloads the file and hands it to the BLE service; UpgradeClickHandler, FirmwareUpgradeHandler
 * and the progress callbacks drive the rest.
 */
class BleControllerFirmwareFragment : BaseMvpFragment<RalnolixPresenterFour>() {
    var mid = ""
    var addr = 0
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    var devicePanel: DevicePanel? = null
    var currentVersion = ""
    var newVersion = ""
    /** Address of the upgrade file, from the version query. */
    var updateInfo: String? = null
    var upgrading = false
    var progress = 0f
    var upgradeThread: TimerThread? = null

    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvCurrentVersion: TextView
    lateinit var tvNewVersion: TextView
    lateinit var tvUpgradeState: TextView
    lateinit var tvErrorMsg: TextView
    lateinit var ivUpgrade: ImageView
    lateinit var commonProgress: CommonProgress
    lateinit var btnUpgrade: TextView

    override fun getLayoutId(): Int = R.layout.ble_fragment_controller_firmware

    override fun initData() {
        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr", 0)
        presenter = RalnolixPresenterFour()
        getPresenter().view = this
        mainDevice = Business.getMainDevice(mid)
        subDevice = if (isGateway()) null else Business.getSubDevice(mid, addr)
        devicePanel = if (isGateway()) Business.getMainDevicePanel(Business.deviceList, mid, 1)
        else Business.getSubDevicePanel(Business.deviceList, mid, addr, 1, 1)
        currentVersion = (if (isGateway()) mainDevice?.softVer else subDevice?.softVer) ?: ""

        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvCurrentVersion = requireView().findViewById(R.id.tv_current_version)
        tvNewVersion = requireView().findViewById(R.id.tv_new_version)
        tvUpgradeState = requireView().findViewById(R.id.tv_upgrade_state)
        tvErrorMsg = requireView().findViewById(R.id.tv_error_msg)
        ivUpgrade = requireView().findViewById(R.id.iv_upgrade)
        commonProgress = requireView().findViewById(R.id.common_progress)
        btnUpgrade = requireView().findViewById(R.id.btn_upgrade)
        tvTitle.text = LocaleText.getText(StringKey.DEVICE_FIRMWARE_VERSION)
        updateVersionView("")
        requestNewVersion()
    }

    override fun initView() {
        btnBack.setOnClickListener { UpgradeClickHandler(this, 0).invoke(it) }
        btnUpgrade.setOnClickListener { UpgradeClickHandler(this, 1).invoke(it) }
    }

    fun isGateway(): Boolean = addr == 0

    /** The newest version differs from the running one and no upgrade runs. */
    fun canUpgrade(): Boolean = !upgrading && newVersion.isNotEmpty() && newVersion != currentVersion

    override fun navigateBack() {
        popBackStack()
    }

    private fun requestNewVersion() {
        val client = getPresenter().ralnolixClient
        val sid = subDevice?.sid
        val request = if (isGateway() || sid == null) client.getDeviceSoftUpdate(mid) else client.getSubDeviceSoftUpdate(sid)
        showLoadingDialog(true)
        request.configuration()
            .`as`(bindAutoDispose())
            .subscribe(
                { FirmwareUpgradeHandler(getPresenter(), if (isGateway()) 0 else 6).invoke(it) },
                { FirmwareUpgradeHandler(getPresenter(), 5).invoke(it) },
            )
    }

    fun setNewVersion(version: String, url: String) {
        newVersion = version
        updateInfo = url
        updateVersionView("")
    }

    /** Shows both versions; [hint] replaces the state line when not empty. */
    fun updateVersionView(hint: String) {
        tvCurrentVersion.text = currentVersion
        tvNewVersion.text = newVersion
        commonProgress.visibility = View.GONE
        ivUpgrade.visibility = View.VISIBLE
        btnUpgrade.isEnabled = canUpgrade()
        btnUpgrade.text = LocaleText.getText(StringKey.APP_UPGRADE)
        tvUpgradeState.text = hint.ifEmpty {
            LocaleText.getText(if (canUpgrade()) StringKey.ANDROID_ABOUT_NEW_VERSION else StringKey.APP_NO_UPGRADE)
        }
    }

    fun onUpgradeFailed(code: Int) {
        showUpgradeError(code)
    }

    /** [code] selects the BLE_UPDATE_ERR text: 2, 5 and 8 have their own, others the unknown error. */
    fun showUpgradeError(code: Int) {
        showUpgradeError(
            LocaleText.getText(
                when (code) {
                    2 -> StringKey.BLE_UPDATE_ERR_2
                    5 -> StringKey.BLE_UPDATE_ERR_5
                    8 -> StringKey.BLE_UPDATE_ERR_8
                    else -> StringKey.UNKNOWN_ERROR
                },
            ),
        )
    }

    /** Ends the upgrade state and shows [message] under the versions. */
    fun showUpgradeError(message: String) {
        upgradeThread?.interrupt()
        upgradeThread = null
        upgrading = false
        updateVersionView("")
        tvErrorMsg.text = message
        tvErrorMsg.visibility = View.VISIBLE
    }

    companion object {
        const val ZERO = 0
    }
}
