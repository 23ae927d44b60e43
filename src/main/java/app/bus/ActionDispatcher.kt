package app.bus

import android.os.Bundle
import app.device2.ProductModels
import app.device4.DeviceSummary
import app.dialog.AddDeviceDialog
import app.dialog.WheelPickerDialog
import app.plan.DeviceClickListener
import app.plan.DeviceSummaryAdapter
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRoomFragment
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFFragment
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import io.reactivex.disposables.CompositeDisposable
import device.ui.handlers.Hwg004wrfAction
import prompts.HintDialogs
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.regex.Pattern

/**
 * One listener whose behaviour is picked by kind, with target cast to a different type for each
 * kind, so a wrong pairing fails with ClassCastException at the cast. Kind 9 with an
 * HWG004WRFFragment handles the add-device button, kind 16 with a WheelPickerDialog copies picker
 * values, and kind 14 with a CompositeDisposable changes toString. onDeviceItemClick casts target
 * to SpRoomFragment whatever the kind.
 */
class ActionDispatcher(val kind: Int, var target: Any? = null) :
    WheelPicker.OnValueChangeListener,
    DeviceClickListener,
    DeviceSummaryAdapter.OnItemClickListener {
    /**
     * Adapter item clicks go to the same handler as DeviceClickListener clicks.
     */
    override fun onItemClick(position: Int, device: DeviceSummary) = onDeviceItemClick(position, device)
    override fun onAddClick() = onAddDeviceClicked()
    /**
     * Only kind 9 reacts; every other kind ignores the add click.
     */
    fun onAddDeviceClicked() {
        when (kind) {
            9 -> {
                val target = target as HWG004WRFFragment
                // A home with owner 1 passes at once. Otherwise rightCode must be 1, and a missing
                // home or any other rightCode shows the non-admin toast and stops.
                if (!(Business.mHome != null && Business.mHome!!.owner == 1)) {
                    val home = Business.mHome
                    if (home == null) {
                        AppUtils.showToast(
                            LocaleText.getText(StringKey.NON_ADMIN_ADD_DEVICE_HINT),
                        )
                        return
                    }
                    val rightCode = home.rightCode
                    if (rightCode != null && rightCode == 1) {
                    } else {
                        AppUtils.showToast(
                            LocaleText.getText(StringKey.NON_ADMIN_ADD_DEVICE_HINT),
                        )
                        return
                    }
                }
                val device = target.mainDevice
                // enabled is compared with 1, so a null device or a null enabled value counts as
                // disabled and shows the gateway-disabled dialog.
                if (device?.enabled != 1) {
                    val builder = DialogBuilder(target.getHostContext())
                    builder.setContent(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    HintDialogs.showWithButton(StringKey.BUTTON_OK_TEXT, builder, false)
                    return
                }

                val devicePanel = target.mainPanel
                // A missing panel is handled the same way as one that is not taken on, with the
                // offline dialog.
                if (devicePanel == null || !devicePanel.isTakeOn) {
                    val builder = DialogBuilder(target.getHostContext())
                    builder.setContent(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                    HintDialogs.showWithButton(StringKey.BUTTON_OK_TEXT, builder, false)
                    return
                }
                val device2 = target.mainDevice
                // Only the V2 gateway model can reach the sub-device dialog; other models go
                // straight to the config screen.
                if (device2 != null && device2.modelCode == ProductModels.gatewayHwg004WrfV2.modelCode) {
                    val softVer = target.mainDevice?.softVer
                    if (softVer != null && softVer.length != 0) {
                        // The version must split into exactly three dot-separated parts, or the
                        // firmware check is skipped and the config screen opens.
                        val split = softVer.split(".")
                        if (split.size == 3) {
                            try {
                                val charSequence = split[2]
                                // For example, a patch part of "1007b" is stripped to "1007" and
                                // passes. A patch part with no digits becomes an empty string, so
                                // toInt throws and the catch below handles it.
                                val pattern = Pattern.compile("\\D")
                                // Only the digits of the patch part are compared
                                if (pattern.matcher(charSequence).replaceAll("").toInt() >= 1007) {
                                    // Even on new enough firmware, the dialog appears only when a
                                    // compatible sub-device exists. Returning here skips the
                                    // config screen.
                                    if (target.hasCompatibleSubDevice()) {
                                        AddDeviceDialog(
                                            target.getHostContext(),
                                            Hwg004wrfAction(target, 7),
                                        ).show()
                                        return
                                    }
                                }
                            } catch (e: Exception) {
                                // A parse failure is only printed, then control falls through to
                                // the config screen.
                                e.printStackTrace()
                            }
                        }
                    }
                }

                // This is the fallback path: it opens ChooseRealDeviceFragment inside
                // SmartConfigActivity and passes the gateway MID under "MID".
                val bundle = Bundle()
                bundle.putString("MID", target.deviceMid)
                target.startActivity(
                    QMUIFragmentActivity.intentOf(
                        target.getHostContext(),
                        SmartConfigActivity::class.java,
                        ChooseRealDeviceFragment::class.java,
                        bundle,
                    ),
                )
            }
        }
    }

    private fun noop() {

    }

    /**
     * Same as the primary constructor, with the arguments in the other order.
     */
    constructor(target: Any?, kind: Int) : this(kind, target)

    /**
     * The no-argument form yields kind 14 with a fresh CompositeDisposable as target, which is the
     * pairing toString casts to.
     */
    constructor() : this(14, CompositeDisposable()) {
        HashMap<Any, Any>(0, 0.75f)
        LinkedHashSet<Any>()
    }
    override fun onDeviceItemClick(
        position: Int,
        device: DeviceSummary,
    ) {
        // The cast runs before the model check, so a target of another type throws even for
        // devices with unknown models.
        val target = target as SpRoomFragment
        // Devices whose model code is not in the global cache are ignored.
        if (GlobalModelCache.hasModelCode(device.modelCode)) {
            val bundle = Bundle()
            // The product is read from the fragment's adapter at the same position, so position
            // must be within that item list.
            val product = target.adapter.items[position]
            Logger2.logError(
                target.logTag,
                "onItemClick position:" + position + ",deviceBean:" + device,
            )
            // Index 0 opens the main device by MID. Any other index opens by model, with an id
            // such as "abc_2_1" for mainId "abc" and index 2.
            if (device.index == 0) {
                bundle.putString("MID", product.mainId)
                // Nothing opens when no base activity is found.
                val baseActivity = AppUtils.getBaseActivity(target)
                if (baseActivity != null) {
                    AppUtils.openDeviceByMid(
                        baseActivity,
                        product.mainId,
                        device.modelCode,
                        bundle,
                    )
                }
            } else {
                bundle.putString("id", device.mainId + "_" + device.index + "_1")
                bundle.putInt("pCode", product.pCode)
                val baseActivity = AppUtils.getBaseActivity(target)
                if (baseActivity != null) {
                    AppUtils.openDeviceByModel(
                        baseActivity,
                        device.pCode,
                        product.modelCode,
                        bundle,
                    )
                }
            }
        }
    }
    override fun onValueChange(
        wheelPicker: WheelPicker,
        oldValue: String,
        newValue: String,
    ) {
        // Kind 16 updates the wheel dialog text.
        when (kind) {
            // Other kinds ignore value changes.
            16 -> (target as WheelPickerDialog).selectedValue = newValue
        }
    }
    override fun toString(): String {
        when (kind) {
            14 -> {
                // Locks on the CompositeDisposable target; the cast throws if kind 14 was built
                // with a target of another type.
                synchronized(target as CompositeDisposable) {
                    val hitCount = 0 + 0
                    // hitCount is always 0, so the divisor falls back to 1 and the rate is 0 * 100
                    // / 1 = 0, which makes the returned string fixed.
                    val hitRate = 0 * 100 / if (hitCount != 0) hitCount else 1
                    return "LruCache[maxSize=16,hits=0,misses=0,hitRate=${hitRate}%]"
                }
            }

            else -> return super.toString()
        }
    }
}

