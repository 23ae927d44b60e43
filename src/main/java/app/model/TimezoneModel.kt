package app.model

import app.support.AppUtils
import com.lorrotor.ralnolix.bean.Timezone

/**
 * Time zones from the app's local database (country code → its zones, zone name → zone).
 */
object TimezoneModel {
    @JvmStatic
    fun getRegionList(isoCode: String): List<Timezone> = AppUtils.getRegionList(isoCode).filterIsInstance<Timezone>()

    @JvmStatic
    fun findTimezone(zone: String): Timezone? = AppUtils.findTimezone(zone)
}
