/*
 * Handles taps and dialog callbacks on the gateway settings screen, with one when-branch per
 * caseId fixed at construction. The type of the single argument depends on the branch: click
 * branches cast it to View, the confirm branches 6 and 8 to BaseDialog, and branches 7 and 9 to
 * Context, so a wrong type throws ClassCastException. Most editing branches first check home
 * rights and then whether the gateway is enabled, and show a toast when it is not. Some branches
 * chain to further handlers: branch 3 opens a dialog that calls back into this class with caseId
 * 6, and branches 4 and 13 hand off to DeviceCommandListener in its two modes. Network branches
 * follow one pattern: show loading through the presenter's view, build the request, bind it to the
 * view with bindAutoDispose() and subscribe with a result consumer and an error consumer.
 */
package device.ui.handlers

import actions.FragmentAction
import app.dispatch.RenameDialogAction

import app.dialog.LevelPickerDialog
import app.dialog.ModeSelectDialog
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

import android.content.Context
import android.os.Bundle
import android.view.View

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.device.DisplacementDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFStyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

import app.device3.FunctionConsumer as ConsumerWrapper
import app.device3.FunctionConsumer
import presenters.MidHandler
import presenters.PresenterHandler

import app.gateway.ViewHelpers.showHintDialog

import app.util2.StringKey as TextKey
import app.util2.localized
import app.util2.showToast

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * 点击事件处理回调类
 * 处理用户与HWG004WRF设备设置界面的各种交互操作
 * 包括设备重命名、信号强度查看、定时功能、样式设置等
 */
