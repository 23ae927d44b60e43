/*
 * Application subclass that runs app-wide start-up in onCreate and keeps helpers for finding and
 * finishing the activities held in activityRefs. onCreate first stores itself in the companion
 * fields and installs itself as the default uncaught-exception handler, so any later start-up
 * failure goes through uncaughtException. It then sets up, in order, the shared preferences, the
 * network monitor, the notification channel, push, the swipe-back manager, the UI config read from
 * assets, Business, the lifecycle callbacks, and finally the native library loader and React
 * Native. The activity helpers walk weak references under lock and skip entries whose activity has
 * already been collected.
 */
package com.lorrotor.ralnolix

import core.ContextProvider

import task.ActionRunnable

import callbacks.ChannelFactory
import callbacks.AppLifecycleCallbacks

import app.context.AppContextHolder



import app.graphics.ChannelConfigurer

import errors.ExceptionFormatter

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Process

import androidx.fragment.app.FragmentActivity
import androidx.multidex.MultiDexApplication

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.UiConfigBean
import com.lorrotor.ralnolix.ui.activity.AddDeviceScanCodeActivity
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.utils.network.NetWorkMonitorManager
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager

import app.util2.Logger2
import app.util2.Preference
import app.util2.UiConfigHolder


import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.Locale
import java.util.Stack

import kotlin.system.exitProcess

class RalnolixApp : MultiDexApplication(), Thread.UncaughtExceptionHandler, ContextProvider {
    companion object {
        @JvmField
        val sharedHelper: AppContextHolder = AppContextHolder(0)
        /**
         * Set only in onCreate; as lateinit properties, reading this or mContext before onCreate
         * runs throws UninitializedPropertyAccessException.
         */
        lateinit var instance: RalnolixApp
        lateinit var mContext: RalnolixApp

        @JvmStatic
        fun getContext(): RalnolixApp = mContext
    }
    /**
     * Weak references, so a tracked activity can still be garbage-collected; every reader calls
     * get() and must handle null.
     */
    @JvmField
    val activityRefs: ArrayList<WeakReference<Activity>> = ArrayList()
    /**
     * Monitor that the finish methods, getTopActivity and containsActivity hold while they walk
     * activityRefs.
     */
    @JvmField
    val lock : Any = Any()
    @JvmField
    val logTag : String = "RalnolixApp"
    @JvmField
    var counter : Int = 0
    @JvmField
    val lifecycleCallbacks: AppLifecycleCallbacks = AppLifecycleCallbacks(this)

    /**
     * Finishes every live activity that is not already finishing, except those whose component
     * class name equals MainActivity's fully qualified name.
     */
    fun finishActivitiesExceptMain() {
        synchronized(lock) {
            for ( weakref in activityRefs) {
                val activity = (weakref as WeakReference<*>).get() as Activity?
                if (activity != null && !activity.isFinishing) {
                    val clsName = activity.componentName.className
                    if (clsName != MainActivity::class.java.name) {
                        activity.finish()
                    }
                }
            }
        }
    }

    /**
     * Matches by simple class name, so two classes with the same simple name in different packages
     * both match, and the passed activity matches itself if it is tracked.
     */
    fun findActivitiesOfSameClass(activity: FragmentActivity): ArrayList<WeakReference<Activity>> {
        val li = ArrayList<WeakReference<Activity>>()
        for (weakref in activityRefs) {
            val other = (weakref as WeakReference<*>).get() as Activity?
            if (other != null && other.javaClass.simpleName == activity.javaClass.simpleName) {
                @Suppress("UNCHECKED_CAST")
                li.add(weakref as WeakReference<Activity>)
            }
        }
        // The result is a new ArrayList copied from li.
        val precondition = ArrayList<WeakReference<Activity>>()
        li.toCollection(precondition)
        return precondition
    }

    /**
     * Finishes only live, non-finishing SmartConfigActivity and AddDeviceScanCodeActivity
     * instances, and logs each one before finishing it.
     */
    fun finishAddDeviceActivities() {
        synchronized(lock) {
            for (cls in activityRefs) {
                val activity = (cls as WeakReference<*>).get() as Activity?
                if (activity != null && !activity.isFinishing) {
                    val clsName = activity.componentName.className
                    if (clsName == SmartConfigActivity::class.java.name || clsName == AddDeviceScanCodeActivity::class.java.name) {
                        val text = "finishAddDeviceActivities  $activity"
                        Logger2.logError(logTag, text)
                        activity.finish()
                    }
                }
            }
        }
    }

    /**
     * Unlike the other finish methods, this does not skip activities that are already finishing.
     * Entries are not removed here, so the size logged afterwards counts collected references too.
     */
    fun finishAllActivities() {
        synchronized(lock) {
            for (cls in activityRefs) {
                val activity = (cls as WeakReference<*>).get() as Activity?
                if (activity != null) {
                    activity.finish()
                    val text = "${activity.localClassName} $activity  finish"
                    Logger2.logError(logTag, text)
                }
            }

            Logger2.logError(logTag, "finishAllActivities activityList size:" + activityRefs.size)
        }
    }


    /**
     * Returns the referent of the last entry. This is null when the list is empty and also when
     * that activity has been collected, even if earlier entries are still live.
     */
    fun getTopActivity(): Activity? {
        synchronized(lock) {
            if (activityRefs.isEmpty()) {
                return null
            }

            val lastIndex = activityRefs.size - 1
            val cls = activityRefs[lastIndex]
            val activity = (cls as WeakReference<*>).get() as Activity?
            return activity
        }

    }

