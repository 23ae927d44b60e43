/*
 * Hosts the app's fragments, starting with MainFragment, and routes back presses, network changes
 * and new intents by checking which fragment is on top. On MainFragment or SpMainFragment, back
 * first resets popupShown; otherwise it sends the task to the background instead of finishing. The
 * activity registers with NetWorkMonitorManager in onStart and unregisters in onDestroy; in
 * between, the manager delivers state changes to onNetWorkChange. Business.networkState keeps the
 * name of the last state. A new intent of the home invitation type opens HomeManagementFragment
 * when the top main fragment is on tab 0.
 */
package com.lorrotor.ralnolix.ui.activity

import android.content.Intent
import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragmentActivity
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpMainFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import com.lorrotor.ralnolix.utils.network.NetWorkMonitor
import com.lorrotor.ralnolix.utils.network.NetWorkMonitorManager
import com.lorrotor.ralnolix.utils.network.NetWorkState
import app.gateway.ViewHelpers
import app.text.UiHelpers
import app.util2.Logger2

@DefaultFirstFragment(MainFragment::class)
class MainActivity : BaseFragmentActivity() {


    override fun getContainerId(): Int {
        return 2131296346
    }

    override fun onBackPressed() {
        // Both main fragments get the same two-step back. A press while popupShown is true only
        // sets it to false. The next press moves the whole task to the back, so the activity and
        // its fragments stay alive.
        if (getTopFragment() is MainFragment) {
            val currentFragment = getTopFragment() as MainFragment
            val tag = currentFragment.TAG
            val sb = StringBuilder()
            sb.append("isListShow:")
            sb.append(currentFragment.popupShown)
            Logger2.logError(tag, sb.toString())
            if (currentFragment.popupShown) {
                currentFragment.popupShown = false
            } else {
                Logger2.logError(tag, "moveTaskToBack")
                currentFragment.requireActivity().moveTaskToBack(false)
            }
        } else if (getTopFragment() is SpMainFragment) {
            val currentFragment = getTopFragment() as SpMainFragment
            val tag = currentFragment.TAG
            val sb = StringBuilder()
            sb.append("isListShow:")
            sb.append(currentFragment.popupShown)
            Logger2.logError(tag, sb.toString())
            if (currentFragment.popupShown) {
                currentFragment.popupShown = false
            } else {
                Logger2.logError(tag, "moveTaskToBack")
                currentFragment.requireActivity().moveTaskToBack(false)
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        NetWorkMonitorManager.getInstance().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        NetWorkMonitorManager.getInstance().unregister(this)
    }

    /**
     * The old Business.networkState is read before it is overwritten, so NETWORK_CONNECTED is
     * posted only on a change from "NONE" to another state. A change between two other states, or
     * into "NONE", posts nothing. Storing the new name before the check would stop every post.
     */
    @NetWorkMonitor
    fun onNetWorkChange(netWorkState: NetWorkState) {
        Logger2.logError(this.tag, netWorkState.name)
        if (Business.networkState == "NONE" && netWorkState.name != "NONE") {
            val msg = ViewHelpers.newModeMessage("multi")
            UiHelpers.setActionAndPost(msg, Action.NETWORK_CONNECTED, msg)
        }
        Business.networkState = netWorkState.name
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger2.logError(this.tag, "onNewIntent")
        if (intent.extras != null) {
            val type = intent.extras!!.getString("type")
            // Other tabs and other top fragments ignore the invitation intent.
            // HomeManagementFragment is pushed with null arguments.
            if (type != null && type.isNotEmpty() && type == "android.lorrotor.ralnolix.home_invitation") {
                if (getTopFragment() is MainFragment) {
                    if (getTopFragment() is MainFragment) {
                        val mainFragment = getTopFragment() as MainFragment
                        if (mainFragment.currentTab == 0) {
                            val homeManagementFragment = HomeManagementFragment()
                            homeManagementFragment.arguments = null
                            startFragment(homeManagementFragment)
                        }
                    }
                } else if (getTopFragment() is SpMainFragment && getTopFragment() is SpMainFragment) {
                    val spMainFragment = getTopFragment() as SpMainFragment
                    if (spMainFragment.currentTab == 0) {
                        val homeManagementFragment = HomeManagementFragment()
                        homeManagementFragment.arguments = null
                        startFragment(homeManagementFragment)
                    }
                }
            }
        }
    }
}
