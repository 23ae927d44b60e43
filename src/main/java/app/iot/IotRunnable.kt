package app.iot

import android.app.Activity
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.lorrotor.ralnolix.rn.modules.OperateModule
import com.lorrotor.ralnolix.rn.modules.SmartOperateModule
import com.lorrotor.ralnolix.smartPlus.ui.activity.SmartRnActivity
import com.lorrotor.ralnolix.ui.activity.RnActivity

/**
 * The app's React Native package: the panel's native module, registered under the JS name
 * "OperateModule". Mode 0 serves a device panel (RnActivity), mode 1 the scene panel (SmartRnActivity).
 */
class IotRunnable(private val activity: Activity, private val mode: Int) : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        if (mode == 0) {
            listOf(OperateModule(reactContext, activity as RnActivity))
        } else {
            listOf(SmartOperateModule(reactContext, activity as SmartRnActivity))
        }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
