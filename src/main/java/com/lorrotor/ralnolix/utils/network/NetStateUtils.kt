package com.lorrotor.ralnolix.utils.network

import android.content.Context
import android.net.ConnectivityManager

object NetStateUtils {

    /**
     * Type of the active network; NONE when there is none or it is not connected.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getAPNType(context: Context): NetWorkState {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        if (info == null || !info.isConnected) {
            return NetWorkState.NONE
        }
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> NetWorkState.WIFI
            ConnectivityManager.TYPE_ETHERNET -> NetWorkState.ETHERNET
            ConnectivityManager.TYPE_MOBILE -> NetWorkState.GPRS
            else -> NetWorkState.NONE
        }
    }
}
