/*
 * Holds the begin and end times of a maintenance window with its per-language texts.
 */
package com.lorrotor.ralnolix.api.http.response

import java.util.ArrayList

data class MaintenanceResponse(
    val beginTime: Long,
    val endTime: Long,
    val langs: ArrayList<MaintenanceLang>
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore ts.
     */
    var ts: Long = 0
}