    /**
     * Builds a list of the entries whose referent equals activity. The loop returns true on its
     * first element, so the result is true exactly when at least one entry matches.
     */
    fun containsActivity(activity: FragmentActivity): Boolean {
        synchronized(lock) {
            for (cls in ArrayList<WeakReference<Activity >>().apply {
                for (weakref in activityRefs) {
                    val other = (weakref as WeakReference<*>).get() as Activity?
                    if (other != null && activity == other) {
                        @Suppress("UNCHECKED_CAST")
                        this.add(weakref as WeakReference<Activity>)
                    }
                }
            }) {
                Logger2.logError(logTag, "包含类（$activity）")
                return true
            }
        }

        Logger2.logError(logTag, "不包含类（$activity）")
        return false
    }

    fun registerPush() {
        val pushService = PushServiceFactory.getCloudPushService()
        pushService.setLogLevel(2)
        pushService.setDebug(false)
        Logger2.logError(logTag, "pushService.register")
        // ActionRunnable receives the push service and is passed as the registration callback.
        val action = ActionRunnable(8, this, pushService, false)
        pushService.register(getApplicationContext(), action)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        mContext = this
        // Installed before the rest of start-up, so an exception thrown later in onCreate is
        // logged and the process is killed by uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this)
        val appContext = getApplicationContext()
        app.support.AppUtils.appContext = appContext
        // Stored in Preference.preferences, so any read through Preference before this line runs
        // would find it unset.
        val preferencesName = appContext.packageName + "_preferences"
        val sharedPref = appContext.getSharedPreferences(preferencesName, MODE_PRIVATE)
        Preference.preferences = sharedPref
        NetWorkMonitorManager.getInstance().init(this)

        Logger2.logError(logTag, "注册NotificationChannel")
        // Notification channels exist only from API 26 onward, so older devices skip this block.
        if (Build.VERSION.SDK_INT >= 26) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // With "smartPlus" lowercased, the channel id becomes "smartplus channel".
            val lowerName = "smartPlus".lowercase(Locale.ROOT)
            val channelId = "$lowerName channel"

            val channel = ChannelFactory.create(channelId)

            ChannelConfigurer.enableLights(channel)
            ChannelConfigurer.enableVibration(channel)
            ChannelConfigurer.setLockscreenVisibility(channel)
            ChannelConfigurer.applyDefaults(channel)
            // Android reads this array as alternating off and on durations in milliseconds,
            // beginning with a 100 ms wait.
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

            notificationManager.createNotificationChannel(channel)
        }

        // 初始化阿里通道
        PushServiceFactory.init(getApplicationContext())
        // The manager is created and registered only while QMUISwipeBackActivityManager.instance is unset, so it is never
        // registered twice.
        if (QMUISwipeBackActivityManager.instance == null) {
            val manager = QMUISwipeBackActivityManager()
            manager.activities = Stack()
            QMUISwipeBackActivityManager.instance = manager
            registerActivityLifecycleCallbacks(manager)
        }
        try {
            // The whole asset is read into a buffer sized by available(), then decoded as UTF-8.
            // The raw JSON and the Gson-parsed bean are both stored in UiConfigHolder.
            val `is` = AppContextHolder.getContext().getResources().getAssets().open("UIConfig.json")
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            val charset = Charset.forName("UTF-8")
            UiConfigHolder.uiConfigJson = String(buffer, charset)
            val type = object : TypeToken<UiConfigBean>() {}.getType()
            val gson = Gson()
            UiConfigHolder.uiConfigBean = gson.fromJson<UiConfigBean>(UiConfigHolder.uiConfigJson, type)
        } catch (e: java.lang.Exception) {
            Logger2.logError(UiConfigHolder.tag, ExceptionFormatter.format(e))
        }

        Business.init(mContext)
        Business.lorrotorMigratePopUp = false

        // Registered after the swipe-back manager, so for each activity event it is called after
        // that manager.
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
        try {
            val mapping = OpenSourceMergedSoMapping
            SoLoader.init(this, mapping)
            // The React Native new-architecture set-up: release-level feature flags, then the
            // fabric/turbo-module/bridgeless switches.
            DefaultNewArchitectureEntryPoint.load()

        } catch (e: IOException) {
            // Wrapping the IOException makes start-up fail, and the failure reaches the handler
            // installed at the top of onCreate.
            val v = RuntimeException(e)
            throw v
        }
    }

    public override fun registerReceiver(
        receiver: BroadcastReceiver?,
        filter: IntentFilter?
    ): Intent? {
        // A different overload is used only when the device runs API 34 or higher and the app also
        // targets 34 or higher. In every other case the call goes to the default two-argument
        // overload.
        if (Build.VERSION.SDK_INT >= 34 && this.applicationInfo.targetSdkVersion >= 34) {
            return this.registerReceiver(receiver, filter, 2)
        }
        return super.registerReceiver(receiver, filter)
    }

    override fun onTerminate() {
        super.onTerminate()
        // Mirrors the registration in onCreate. Android does not call onTerminate on production
        // devices, so this cleanup is not guaranteed to run.
        this.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        NetWorkMonitorManager.getInstance().onDestroy()
    }

    /**
     * Logs the formatted stack trace, finishes all tracked activities, then kills its own process.
     * Because of that, exitProcess(0) is only a fallback.
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        Logger2.logError(logTag, "###### 应用异常关闭 uncaughtException ##########")
        val format: String = ExceptionFormatter.format(e)
        Logger2.logError(logTag, format)
        finishAllActivities()
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }
}
