/*
 * Mutable status record for a device, holding a list of QueryDParam entries.
 */
package com.lorrotor.ralnolix.bean

import java.util.ArrayList

class QueryDeviceStatus {
    var iotId: String = ""
    var propVer: String = ""
    var MID: String = ""
    var subDeviceStatus: ArrayList<QueryDParam> = ArrayList()
}