class HWG004WRFSettingsClickListener(val fragment: HWG004WRFSettingsFragment, val caseId: Int) :
    Function1<Any?, Unit> {
    /**
     * 处理各种点击事件
     * 根据不同的caseId执行相应的操作
     */
    override fun invoke(p1: Any?) {
        // Branches 2, 5, 6, 7, 8, 9, 10, 11 and 14 have no rights check; every other branch
        // returns silently unless the home owner or rightCode equals 1.
        when (caseId) {
            // 案例0: 点击设备升级功能
            // 验证权限和设备状态，开始升级或检查软件更新
            0 -> {
                val view = p1 as View
                /*确保是家庭用户或家庭创建者能设置*/
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                val mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    // If an update is already known to be pending it starts right away; otherwise
                    // the server is asked for update information first, and the result and error
                    // consumers decide what follows.
                    if (fragment.isUpdating) {
                        fragment.presenter.startSoftUpdate(fragment.mid)
                    } else {
                        val presenter = fragment.presenter
                        val mid = fragment.mid
                        (presenter.view as BaseMvpFragment<*>?)?.showLoading(true)
                        val observable = presenter.client.getDeviceSoftUpdate(mid).configuration()
                        val lifecycleView = presenter.view!! as BaseMvpFragment<*>
                        observable.`as`(lifecycleView.bindAutoDispose()).subscribe(
                            ConsumerWrapper(24, MidHandler(presenter, mid, 0)),
                            ConsumerWrapper(25, PresenterHandler(presenter, 2))
                        )
                    }
                } else {
                    TextKey.GATEWAY_DISABLE_HINT.localized().showToast()
                }
            }
            // 案例1: 点击子设备功能
            // 验证权限和设备状态，显示自动控制间隔设置对话框
            1 -> {
                val view = p1 as View
                /*确保是家庭用户或家庭创建者能设置*/
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                val mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    fragment.subDevice?.let { subDevice ->
                        val param = subDevice.getPortParamByPort(1).let { if (it.isEmpty()) "00" else it }
                        ModeSelectDialog(
                            fragment.hostContext,
                            1,
                            param.toInt(16),
                            FragmentAction(7, subDevice, fragment)
                        ).show()
                    }
                } else {
                    TextKey.GATEWAY_DISABLE_HINT.localized().showToast()
                }
            }
            // 案例2: 点击自动定时器帮助提示
            // 显示自动定时功能的说明信息
            2 -> {
                val view = p1 as View
                val builder = HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setContent(TextKey.AUTO_TIMING_HINT.localized())
                }
                // Branches 2, 5 and 11 differ only in the hint text they show with an OK button.
                showHintDialog(TextKey.BUTTON_OK_TEXT, builder, false)
            }
            // 案例3: 点击手动定时器设置
            // 验证权限和设备状态，显示手动定时提示，确认后设置设备模式
            3 -> {
                val view = p1 as View
                /*确保是家庭用户或家庭创建者能设置*/
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                val mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    HintDialog.DialogBuilder(fragment.hostContext).apply {
                        setMessage(TextKey.MANUAL_TIMING_HINT.localized())
                        // Confirming this hint runs branch 6 of a new listener, which sends the
                        // mode request.
                        setConfirmButton(TextKey.BUTTON_CONFIRM_TEXT.localized(), HWG004WRFSettingsClickListener(fragment, 6))
                    }.create(false).show()
                } else {
                    TextKey.GATEWAY_DISABLE_HINT.localized().showToast()
                }
            }
            // 案例4: 点击接收通道
            // 验证权限和设备状态，显示通道选择对话框
            4 -> {
                val view = p1 as View
                /*确保是家庭用户或家庭创建者能设置*/
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                val mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    // The picker starts at the gateway's current channel, and the (device,
                    // fragment) constructor puts DeviceCommandListener in channel mode, which asks
                    // again only when the pick differs.
                    LevelPickerDialog(
                        fragment.hostContext,
                        mainDevice.recich,
                        DeviceCommandListener(mainDevice, fragment),
                    ).show()
                } else {
                    TextKey.GATEWAY_DISABLE_HINT.localized().showToast()
                }
            }
            // 案例5: 桥接器信号帮助提示
            // 显示网关信号强度的说明信息
            5 -> {
                val view = p1 as View
                val builder = HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setContent(TextKey.SIGNAL_STRENGTH_HINT.localized())
                }
                showHintDialog(TextKey.BUTTON_OK_TEXT, builder, false)
            }
            // 案例6: 确认手动定时
            // 向网关发送设置设备模式的请求
            6 -> {
                val dialog = p1 as BaseDialog
                // Unlike branch 3 there is no rights or enabled check here; a null gateway just
                // skips the request.
                if (fragment.mainDevice != null) {
                    val presenter = fragment.presenter
                    val mid = fragment.mid
                    (presenter.view as BaseMvpFragment<*>?)?.showLoading(true)
                    val gateway = Business.getMainDevice(mid)
                    // Fields come from the gateway cached in Business; with org.json, putting a
                    // null value removes the key, so if no gateway is found the body has no
                    // deviceName or productKey.
                    val jsonObject = JSONObject().apply {
                        put("deviceName", gateway?.deviceName)
                        put("productKey", gateway?.productKey)
                        put("mid", mid)
                        put("addr", 0)
                        put("port", 1)
                        put("mode", 0)
                        put("param", "")
                    }
                    val requestBody = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                    val observable = presenter.client.setDeviceMode(requestBody).configuration()
                    val lifecycleView = presenter.view!! as BaseMvpFragment<*>
                    // The new subscription replaces the one held in fragment.disposable.
                    fragment.disposable = observable.`as`(lifecycleView.bindAutoDispose()).subscribe(
                        FunctionConsumer(3, PresenterHandler(presenter, 6)),
                        FunctionConsumer(4, PresenterHandler(presenter, 8))
                    )
                }
            }
            // 案例7: 在UI线程刷新界面
            7 -> {
                val ctx = p1 as Context
                // Branches 7 and 9 do the same thing; the Context argument is cast but not used.
                fragment.refreshUi()
            }
            // 案例8: 确认后开始设备软件升级
            8 -> {
                val dialog = p1 as BaseDialog
                // Starts the soft update without the rights or enabled checks made in branch 0.
                fragment.presenter.startSoftUpdate(fragment.mid)
            }
            // 案例9: 在UI线程刷新界面
            9 -> {
                val ctx = p1 as Context
                fragment.refreshUi()
            }
            // 案例10: 点击返回
            10 -> {
                val view = p1 as View
                fragment.goBack()
            }
            // 案例11: 点击通道功能说明
            // 显示通道功能的说明信息
            11 -> {
                val view = p1 as View
                val builder = HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setContent(TextKey.CHANNEL_FUNC_HINT.localized())
                }
                showHintDialog(TextKey.BUTTON_OK_TEXT, builder, false)
            }
            // 案例12: 点击设备替换
            // 验证权限并跳转到DisplacementDeviceFragment
            12 -> {
                val view = p1 as View
                // Only rights are checked, so a disabled gateway can still be replaced.
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                val bundle = Bundle().apply {
                    putString("MID", fragment.mid)
                    // With no gateway loaded the iot_id falls back to an empty string.
                    putString("iot_id", fragment.mainDevice?.iotId ?: "")
                }
                val deviceFragment = DisplacementDeviceFragment().apply {
                    arguments = bundle
                }

                fragment.startFragment(deviceFragment)
            }
            // 案例13: 删除设备
            // 验证权限后确认并删除设备
            13 -> {
                val view = p1 as View
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                fragment.mainDevice?.let { mainDevice ->
                    HintDialog.DialogBuilder(fragment.hostContext).apply {
                        setMessage(TextKey.DEL_DEVICE_HINT.localized())
                        // The (fragment, device) constructor puts DeviceCommandListener in delete
                        // mode, which runs when this hint is confirmed.
                        setConfirmButton(TextKey.BUTTON_CONFIRM_TEXT.localized(), DeviceCommandListener(fragment, mainDevice))
                    }.create(false).show()
                }
            }
            // 案例14: 更新wifi信号强度
            // 触发WiFi信号强度检测
            14 -> {
                val view = p1 as View
                // Refreshes the signal reading with no rights or gateway check.
                fragment.requestRssi(true)
            }
            // 案例15: 点击更改网关名称
            // 验证权限后显示重命名对话框
            15 -> {
                val view = p1 as View
                // The rename flow needs a loaded gateway, the right permissions and an enabled
                // state, checked in that order.
                if (fragment.mainDevice == null) return
                //如果不是家庭用户或家庭创建者不能设置网关名称
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                val mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    val dn = TextKey.DEVICE_NAME.localized()
                    // The localized device-name label fills the "[name]" placeholder in the input
                    // hint, and the same text is used as the dialog title.
                    val ms = TextKey.ENTER_VALUE_HINT.localized().replace("[name]", dn)
                    val builder = EditDialog.DialogBuilder(fragment.hostContext)
                    // The title is set on the dialog itself and the dialog is shown directly, not
                    // through a create() call on the builder.
                    val inputDialog = builder.dialog
                    inputDialog.titleText.setText(dn)
                    builder.apply {
                        setInputHint(ms)
                        initInput()
                        setInputText(mainDevice.name)
                        // The current name is pre-filled; the rename action gets the hint text as
                        // well as the gateway.
                        setConfirmButton(TextKey.BUTTON_CONFIRM_TEXT.localized(), RenameDialogAction(7, ms, fragment, mainDevice))
                    }
                    inputDialog.show()
                } else {
                    TextKey.GATEWAY_DISABLE_HINT.localized().showToast()
                }
            }
            // 案例默认: 点击功能设置
            // 验证权限后跳转到HWG004WRF样式设置界面
            else -> {
                // Any caseId not listed above, including negative values, lands here and opens the
                // style screen for the same MID.
                val view = p1 as View
                //如果不是家庭用户或家庭创建者不能设置
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                val mainDevice = fragment.mainDevice
                if (mainDevice != null && mainDevice.enabled == 1) {
                    val bundle = Bundle().apply {
                        putString("MID", fragment.mid)
                    }
                    val styleFragment = HWG004WRFStyleFragment().apply {
                        arguments = bundle
                    }
                    fragment.startFragment(styleFragment)
                } else {
                    TextKey.GATEWAY_DISABLE_HINT.localized().showToast()
                }
            }
        }
    }
}
