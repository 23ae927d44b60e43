/*
 * Base activity for the app's screens. On attach it rescales display density, and on create it
 * enters the activity in the application's weak-reference list. In onCreate it either relaunches
 * SplashActivity when SharedState's count is 0, or it styles the status bar, registers with
 * EventBus and creates two activity-result launchers. Posted EventMsg objects reach every
 * registered activity, but each branch acts only when the receiving activity is the application's
 * top activity. The companion functions are button callbacks: they navigate through
 * superStartActivity and clear entries from removedHomeIds. mContext is lateinit, so hostContext
 * must not be read until onCreate or the context setter has assigned it.
 */
package com.lorrotor.ralnolix.base

import app.dispatch.PollingThread
import app.dialog.InfoDialog
import app.dispatch6.TaskRunner
import app.dispatch8.ActionDispatcher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.gateway.ViewHelpers
import app.mvp.BluetoothPermissionAction
import app.mvp.HomeRemovedClickListener
import app.mvp.NoticeRunnable
import app.mvp.PermissionResultHandler
import app.text.UiHelpers
import app.util2.LocaleText
import app.util2.LocationPermissionCheck
import app.util2.Logger2
import app.util2.Preference
import app.util2.SharedState
import app.util2.StringKey
import androidx.activity.result.ActivityResultLauncher
import contract.PermissionRequestContract
import androidx.appcompat.app.AppCompatDelegate
import collections.CollectionUtils
import rom.RomVersion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle

import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.activity.RegisterActivity
import com.lorrotor.ralnolix.ui.activity.RetrieveActivity
import com.lorrotor.ralnolix.ui.activity.SplashActivity
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.home.CreateHomeFragment
import com.lorrotor.ralnolix.ui.widget.dialog.BluetoothPermissionDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

import org.greenrobot.eventbus.ThreadMode

import java.lang.ref.WeakReference
import java.util.Locale

open class RalnoLixBaseActivity : QMUIFragmentActivity() {
    val hostContext: Context @JvmName("hostContextValue") get() = mContext
    fun getHostContext(): Context = mContext
    val tag = javaClass.simpleName
    var loadingHandle: InfoDialog? = null
    var pendingRequest: InfoDialog? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: RalnoLixBaseActivity
    /** mContext under the name the React Native screens set it by, before their onCreate. */
    var context: RalnoLixBaseActivity
        get() = mContext
        set(value) { mContext = value }
    /**
     * Both launchers are registered only in onCreate's normal branch and stay null on the
     * splash-restart path.
     */
    var permissionLauncher: ActivityResultLauncher<Any>? = null
    var locationSettingsLauncher: ActivityResultLauncher<Any>? = null
    /** The launchers under the names the Bluetooth dialog's steps use. */
    val requestBlePermissionLaunch: ActivityResultLauncher<Any> get() = permissionLauncher!!
    val requestBleEnableLaunch: ActivityResultLauncher<Any> get() = locationSettingsLauncher!!
    /**
     * The event wrapped inside a BLE permission event, held until the Bluetooth dialog is
     * dismissed and then re-posted.
     */
    var pendingEvent: EventMsg? = null
    /**
     * Built lazily on first need, then reused for every later request while this activity lives.
     */
    private var bluetoothDialog: BluetoothPermissionDialog? = null
    var loadingTask: InfoDialog? = null
    var worker: PollingThread? = null
    /**
     * Ids of homes whose removal dialog was already shown here, so repeated pushes don't stack
     * dialogs; the button callbacks remove entries and onDestroy clears the list.
     */
    private val removedHomeIds = ArrayList<String>()
    private val themeFlagPref = Preference("theme_flag", 0)
    /**
     * Read and written through the Preference delegate under the key "theme_flag", defaulting to
     * 0.
     */
    private var themeFlag: Int by themeFlagPref

    /**
     * Fixed once at construction: API 31+ asks for the three Bluetooth runtime permissions, API
     * 28–30 for coarse and fine location, older releases for coarse location only.
     */
    val permissions: Array<String> = when {
        Build.VERSION.SDK_INT >= 31 -> arrayOf(
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_ADVERTISE"
        )
        Build.VERSION.SDK_INT >= 28 -> arrayOf(
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
        )
        else -> arrayOf("android.permission.ACCESS_COARSE_LOCATION")
    }

