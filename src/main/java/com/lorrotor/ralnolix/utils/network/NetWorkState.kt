package com.lorrotor.ralnolix.utils.network

/**
 * Network type as the app stores it by name in Business.networkState.
 */
enum class NetWorkState {
    WIFI,
    GPRS,
    ETHERNET,
    NONE
}
