/*
 * Hosts the fragments of a device-adding flow that starts at ChooseAllDeviceFragment. When
 * targetFragmentTag is set, onResume pops back to that fragment. If wifiFragmentTag is also set,
 * it posts a FRAGMENT_ROUTER message to the target naming the Wi-Fi fragment, then clears both
 * tags. dealMsg handles FRAGMENT_ROUTER messages for this activity only while it is the topmost
 * unfinished activity in the app's list, passing data1 to ActionRunnable on the UI thread.
 */
package com.lorrotor.ralnolix.ui.activity

import android.app.Activity
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.base.BaseFragmentActivity
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.rn.modules.ActionRunnable
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment
import app.util2.Logger2
import java.lang.ref.WeakReference

@DefaultFirstFragment(ChooseAllDeviceFragment::class)
class SmartConfigActivity : BaseFragmentActivity() {
    /**
     * True from onResume until onPause.
     */
    var resumed: Boolean = false
    override fun getContainerId(): Int {
        return 2131296346
    }
    var targetFragmentTag: String? = null
    var wifiFragmentTag: String? = null

    companion object {
        /** The value ActionRunnable kind 6 reads before routing; it only marks the companion access. */
        const val DEFAULT_VALUE = 0
    }


    /**
     * 界面继续，打开fragment
     */
    override fun onResume() {
        super.onResume()
        resumed = true
        Logger2.logError(
            tag,
            "onResume  targetFragment:" + targetFragmentTag + ", wifiFragment:"+wifiFragmentTag)
        if (targetFragmentTag != null) {
            // Flag 0 pops the entries above the named fragment and keeps that fragment; an unknown
            // tag pops nothing.
            supportFragmentManager.popBackStackImmediate(targetFragmentTag, 0)
            if (wifiFragmentTag != null) {
                val msg1 = EventMsg()
                msg1.target = targetFragmentTag
                msg1.action = Action.FRAGMENT_ROUTER
                msg1.data1 = wifiFragmentTag
                EventBus.getDefault().post(msg1)
            }
            // Both tags are cleared so that the navigation runs only once.
            targetFragmentTag = null
            wifiFragmentTag = null
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if ((msg.target == tag) && (msg.action === Action.FRAGMENT_ROUTER)) {
            val app = RalnolixApp.instance
            // 取栈顶未结束的Activity
            var minActivity: Activity? = null
            // Walks the list from newest to oldest under app.lock and stops at the first live,
            // unfinished activity.
            synchronized(app.lock) {
                for (i in app.activityRefs.size - 1 downTo 0) {
                    val activity = (app.activityRefs[i] as WeakReference<*>).get() as Activity?
                    if (activity != null && !activity.isFinishing) {
                        minActivity = activity
                        break
                    }
                }
            }
            // Messages that arrive while another activity is on top are dropped rather than
            // deferred.
            if ((minActivity == this) && !isFinishing) {
                // data1 must be a String naming the fragment to route to.
                val s = msg.data1 as String
                runOnUiThread((ActionRunnable(
                    this@SmartConfigActivity,
                    s,
                    msg,
                    6
                )))
            }
        }
    }

}
