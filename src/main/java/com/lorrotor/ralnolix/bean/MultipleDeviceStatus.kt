/*
 * Holds a device's mid, iotId, property version and QueryDParam status list.
 */
package com.lorrotor.ralnolix.bean

import java.util.ArrayList

class MultipleDeviceStatus {
    var mid: String = ""
    var iotId: String = ""
    var propVer: String = ""
    var status: ArrayList<QueryDParam> = ArrayList()
}
