/*
 * Routes add-device taps, sub-device list refreshes and module-list item clicks from several
 * device screens through one listener object whose behaviour is chosen by an integer kind. The
 * untyped target is cast to whatever screen class the kind or method expects, so a caller must
 * pair each target with the matching kind and call only the methods that suit it. The add-device
 * paths share one gate order: home permission, then gateway enabled, then gateway online, and only
 * then the device-choosing page opens with the gateway's MID. Permission comes from the shared
 * Business.mHome and is granted when owner or rightCode equals 1.
 */
package app.dispatch4

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.gateway.ViewHelpers
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7ModuleListFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7Fragment
import app.dialog.SubDeviceDialog
import subdevice.PanelsLoadedTask
import subdevice.SubDevicesLoadedTask
import app.ui.adapter.ExtendedViewHolder
import app.ui.adapter.ItemEventListener

/**
 * target is reassignable, so one instance can be pointed at another object of the same type
 * without being rebuilt.
 */
class TaggedDispatcher(
    var target: Any?,
     val kind : Int
) : ItemEventListener {

    /**
     * Builds a new SubDeviceDialog on the fragment's context and records the fragment on it, so
     * refreshSubDevices takes the fragment-host route; requireContext throws if the fragment has
     * no context yet.
     */
    constructor(fragment: Fragment) : this(SubDeviceDialog(fragment.requireContext()).also { it.fragment=fragment },12)

    /**
     * The first failing check ends the call with a toast or hint dialog, so a user without rights
     * never sees the gateway-state dialogs and nothing is started unless every check passes.
     */
    fun onAddDeviceClicked() {
        when(kind){
            // The add-device entry of the HIS019WRF-V3 sub-device dialog: the same rules as the
            // HWS019WRF-V2 page below, for that page's gateway.
            7 -> {
                val page = target as HIS019WRF_V3Fragment
                val home = Business.mHome
                // With home null both safe calls give null, which is not 1, so a missing home is
                // refused like owner 0 with rightCode 0; owner 1 or rightCode 1 alone lets the
                // user through.
                if (home?.owner != 1 && home?.rightCode != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.NON_ADMIN_ADD_DEVICE_HINT))
                    return
                }
                val builder = DialogBuilder(page.hostContext)
                // A null main device and an enabled value other than 1 both count as disabled.
                if (page.mainDevice?.enabled != 1) {
                    builder.setContent(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, builder, false)
                    return
                }
                // Online state comes from the panel found in the shared device list by this page's
                // MID; no panel, or isTakeOn false, counts as offline.
                if (Business.getMainDevicePanel(Business.deviceList, page.mainDeviceId)?.isTakeOn != true) {
                    builder.setContent(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                    ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, builder, false)
                    return
                }
                val bundle = Bundle()
                // Every add-device branch passes the gateway identifier under the same key, MID.
                bundle.putString("MID", page.mainDeviceId)
                page.startActivity(QMUIFragmentActivity.intentOf(page.hostContext, SmartConfigActivity::class.java, ChooseRealDeviceFragment::class.java, bundle))
            }
            // The add-device entry of the HWS388WRF-V7 sub-device dialog (HWS388WRF_V7ClickListener).
            10 -> {
                val fragment = target as HWS388WRF_V7Fragment
                val business = Business
                val home = business.mHome
                val owner = home?.owner
                // This owner test plus the nested rightCode test accept owner 1 or rightCode 1; a
                // null home or null fields get the non-admin toast.
                if (home == null || owner == null || owner != 1) {
                    val home1 = business.mHome
                    if (home1 == null) {
                        AppUtils.showToast(LocaleText.getText(StringKey.NON_ADMIN_ADD_DEVICE_HINT))
                        return
                    }
                    val rightCode = home1.rightCode
                    if (rightCode == null || rightCode != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.NON_ADMIN_ADD_DEVICE_HINT))
                        return
                    }
                }
                val mainDevice = fragment.mainDevice
                // A null main device or enabled not equal to 1 skips this block and falls through
                // to the disabled hint at the end; an enabled gateway whose panel is null or not
                // taken on gets the offline hint instead.
                if (mainDevice != null) {
                    val enabled = mainDevice.enabled
                    if (enabled != null && enabled == 1) {
                        val panel = fragment.devicePanel
                        if (panel != null && panel.isTakeOn) {
                            val bundle = Bundle()
                            bundle.putString("MID", fragment.mid)
                            // requireContext throws IllegalStateException if the fragment is
                            // detached when the tap arrives.
                            fragment.startActivity(
                                QMUIFragmentActivity.intentOf(
                                    fragment.requireContext(), SmartConfigActivity::class.java,
                                    ChooseRealDeviceFragment::class.java, bundle
                                )
                            )
                            return
                        }
                        // Here the hint is built with setMessage and shown with showWithButton,
                        // whereas the other branches use setContent and showHintDialog.
                        val builder = HintDialog.DialogBuilder(fragment.requireContext())
                        builder.setMessage(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                        ViewHelpers.showWithButton(StringKey.BUTTON_OK_TEXT, builder, false)
                        return
                    }
                }
                val builder = HintDialog.DialogBuilder(fragment.requireContext())
                builder.setMessage(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                ViewHelpers.showWithButton(StringKey.BUTTON_OK_TEXT, builder, false)
            }
            // The add-device entry of the React Native screen's sub-device sheet: the same rules as
            // the HIS019WRF-V3 page above, for the sheet's gateway.
            13 -> {
                val sheet = target as SubDeviceDialog
                // With no activity host the tap does nothing, with no toast and no dialog.
                val activity = sheet.activity ?: return
                val home = Business.mHome
                if (home?.owner != 1 && home?.rightCode != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.NON_ADMIN_ADD_DEVICE_HINT))
                    return
                }
                val builder = DialogBuilder(activity.hostContext)
                // Enabled state is looked up by MID through Business rather than read from a field
                // of the sheet.
                if (Business.getMainDevice(sheet.mid)?.enabled != 1) {
                    builder.setContent(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, builder, false)
                    return
                }
                if (Business.getMainDevicePanel(Business.deviceList, sheet.mid)?.isTakeOn != true) {
                    builder.setContent(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                    ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, builder, false)
                    return
                }
                val bundle = Bundle()
                bundle.putString("MID", sheet.mid)
                activity.startActivity(QMUIFragmentActivity.intentOf(activity.hostContext, SmartConfigActivity::class.java, ChooseRealDeviceFragment::class.java, bundle))
            }
            // The add-device entry of the HWG004WRF sub-device dialog: that page's own add rules.
            9 -> app.bus.ActionDispatcher(9, target).onAddDeviceClicked()
            else->{

                // Any kind not listed above lands here, so its target must be an
                // HWS019WRF_V2Fragment or the cast throws ClassCastException.
                val _this=target as HWS019WRF_V2Fragment
                val home = Business.mHome
                if (home == null || home.owner == null || home.owner != 1) {
                    val mHome = Business.mHome
                    if (mHome == null) {
                        AppUtils.showToast(LocaleText.getText(StringKey.NON_ADMIN_ADD_DEVICE_HINT))
                        return
                    }
                    val rightCode = mHome.rightCode
                    if (rightCode == null || rightCode != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.NON_ADMIN_ADD_DEVICE_HINT))
                        return
                    }
                }
                // enabled must be non-null and exactly 1; any other outcome, including a null main
                // device, reaches the disabled hint at the end.
                if (_this.mainDevice != null) {
                    val enabled = _this.mainDevice?.enabled
                    if (enabled != null) {
                        if (enabled == 1) {
                            // A null mainPanel gives a null takeOn, which counts as offline.
                            val takeOn = _this.mainPanel?.isTakeOn
                            if (takeOn != null && takeOn) {
                                val bundle = Bundle()
                                bundle.putString("MID", _this.deviceMid)
                                val targetIntent =
                                    QMUIFragmentActivity.intentOf(
                                            _this.hostContext,
                                            SmartConfigActivity::class.java,
                                            ChooseRealDeviceFragment::class.java,
                                            bundle
                                        )
                                _this.startActivity(targetIntent)
                                return
                            }
                            val builder = DialogBuilder(_this.hostContext)
                            builder.setContent(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                            ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, builder, false)
                            return
                        }
                    }
                }
                val builder = DialogBuilder(_this.hostContext)
                builder.setContent(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, builder, false)

            }
        }

    }

    /**
     * Reads the dialog gateway's sub-devices from Business, decides whether the user may manage
     * them, and hands both to a task through runOnUiThread; the same dialog is returned on every
     * path.
     */
    fun refreshSubDevices(): SubDeviceDialog {
        val _this=target as SubDeviceDialog

        // subDeviceMode picks panel objects with PanelsLoadedTask, or sub-device beans with
        // SubDevicesLoadedTask.
        val isSmartP=_this.subDeviceMode
        val hostActivity = _this.activity
        val hostFragment = _this.fragment
        var canManage = false
        if (isSmartP) {
            val subDevicePannels = Business.getSubDevicePanelsByMID(_this.mid)
            //是否有管理权限
            val home = Business.mHome
            // Same rule as the add-device checks: canManage turns true for owner 1 or rightCode 1
            // and stays false for a null home.
            if (home == null || home.owner == null || home.owner != 1 ) {
                val mHome = Business.mHome
                if (mHome != null) {
                    val rightCode = mHome.rightCode
                    if (rightCode != null) {
                        if (rightCode == 1) {
                            canManage = true
                        }
                    }
                }
            } else {
                canManage = true
            }

            //数据回到UI线程
            if (hostFragment != null) {
                // If both a fragment and an activity are set, two tasks are queued: flag 0 through
                // the fragment's base activity and flag 1 through the activity. A fragment whose
                // base activity is null is skipped.
                val activity: Activity? = AppUtils.getBaseActivity(hostFragment)
                if (activity != null) {
                    // runOnUiThread runs the task at once when called on the UI thread and
                    // otherwise posts it to that thread's queue.
                    activity.runOnUiThread(PanelsLoadedTask(_this, subDevicePannels, canManage, 0))
                }
            }
            if (hostActivity != null) {
                hostActivity.runOnUiThread(PanelsLoadedTask(_this, subDevicePannels, canManage, 1))
                // This early return yields the same dialog as the final return below.
                return _this
            }
        } else {
            val subDevices = Business.getAllSubDeviceBeansByMid(_this.mid)
            //是否有管理权限
            val home = Business.mHome
            if (home == null || home.owner == null || home.owner != 1 ) {
                val mHome = Business.mHome
                if (mHome != null) {
                    val rightCode = mHome.rightCode
                    if (rightCode != null) {
                        if (rightCode == 1) {
                            canManage = true
                        }
                    }
                }
            } else {
                canManage = true
            }

            //数据回到UI线程
            if (hostFragment != null) {
                val activity: Activity? = AppUtils.getBaseActivity(hostFragment)
                if (activity != null) {
                    activity.runOnUiThread(SubDevicesLoadedTask(_this, subDevices, canManage, 0))
                }
            }
            // With neither host set, no task is queued, but the dialog is still returned.
            if (hostActivity != null) {
                hostActivity.runOnUiThread(SubDevicesLoadedTask(_this, subDevices, canManage, 1))
            }
        }
        return _this
    }

    /**
     * Acts only while canEdit is true; otherwise the tap is silently ignored.
     */
    override fun onItemClick(position: Int) {
        val _this=target as HWS388WRF_V7ModuleListFragment

        if (_this.canEdit) {
            // A null main device or enabled not equal to 1 shows the disabled toast instead.
            if (_this.mainDevice != null && _this.mainDevice?.enabled == 1) {
                // The cap is 9 selected modules: with 8 selected a tap adds the ninth, and the
                // next tap shows MODULE_SIZE_MAX_HINT.
                if (_this.selectedModules.size < 9) {
                    try {
                        // An out-of-range position throws here, before the add, so it is only
                        // logged and the selected list is left unchanged.
                        val module = _this.unselectedModules[position]
                        // The module is not removed from unselectedModules in this method, and
                        // refreshLists runs only after a successful add.
                        _this.selectedModules.add(module)
                        _this.refreshLists()
                    } catch (e: IndexOutOfBoundsException) {
                        e.printStackTrace()
                    }
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.MODULE_SIZE_MAX_HINT))
                }
            } else {
                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            }
        }
    }

    /**
     * Item actions are ignored.
     */
    override fun onAction(position: Int) {}

    /**
     * Attaching a holder triggers no work here.
     */
    override fun onHolderAttached(viewHolder: ExtendedViewHolder) {}
}
