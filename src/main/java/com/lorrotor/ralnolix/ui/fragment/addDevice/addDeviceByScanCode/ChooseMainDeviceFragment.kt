/*
 * Lets the user pick a gateway (main device) to add a child device to. A copy of
 * Business.deviceList is taken when the fragment is built. onCreate reads the device config,
 * finishing the host activity if it is missing, and posts a FINISH_SCAN_CODE event on EventBus.
 * initData drops devices that cannot accept the required model and shows the rest in a grid. Grid
 * item clicks go to FragmentItemSelectListener and the back button goes to ActionDispatcher.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import app.device.hcs.FragmentItemSelectListener
import click.ClickUtils
import org.greenrobot.eventbus.EventBus
import app.text2.ViewUtils
import app.ui.adapter.MultiViewAdapter
import app.util2.ActionDispatcher
import app.util2.AppLogger
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import android.os.Bundle
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg

class ChooseMainDeviceFragment : BaseFragment() {
    var deviceConfig: AddDeviceConfigBean? = null
    /**
     * clone() gives a separate list, so removals in initData do not change Business.deviceList; if
     * the clone is not an ArrayList, an empty list is used.
     */
    val devices = Business.deviceList.clone() as? ArrayList<MainDevice> ?: ArrayList<MainDevice>()
    lateinit var gvDevice: GridView
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvHint: TextView

    companion object {
        const val ZERO_VALUE: Int = 0
    }

    override fun getLayoutId(): Int = R.layout.fragment_choose_main_device

    override fun initView() {
        ClickUtils.setOnClick(btnBack, ActionDispatcher(this, 27))
        gvDevice.onItemClickListener = FragmentItemSelectListener(this, 17)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireArguments().getInt("add_device_branch")
        requireArguments().getInt("add_device_step")

        deviceConfig = requireArguments().getParcelable("add_device_config")
        val config = deviceConfig
        if (config != null) {
            AppLogger.logError(logTag, "\u76ee\u6807model: " + config.model)
        } else {
            AppUtils.findActivity(this)?.finish()
        }

        // The event is posted even when the config is missing and the activity is being finished.
        val msg = EventMsg()
        msg.action = Action.FINISH_SCAN_CODE
        EventBus.getDefault().post(msg)
    }

    override fun initData() {
        gvDevice = requireView().findViewById(R.id.grid_devices)
        btnBack = requireView().findViewById(R.id.back_button)
        tvTitle = requireView().findViewById(R.id.text_title)
        tvHint = requireView().findViewById(R.id.text_hint)

        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyMainTitleFont(tvHint)

        tvTitle.text = LocaleText.getText(StringKey.ADD_DEVICE)
        tvHint.text = LocaleText.getText(StringKey.ADD_CHILD_SELECT_GATEWAY_HINT)

        // A null model code is looked up as 0.
        val requiredModel: DeviceModel? = GlobalModelCache.findAndBindModelCode(deviceConfig?.modelCode ?: 0)

        // If no model is found, nothing is filtered and every device is shown.
        if (requiredModel != null) {
            var deviceIndex = 0
            // The index moves on only when a device is kept; after removeAt the next device slides
            // into the same index. For example, in [A, B, C] with B rejected, B is removed at
            // index 1, C moves to index 1 and is checked next.
            while (deviceIndex < devices.size) {
                // 不匹配则从列表中删除
                val device: MainDevice = devices[deviceIndex]
                if (GlobalModelCache.canAddChild(device, requiredModel)) {
                    ++deviceIndex
                    continue
                }
                devices.removeAt(deviceIndex)
            }
        }

        val adapter = MultiViewAdapter(getHostContext(), devices, 7)
        gvDevice.adapter = adapter
    }
}
