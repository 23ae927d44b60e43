package com.lorrotor.ralnolix.utils.network

/**
 * Marks a method taking one NetWorkState: NetWorkMonitorManager calls it on each network change
 * while its object is registered.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class NetWorkMonitor
