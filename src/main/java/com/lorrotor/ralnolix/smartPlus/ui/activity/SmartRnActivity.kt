/*
 * Hosts a React Native screen. Before the base class setup runs, onCreate reads an optional id
 * from the "data" extra. After that setup it registers the activity with DialogHolder and posts a
 * loading runnable to the UI thread. Home-update events arrive on the main thread and are
 * forwarded to JavaScript as an "updateHome" device event. The loading dialog is dismissed and
 * dropped when the activity is destroyed.
 */
package com.lorrotor.ralnolix.smartPlus.ui.activity

import android.os.Bundle
import android.util.Log
import app.bridge.BridgeHelper
import app.checks.EventMsgChecks
import app.dialog.InfoDialog
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlags
import app.rnbase.RnActivityDelegate
import app.devices.ClearLoadRunnable as RnLoading
import app.home.DialogHolder
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import app.scene.RnSceneDelegate
import com.lorrotor.ralnolix.base.BaseRnActivity
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.facebook.react.runtime.ReactHostImpl
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SmartRnActivity : BaseRnActivity() {

    var bundleId: Int? = null
    var loadingDialog: InfoDialog? = null

    /**
     * Passes the scene delegate whether the Fabric renderer is enabled.
     */
    override fun createDelegate(): RnActivityDelegate {
        val mDetector = DefaultNewArchitectureEntryPoint.fabricEnabled
        return RnSceneDelegate(this, mDetector, 0)
    }

    var bridgeHelper: BridgeHelper? = null
    val initialState = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        context = this
        // Read before super.onCreate so the id is already set when base setup runs. With no "data"
        // bundle the id stays null, and a bundle without "id" gives -1.
        val bundle = intent.getBundleExtra("data")
        bundle?.let {
            bundleId = it.getInt("id", -1)
        }
        super.onCreate(savedInstanceState)
        Log.e(DialogHolder.TAG, "showLoadScreen")

        // A weak reference lets DialogHolder reach this activity without keeping it alive after
        // destruction.
        DialogHolder.activityRef = WeakReference(this)
        runOnUiThread(RnLoading(this, 2))

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Only messages that pass the "msg"/"multi" check and carry UPDATE_HOME_FRAGMENT are
        // handled; every other message is ignored.
        if (EventMsgChecks.matches(msg, "msg", "multi") && msg.action == Action.UPDATE_HOME_FRAGMENT) {
            val reactDelegate = mDelegate
            // Only the bridgeless host can provide the current React context here
            if (!ReactNativeFeatureFlags.enableBridgelessArchitecture()) {
                throw IllegalStateException("Cannot get ReactInstanceManager without a ReactNativeHost.")
            }
            // With no current React context the chain yields null and no event is emitted.
            val reactContext = (reactDelegate.reactHost as ReactHostImpl?)?.currentReactContext
            reactContext?.emitDeviceEvent("updateHome", "")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the field after dismissing stops a later call from reaching the dialog of the
        // destroyed activity.
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    var pageName = ""
}
