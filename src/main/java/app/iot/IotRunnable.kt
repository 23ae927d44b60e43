package app.iot

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.lorrotor.ralnolix.rn.modules.OperateModule
import com.lorrotor.ralnolix.rn.modules.SmartOperateModule
import com.lorrotor.ralnolix.smartPlus.ui.activity.SmartRnActivity
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerSettingsFragment

/**
 * The app's React Native package: the panel's native module, registered under the JS name
 * "OperateModule". Mode 0 serves a device panel (RnActivity), mode 1 the scene panel (SmartRnActivity).
 */
class IotRunnable(private val target: Any, private val mode: Int) : ReactPackage, (View) -> Any? {
    private val activity: Activity get() = target as Activity

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        if (mode == 0) {
            listOf(OperateModule(reactContext, activity as RnActivity))
        } else {
            listOf(SmartOperateModule(reactContext, activity as SmartRnActivity))
        }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()

    /**
     * TiCoreControllerFragment's title buttons: mode 0 goes back, any other mode opens the
     * controller's settings page with its gateway "MID" and sub-device "addr".
     */
    override fun invoke(view: View): Any? {
        val fragment = target as TiCoreControllerFragment
        if (mode == 0) {
            fragment.popBackStack()
        } else {
            val bundle = Bundle()
            bundle.putString("MID", fragment.mainDeviceId)
            bundle.putInt("addr", fragment.addr)
            val settingsFragment = TiCoreControllerSettingsFragment()
            settingsFragment.arguments = bundle
            fragment.startFragment(settingsFragment)
        }
        return Unit
    }
}