    fun dismissBluetoothDialog() {
        bluetoothDialog?.dismiss()
        // Re-posts the deferred event to its subscribers and then clears it, so each stored event
        // is posted at most once.
        pendingEvent?.let {
            EventBus.getDefault().post(it)
            pendingEvent = null
        }
    }

    fun showBluetoothPermissionDialog(event: EventMsg) {
        val currentActivity = RalnolixApp.instance.getTopActivity()
        // Skips the request unless this activity is the top one and not the splash screen.
        if (currentActivity !is SplashActivity && currentActivity != null && currentActivity == this) {
            // Stored before the dialog is shown, so a newer request replaces an older pending
            // event.
            pendingEvent = event
            if (bluetoothDialog == null) {
                val dialogInstance = BluetoothPermissionDialog.DialogBuilder(hostContext).dialog
                dialogInstance.setCancelable(false)
                // The two BluetoothPermissionAction instances, with selectors 0 and 1, become the
                // dialog's launcherQueue and callbackQueue.
                dialogInstance.launcherQueue = BluetoothPermissionAction(this, 0)
                dialogInstance.callbackQueue = BluetoothPermissionAction(this, 1)
                bluetoothDialog = dialogInstance
            }
            bluetoothDialog?.show()
        }
    }

    /**
     * Final, so every subclass keeps this scaling. Subclasses of BaseRnActivity receive the
     * unmodified context.
     */
    final override fun attachBaseContext(newBase: Context) {
        if (this !is BaseRnActivity) {
            val resources = newBase.resources
            val displayMetrics = resources.displayMetrics
            val config = Configuration(resources.configuration)
            // Example: on a 1080x2340 px screen, scaleFactor is 1080/393 ≈ 2.748, and densityDpi
            // becomes (160 × 2.748).toInt() = 439.
            val scaleFactor = minOf(displayMetrics.widthPixels, displayMetrics.heightPixels) / 393.0f
            config.densityDpi = (160 * scaleFactor).toInt()
            val densityDpi = config.densityDpi
            // Forcing fontScale to 1 makes text ignore the system font-size setting.
            config.fontScale = 1.0f
            val newContext = newBase.createConfigurationContext(config)
            val newResources = newContext.resources
            // Also written onto the new context's DisplayMetrics, so code that reads metrics
            // directly sees the same scale as the configuration.
            newResources.displayMetrics.density = scaleFactor
            newResources.displayMetrics.densityDpi = densityDpi
            newResources.displayMetrics.scaledDensity = scaleFactor
            super.attachBaseContext(newContext)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    /**
     * Delivered on the main thread. Because it is sticky, the last posted EventMsg is also
     * delivered when an activity registers in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun doPublishEvent(event: EventMsg) {
        val currentActivity = RalnolixApp.instance.getTopActivity()
        if (currentActivity is SplashActivity) {
            return
        }
        // Only events whose mode is "multi" are handled; login, register and retrieve screens are
        // skipped.
        if (event.mode != "multi") {
            return
        }
        if (currentActivity is LoginActivity || currentActivity is RegisterActivity || currentActivity is RetrieveActivity) {
            return
        }
        if (event.action === Action.SERVER_MAINTENANCE) {
            // Business.isMaintenanceDialog is shared by every activity, so only one maintenance
            // dialog is started.
            if (currentActivity == this && !Business.isMaintenanceDialog) {
                Business.isMaintenanceDialog = true
                runOnUiThread(TaskRunner(this, 23))
                return
            }
        } else if (event.action == Action.FORCED_OFFLINE) {
            if (currentActivity == this) {
                // data1 must be an Int: 1 selects the banned text, 2 selects the token-expired
                // text, and any other value selects the remote-login text.
                val bannedReason = event.data1 as Int
                val offlineMsg = ViewHelpers.newModeMessage("multi")
                // The APP_LOGOUT message is posted on every forced-offline event, even when the
                // logout dialog is already showing.
                UiHelpers.setActionAndPost(offlineMsg, Action.APP_LOGOUT, offlineMsg)
                if (!Business.isShowLogOutDialog) {
                    Business.isShowLogOutDialog = true
                    val reasonText = when (bannedReason) {
                        1 -> LocaleText.getText(StringKey.BANNED_FORCED_OFFLINE)
                        2 -> LocaleText.getText(StringKey.TOKEN_EXPIRE_FORCED_OFFLINE)
                        else -> LocaleText.getText(StringKey.LOGGED_REMOTELY_FORCED_OFFLINE)
                    }
                    runOnUiThread(ActionDispatcher(5, this, reasonText))
                }
                return
            }
        } else if (event.action == Action.HOME_DELETE_PUSH) {
            if (currentActivity != null && currentActivity == this) {
                val homeId = event.data1 as String
                val homeName = event.data2 as String
                // The home is deleted from Business before the duplicate check, so a repeated push
                // still deletes it again.
                Business.deleteHome(homeId)
                synchronized(removedHomeIds) {
                    for (item in removedHomeIds) {
                        if (item == homeId) {
                            // Returning here leaves doPublishEvent entirely, so no second dialog
                            // appears for an id already in the list.
                            return
                        }
                    }
                    // Read through a Preference keyed by SHARE_TARGET and UID; an empty value
                    // selects the dialog branch whose listener gets selector 1.
                    val currentHomeId: String by Preference("${Business.SHARE_TARGET}-current_home_${Business.UID}", "")
                    if (currentHomeId != "") {
                        // Posted when the removed home is the loaded one or no home is loaded; the
                        // message targets "HomeFragment".
                        if (homeId == Business.mHome?.hid || Business.mHome == null) {
                            val refreshMsg = EventMsg()
                            refreshMsg.action = Action.CLOSE_SERVER
                            refreshMsg.target = "HomeFragment"
                            EventBus.getDefault().post(refreshMsg)
                        }
                        val builder = HintDialog.DialogBuilder(hostContext)
                        val message = String.format(LocaleText.getText(StringKey.REMOVED_FROM_HOME), homeName)
                        builder.setMessage(message)
                        builder.dialog.setCancelable(false)
                        builder.setConfirmButton(
                            LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            HomeRemovedClickListener(homeId, this, 0)
                        )
                        builder.create(false).show()
                    } else {
                        val builder = HintDialog.DialogBuilder(hostContext)
                        val message = String.format(LocaleText.getText(StringKey.REMOVED_FROM_HOME), homeName)
                        builder.setMessage(message)
                        builder.dialog.setCancelable(false)
                        builder.setConfirmButton(
                            LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            HomeRemovedClickListener(homeId, this, 1)
                        )
                        builder.create(false).show()
                    }
                    // Added only after the dialog is shown, while the lock is still held.
                    removedHomeIds.add(homeId)
                }
                return
            }
        } else if (event.action == Action.DEVICE_ALARM) {
            if (currentActivity == this) {
                val homeId = event.data1 as String
                val productId = event.data2 as Int
                val notificationType = event.data3 as String
                val home = Business.getHome(homeId)
                // A null device name becomes "", and no notice is shown unless the home is known
                // and the name is non-empty.
                var deviceName = event.data8 as String?
                if (deviceName == null) {
                    deviceName = ""
                }
                if (home != null && deviceName.isNotEmpty()) {
                    runOnUiThread(NoticeRunnable(this, notificationType, deviceName, 0))
                }
                return
            }
        } else if (event.action !== Action.GENERAL_NOTICE && event.action !== Action.DEVICE_NOTICE) {
            // Both BLE actions open the same dialog with the wrapped event in data1;
            // showBluetoothPermissionDialog does its own top-activity check.
            if (event.action === Action.BLE_RECEIVER_NO_PERMISSION) {
                showBluetoothPermissionDialog(event.data1 as EventMsg)
                return
            } else if (event.action === Action.BLE_RECEIVER_NO_OPEN) {
                showBluetoothPermissionDialog(event.data1 as EventMsg)
                return
            }
        } else if (currentActivity == this) {
            // Safe casts let GENERAL_NOTICE or DEVICE_NOTICE events with missing or non-String
            // fields pass without a notice.
            val title = event.data1 as? String
            val message = event.data2 as? String
            if (message != null && message.isNotEmpty() && title != null && title.isNotEmpty()) {
                runOnUiThread(NoticeRunnable(this, title, message, 1))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= 29) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        themeFlag = 0
        // The theme is set before super.onCreate so it applies to the views inflated later.
        when (themeFlag) {
            1 -> setTheme(2131952866)
            2 -> setTheme(2131952867)
            3 -> setTheme(2131952868)
            4 -> setTheme(2131952869)
            5 -> setTheme(2131952870)
            else -> setTheme(2131952865)
        }
        super.onCreate(savedInstanceState)
        Logger2.logError(tag, "$this  onCreate")
        val app = application as RalnolixApp
        // app.lock guards activityRefs, which onDestroy and exitToLogin also walk.
        synchronized(app.lock) {
            app.activityRefs.add(WeakReference(this))
        }
        mContext = this
        val helper = SharedState.helper
        // When the count is 0 and neither this nor the top activity is the splash screen, a
        // cleared new task is started at SplashActivity with no transition. This path skips
        // EventBus registration and launcher creation.
        if (helper.instance.count == 0 && this !is SplashActivity) {
            if (RalnolixApp.instance.getTopActivity()?.javaClass?.simpleName != "SplashActivity") {
                val app2 = RalnolixApp.instance
                val logTag = app2.logTag
                if (helper.instance.count == 0) {
                    Logger2.logError(logTag, "appStatus = APP_FORCE_KILLED, start SplashActivity")
                } else {
                    Logger2.logError(logTag, "appStatus = APP_NORMAL")
                }
                Logger2.logError(logTag, "restartSplash")
                val i = Intent(app2.applicationContext, SplashActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                app2.startActivity(i)
                overridePendingTransition(0, 0)
            }
        } else {
            // A launcher MAIN intent reaching a non-root activity means the task already exists;
            // the activity finishes through super.finish and returns before any registration.
            if (!isTaskRoot) {
                val action = intent.action
                if (intent.hasCategory("android.intent.category.LAUNCHER") && action != null && action == "android.intent.action.MAIN") {
                    super.finish()
                    return
                }
            }
            val model = android.os.Build.MODEL
            if (model == null || !model.lowercase(Locale.getDefault()).contains("zte c2016")) {
                // CollectionUtils.statusBarMode caches the first successful style: 0 means not yet
                // probed, and 1, 2 and 3 mean light, dark or default. Later activities therefore
                // apply the recorded style without probing again.
                when (CollectionUtils.statusBarMode) {
                    0 -> {
                        val version = RomVersion.version
                        val isV9 = "v9" == version
                        // The light style is tried only on ROM versions v5 to v8; if it fails, the
                        // dark style is tried, then the default.
                        if ((version == "v5" || version == "v6" || version == "v7" || version == "v8") &&
                            CollectionUtils.setLightStatusBar(window)
                        ) {
                            CollectionUtils.statusBarMode = 1
                        } else if (CollectionUtils.setDarkStatusBar(window)) {
                            CollectionUtils.statusBarMode = 2
                        } else {
                            CollectionUtils.setDefaultStatusBar(window)
                            CollectionUtils.statusBarMode = 3
                        }
                    }
                    1 -> CollectionUtils.setLightStatusBar(getWindow())
                    2 -> CollectionUtils.setDarkStatusBar(getWindow())
                    3 -> CollectionUtils.setDefaultStatusBar(getWindow())
                }
            }
            EventBus.getDefault().register(this)
            // Activity-result launchers must be registered during creation, before the activity
            // reaches STARTED; registering later throws.
            locationSettingsLauncher = registerForActivityResult(
                PermissionRequestContract(3),
                PermissionResultHandler(this, 0)
            )
            permissionLauncher = registerForActivityResult(
                PermissionRequestContract(1),
                PermissionResultHandler(this, 1)
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.logError(tag, "$this  onDestroy")
        // Clearing the list means dialogs already handled here are not remembered by the next
        // instance.
        removedHomeIds.clear()
        EventBus.getDefault().unregister(this)
        val app = application as RalnolixApp
        synchronized(app.lock) {
            if (app.activityRefs.size == 0) {
                Logger2.logError(app.logTag, "移除activityList.size == 0,被return")
            } else {
                val toRemove: MutableList<WeakReference<Activity>> = ArrayList<WeakReference<Activity>>()
                for (ref in app.activityRefs) {
                    val activity = ref.get()
                    // References cleared by the garbage collector are dropped together with this
                    // activity's own entry.
                    if (activity == null || this == activity) {
                        toRemove.add(ref)
                    }
                }
                for (ref in toRemove) {
                    app.activityRefs.remove(ref)
                    Logger2.logError(app.logTag, "删除（$this），还剩(" + (app.activityRefs.size) + ")个Activity")
                }
                // When a MainActivity is destroyed while app.counter is 0 and no activity
                // references remain, the process is ended with exitProcess(0).
                if (this is MainActivity && app.counter == 0 && app.activityRefs.isEmpty()) {
                    Logger2.logError(app.logTag, "APP退到后台并且MainActivity被回收，关闭应用进程")
                    kotlin.system.exitProcess(0)
                }
            }
        }
        if (worker != null) {
            // The polling thread is interrupted and then dropped, so a stale thread cannot outlive
            // this activity through this field.
            worker!!.interrupt()
        }
        worker = null
    }

    override fun onResume() {
        super.onResume()
        if (bluetoothDialog != null && bluetoothDialog!!.isShowing) {
            // The dialog is re-shown with the pending event when loadingTask is null, or when
            // location permission is still missing below API 31.
            if (loadingTask == null || (Build.VERSION.SDK_INT < 31 && !LocationPermissionCheck.isGranted(this))) {
                pendingEvent?.let {
                    showBluetoothPermissionDialog(it)
                }
            }
        }
    }

    final override fun onStop() {
        super.onStop()
        Logger2.logError(tag, "$this  onStop")
    }

    /**
     * Calls Activity.startActivity directly, bypassing any subclass override; the companion
     * callbacks start activities only through this.
     */
    private fun superStartActivity(intent: Intent) {
        super.startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun backToMainFragment(homeId: String, activity: RalnoLixBaseActivity, unused: InfoDialog) {
            // Navigation happens only if the removed home is the loaded one or none is loaded;
            // otherwise only the id is forgotten.
            if (homeId == Business.mHome?.hid || Business.mHome == null) {
                RalnolixApp.instance.finishAllActivities()
                val intent = QMUIFragmentActivity.intentOf(activity.hostContext, MainActivity::class.java, MainFragment::class.java, null)
                // Every activity is finished first, then MainActivity opens on MainFragment
                // without a transition animation.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.superStartActivity(intent)
                activity.overridePendingTransition(0, 0)
            }
            // Always removed, so a later removal push for the same home shows its dialog again.
            activity.removedHomeIds.remove(homeId)
        }

        @JvmStatic
        fun backToCreateHome(homeId: String, activity: RalnoLixBaseActivity, unused: InfoDialog) {
            if (homeId == Business.mHome?.hid || Business.mHome == null) {
                RalnolixApp.instance.finishAllActivities()
                // Same flow as backToMainFragment but opens CreateHomeFragment, and the transition
                // animation is not overridden.
                val intent = QMUIFragmentActivity.intentOf(activity.hostContext, MainActivity::class.java, CreateHomeFragment::class.java, null)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.superStartActivity(intent)
            }
            activity.removedHomeIds.remove(homeId)
        }

        @JvmStatic
        fun openLocationSettings(activity: RalnoLixBaseActivity, unused: InfoDialog) {
            // Opens the system location settings screen in a new task.
            val intent = Intent("android.settings.LOCATION_SOURCE_SETTINGS")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.superStartActivity(intent)
        }

        @JvmStatic
        fun exitToLogin(activity: RalnoLixBaseActivity, unused: InfoDialog) {
            // Login is started before the other activities finish, so the task is never left with
            // no activity.
            val i = Intent(activity.hostContext, LoginActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.superStartActivity(i)
            val app = RalnolixApp.instance
            synchronized(app.lock) {
                for (ref in app.activityRefs) {
                    val openActivity = ref.get()
                    // Every other live activity that is not already finishing and is not a
                    // LoginActivity is finished under app.lock.
                    if (openActivity != null && !openActivity.isFinishing && openActivity.componentName.className != LoginActivity::class.java.getName()) {
                        openActivity.finish()
                    }
                }
            }
            // Business.exit(false) runs after the activities are closed.
            Business.exit(false)
        }
    }
}
