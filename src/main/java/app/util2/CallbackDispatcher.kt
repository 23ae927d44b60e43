/*
 * Routes activity-result, nested-scroll and pull-to-refresh callbacks to several screens, choosing
 * a branch by the integer kind passed in with the target. For activity results, kind decides how
 * target is cast and how the result is read: either as a map of permission name to granted flag,
 * or as a single Boolean for the camera request. A denial leads either to marking a WIFI_BLE entry
 * in the target's map and re-running its permission and wifi steps, or to a HintDialog whose
 * button action depends on whether the system still allows a rationale. The scroll and refresh
 * callbacks ignore kind and assume a ChooseAllDeviceFragment or HomeFragment target.
 */
package app.util2

import org.greenrobot.eventbus.EventBus

import android.Manifest
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import app.device3.HomePresenter
import app.gateway.ViewHelpers
import app.splash.RnPermissionAction
import app.splash.ScanCodeActionHandler
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.activity.AddDeviceScanCodeActivity
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
/**
 * One instance serves one target, and the caller must pair target and kind correctly, because
 * every branch casts target with an unchecked as and a mismatch throws ClassCastException.
 */
class CallbackDispatcher(
    val target: Any,
    val kind: Int,
) : ActivityResultCallback<Any?>, NestedScrollView.OnScrollChangeListener, OnRefreshListener {
    /**
     * A map holding any false value counts as a denial, so an empty map counts as fully granted;
     * any kind not listed falls to the else branch, which expects an AddMainDeviceWifiFragment.
     */
    override fun onActivityResult(result: Any?) {
        when (kind) {
            15 -> {
                val fragment = target as AddAutoWifiFragment
                val map = result as Map<String, Boolean>
                // For example {A=true, B=false} contains a false value, so the fragment records
                // WIFI_BLE, shows its hint and refreshes wifi info; only when every entry is true
                // does it move on to checking location and wifi.
                if (map.containsValue(false)) {
                    fragment.permissionResults["WIFI_BLE"] = true
                    fragment.showPermissionHint()
                    fragment.updateWifiInfo()
                } else {
                    fragment.checkLocationAndWifi()
                }
            }
            7 -> {
                val activity = target as RnActivity
                val map = result as Map<String, Boolean>
                // The presence of the CAMERA key tells a camera request apart from the album
                // request handled in the else branch.
                if (map.containsKey(Manifest.permission.CAMERA)) {
                    if (map.containsValue(false)) {
                        val denied = map.filterNot { it.value }
                        // shouldShowRequestPermissionRationale returns false once the user has
                        // chosen not to be asked again, so if any denied permission is in that
                        // state the dialog offers settings instead of asking again.
                        if (denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it.key) }) {
                            val dialog = HintDialog.DialogBuilder(
                                activity.hostContext
                            )
                            dialog.setMessage(getText(StringKey.ANDROID_PERM_DENIED_HINT))
                            dialog.setPositiveButton(
                                getText(StringKey.BUTTON_SETTINGS_TEXT),
                                RnPermissionAction(activity, 3))
                            dialog.create(false).show()
                        } else {
                            val dialog = HintDialog.DialogBuilder(
                                activity.hostContext
                            )
                            dialog.setMessage(getText(StringKey.ANDROID_GET_CAMERA_PERM_HINT))
                            dialog.setPositiveButton(
                                getText(StringKey.BUTTON_CONFIRM_TEXT),
                                RnPermissionAction(activity, 4))
                            dialog.create(false).show()
                        }
                    } else {
                        // All requested permissions were granted, so the activity's loading
                        // callback, if one is set, is invoked with true.
                        activity.loadingView?.invoke(true)

                    }
                } else {
                    //相册权限申请
                    if (map.containsValue(false)) {
                        val denied = map.filterNot { it.value }
                        if (denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it.key) }) {
                            val dialog =
                                HintDialog.DialogBuilder(activity.hostContext)
                            dialog.setMessage(getText(StringKey.ANDROID_PERM_DENIED_HINT))
                            dialog.setPositiveButton(
                                getText(StringKey.BUTTON_SETTINGS_TEXT),
                                RnPermissionAction(activity, 5))
                            dialog.create(false).show()
                        } else {
                            val dialog =
                                HintDialog.DialogBuilder(activity.hostContext)
                            dialog.setMessage(getText(StringKey.ANDROID_GET_ALBUM_PERM_HINT))
                            dialog.setPositiveButton(
                                getText(StringKey.BUTTON_CONFIRM_TEXT),
                                RnPermissionAction(activity, 6))
                            dialog.create(false).show()
                        }
                    } else {
                        activity.loadingView?.invoke(true)

                    }
                }
            }
            // Follows the same denial rule as kind 15, but marks the helper's permissionCache and
            // re-requests permissions before refreshing wifi info.
            0 -> {
                val helper = target as WifiPermissionHelper
                val map = result as Map<String, Boolean>
                if (map.containsValue(false)) {
                    // 拒绝
                    helper.permissionCache["WIFI_BLE"] = true
                    helper.requestPermissions()
                    helper.updateWifiInfo()
                } else {
                    // 允许
                    helper.showWifiHint()
                }
            }
            // Here the result is a single Boolean rather than a map.
            6 -> {
                val activity = target as AddDeviceScanCodeActivity
                //原生扫码
                if (result as Boolean) {
                    // Even after a true result, CAMERA is checked again, and 0 is
                    // PERMISSION_GRANTED, before the scanner's camera is started.
                    if (ContextCompat.checkSelfPermission(
                            activity.hostContext,
                            Manifest.permission.CAMERA
                        ) == 0
                    ) {
                        activity.mCameraScan.startCamera()
                    }
                } else {
                    // When no rationale may be shown, the dialog points to settings; otherwise it
                    // explains why scanning needs the camera.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,
                            activity.cameraPermission
                        )
                    ) {
                        val dialog =
                            HintDialog.DialogBuilder(activity.hostContext)
                        dialog.setMessage(getText(StringKey.ANDROID_PERM_DENIED_HINT))
                        dialog.setPositiveButton(
                            getText(StringKey.BUTTON_SETTINGS_TEXT),
                            ScanCodeActionHandler(activity, 10)
                        )
                        dialog.create(false).show()
                    } else {
                        val dialog =
                            HintDialog.DialogBuilder(activity.hostContext)
                        dialog.setMessage(getText(StringKey.ANDROID_GET_CAMERA_BY_SCAN_CODE))
                        dialog.setPositiveButton(
                            getText(StringKey.BUTTON_CONFIRM_TEXT),
                            ScanCodeActionHandler(activity, 11)
                        )
                        dialog.create(false).show()
                    }
                }
            }
            else -> {
                // Shares the same map rule, but writes to stateCache and then calls
                // checkPermissions and updateWifiInfo, in that order.
                val fragment = target as AddMainDeviceWifiFragment
                val map = result as Map<String, Boolean>
                if (map.containsValue(false)) {
                    // 拒绝
                    fragment.stateCache["WIFI_BLE"] = true
                    fragment.checkPermissions()
                    fragment.updateWifiInfo()
                } else {
                    //权限ok
                    fragment.checkLocationState()
                }
            }
        }
    }

    override fun onScrollChange(
        view: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
    ) {
        // Only growth of scrollY counts: going from oldScrollY 100 to scrollY 140 gives 40 and may
        // reset the view, while going from 140 to 100 gives -40 and does nothing.
        val fragment = target as ChooseAllDeviceFragment
        // Scrolling forward while the auto search layout is shown resets the search view
        if (scrollY - oldScrollY > 0) {
            if (fragment.lyAutoSearch.visibility == View.VISIBLE) {
                fragment.resetSearchView()
            }
        }
    }

    /**
     * Posts a HOME_INFO_REFRESH message on the default EventBus for its subscribers, then has the
     * fragment's presenter reload the home.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        val fragment = target as HomeFragment
        val recordMsg = ViewHelpers.newModeMessage("multi").apply {
            action = Action.HOME_INFO_REFRESH
        }
        EventBus.getDefault().post(recordMsg)
        val homePresenter = fragment.presenter as HomePresenter
        // When Business.mHome is null, an empty hid is passed on instead of failing.
        val hid = Business.mHome?.hid ?: ""
        homePresenter.loadHome(-1L, hid)
    }
}
