package com.lorrotor.ralnolix.utils.network

import android.app.Application
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import java.lang.reflect.Method

/**
 * Watches the default network and, on each change of its type, calls the @NetWorkMonitor
 * methods of the registered objects with the new NetWorkState, on the main thread.
 */
class NetWorkMonitorManager private constructor() {

    private var application: Application? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private val handler = Handler(Looper.getMainLooper())
    private val observers = LinkedHashMap<Any, List<Method>>()
    private var lastState: NetWorkState? = null

    fun init(application: Application) {
        this.application = application
        lastState = NetStateUtils.getAPNType(application)
        val manager = application.getSystemService(ConnectivityManager::class.java) ?: return
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = onNetworkChanged()

            override fun onLost(network: Network) = onNetworkChanged()

            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) =
                onNetworkChanged()
        }
        manager.registerDefaultNetworkCallback(callback)
        networkCallback = callback
    }

    fun register(observer: Any) {
        val methods = ArrayList<Method>()
        var type: Class<*>? = observer.javaClass
        while (type != null && type != Any::class.java) {
            for (method in type.declaredMethods) {
                if (method.isAnnotationPresent(NetWorkMonitor::class.java)
                    && method.parameterTypes.size == 1
                    && method.parameterTypes[0] == NetWorkState::class.java
                ) {
                    method.isAccessible = true
                    methods.add(method)
                }
            }
            type = type.superclass
        }
        synchronized(observers) {
            observers[observer] = methods
        }
    }

    fun unregister(observer: Any) {
        synchronized(observers) {
            observers.remove(observer)
        }
    }

    fun onDestroy() {
        val app = application ?: return
        networkCallback?.let {
            app.getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(it)
        }
        networkCallback = null
        synchronized(observers) {
            observers.clear()
        }
    }

    private fun onNetworkChanged() {
        val app = application ?: return
        val state = NetStateUtils.getAPNType(app)
        handler.post {
            if (state != lastState) {
                lastState = state
                post(state)
            }
        }
    }

    private fun post(state: NetWorkState) {
        val targets = synchronized(observers) { ArrayList(observers.entries) }
        for ((observer, methods) in targets) {
            for (method in methods) {
                method.invoke(observer, state)
            }
        }
    }

    companion object {
        private val instance = NetWorkMonitorManager()

        @JvmStatic
        fun getInstance(): NetWorkMonitorManager = instance
    }
}
