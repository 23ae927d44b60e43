/*
 * Shows the share settings for one DeviceShareInfo passed under the "data" argument: the target
 * home name, a remark and a RecyclerView of the shared devices. onCreate stores the argument in
 * homeShareInfo, and initData binds the views, fills them from it and builds the adapter. initView
 * attaches the click handlers and hands the adapter a DeviceShareHost, so initData must run before
 * initView. Presenter callbacks edit homeShareInfo in place and push its device list back into the
 * adapter, and the host activity is finished once no devices remain.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import app.ui.adapter.MultiModeAdapter
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DeviceShareInfo
import app.bundle.BundleUtils
import app.base.DeviceShareCallback
import app.device.handler.DeviceShareHost
import app.device.handler.DeviceShareSettingsClickHandler
import app.device.handler.ShareDeviceIdMatcher
import app.device3.ClientPresenter
import app.util3.ViewUtils as ViewStyler
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.bean.ShareDeviceBean

class DeviceShareSettingsFragment : BaseMvpFragment<ClientPresenter>(), DeviceShareCallback {

    companion object {

        /**
         * Base flag for the click handlers, with each control getting its own offset from it: back
         * 0, name row 1, add button 2.
         */
        const val FLAG_DEFAULT = 0
    }

    lateinit var tvTitle: TextView

    lateinit var btnBack: ImageButton

    lateinit var tvPropertyTitle: TextView

    lateinit var tvPropertyName: TextView

    lateinit var rlName: RelativeLayout

    lateinit var tvNameTitle: TextView

    lateinit var tvName: TextView

    lateinit var ivChevron: ImageView

    lateinit var tvSubTitle: TextView

    lateinit var rvDevice: RecyclerView

    lateinit var btnAdd: Button

    /**
     * Set only in onCreate from the "data" argument; if that argument is missing the field stays
     * uninitialized and the later reads in initData throw.
     */
    lateinit var homeShareInfo: DeviceShareInfo

    lateinit var adapter: MultiModeAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_share_settings
    }

    override fun initView() {
        ClickUtils.setOnClick(btnBack, DeviceShareSettingsClickHandler(this, FLAG_DEFAULT))
        ClickUtils.setOnClick(rlName, DeviceShareSettingsClickHandler(this, FLAG_DEFAULT + 1))
        adapter.selectedData = DeviceShareHost(this)
        ClickUtils.setOnClick(btnAdd, DeviceShareSettingsClickHandler(this, FLAG_DEFAULT + 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val shareInfo = requireArguments().getParcelable<DeviceShareInfo>("data") ?: return
        homeShareInfo = shareInfo
        // Logged at error level, and the size prints as null when the devices list is null.
        Logger2.logError(logTag, "$shareInfo, devices size: ${shareInfo.devices?.size}")
    }

    override fun onResume() {
        super.onResume()
        // Reattached on every resume so presenter callbacks reach this instance.
        presenter.view = this
    }

    override fun initData() {
        presenter = ClientPresenter()
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnBack = requireView().findViewById(R.id.btn_back)
        tvPropertyTitle = requireView().findViewById(R.id.tv_property_title)
        tvPropertyName = requireView().findViewById(R.id.tv_property_name)
        rlName = requireView().findViewById(R.id.rl_name)
        tvNameTitle = requireView().findViewById(R.id.tv_name_title)
        tvName = requireView().findViewById(R.id.tv_name)
        ivChevron = requireView().findViewById(R.id.iv_chevron)
        tvSubTitle = requireView().findViewById(R.id.tv_sub_title)
        rvDevice = requireView().findViewById(R.id.rv_device)
        btnAdd = requireView().findViewById(R.id.btn_add)
        ViewStyler.styleTitle(tvTitle)
        ViewStyler.styleBackButton(btnBack)
        BundleUtils.styleLabel(tvPropertyTitle)
        ViewStyler.styleValueText(tvPropertyName)
        BundleUtils.styleLabel(tvNameTitle)
        ViewStyler.styleValueText(tvName)
        ViewStyler
            .applyTextStyle(tvName, UiConfigHolder.uiConfig.fontStyle.auxiliary_text_t2)
        ViewStyler.styleChevron(ivChevron)
        ViewStyler.styleSubTitle(tvSubTitle)
        ViewStyler.styleButton(btnAdd, ViewStyler.defaultButtonStyle())
        tvTitle.text = LocaleText.getText(StringKey.DEVICE_SHARE_DEVICE)
        tvPropertyTitle.text = LocaleText.getText(StringKey.DEVICE_SHARE_TARGET)
        tvNameTitle.text = LocaleText.getText(StringKey.DEVICE_SHARE_NAME)
        tvName.hint = LocaleText.getText(StringKey.DEVICE_SHARE_NAME_HINT)
        tvSubTitle.text = LocaleText.getText(StringKey.DEVICE_SHARED_DEVICES)
        tvPropertyName.text = homeShareInfo.shareHomeName
        // An empty remark leaves the field blank, so the hint set above shows instead.
        tvName.text = homeShareInfo.uremark
        btnAdd.text = LocaleText.getText(StringKey.BUTTON_ADD_TEXT)
        rvDevice.layoutManager = LinearLayoutManager(hostContext)
        // Falls back to a new empty list when the bean has no devices, so the adapter never
        // receives null.
        adapter = MultiModeAdapter(
            hostContext,
            homeShareInfo.devices ?: ArrayList<ShareDeviceBean>(),
            1
        )
        rvDevice.adapter = adapter
    }

    override fun onShareFailed(remark: String) {
        homeShareInfo.uremark = remark
        tvName.text = remark
    }

    override fun onShareInfo(homeInfo: DeviceShareInfo) {
    }

    override fun onProgress(current: Int, deviceId: Long) {
        // Sets the permission on every device whose id equals deviceId; for example, deviceId 42
        // and current 2 give each entry with id 42 permission 2. Nothing changes when devices is
        // null.
        homeShareInfo.devices?.let { shareList ->
            shareList.filter { it.id == deviceId }.forEach {
                it.permission = current
            }
        }
        homeShareInfo.devices?.let {
            adapter.items = it
            // The adapter also receives whatever Business.getAllDeviceBeans returns, next to the
            // shared list.
            adapter.extra = Business.getAllDeviceBeans()
            adapter.notifyDataSetChanged()
        }
    }

    override fun onListLoaded(ids: ArrayList<*>) {
        ids.forEach { id ->
            (id as Number).toLong().let {
                homeShareInfo.devices?.run {
                    // Drops each entry that ShareDeviceIdMatcher accepts for this id, and a null
                    // list is skipped.
                    removeIf(ShareDeviceIdMatcher(it))
                }
            }
        }
        // With nothing left to show the screen closes, and the return skips the adapter update.
        if (homeShareInfo.devices.isNullOrEmpty()) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        adapter.items = homeShareInfo.devices ?: ArrayList<ShareDeviceBean>()
        adapter.extra = Business.getAllDeviceBeans()
        adapter.notifyDataSetChanged()
    }

}
