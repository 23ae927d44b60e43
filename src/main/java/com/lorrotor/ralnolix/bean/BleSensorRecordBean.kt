/*
 * One sensor reading: upload time, temperature, humidity, each defaulting to 0.
 */
package com.lorrotor.ralnolix.bean

data class BleSensorRecordBean(
    var upLoadTime: Long = 0,
    var temp: Long = 0,
    var hum: Long = 0
)
{
    /**
     * Outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var rId: Int? = null
}
