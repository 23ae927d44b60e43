package com.lorrotor.ralnolix.bean

/**
 * Holds a single integer status, which defaults to 0.
 */
data class IotInitStatus(var status: Int = 0)
