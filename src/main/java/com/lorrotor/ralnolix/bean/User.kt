/*
 * Parcelable user record carrying profile, contact, notification and device fields, from which
 * guest status and notification switches are derived.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class User(
    var uid: String,
    var nickname: String?,
    var photo: String?,
    var areaCode: String?,
    var phone: String?,
    var email: String?,
    var tmpEmail: String?,
    var lang: String?,
    var isocode: String?,
    var notice: Int = 0,
    var config: String?,
    var agreementVer: String,
    var iotId: String,
    var productKey: String,
    var deviceName: String,
    var deviceSecret: String,
    var log : Int? = 0
) : Parcelable {

    fun isGuest() = phone.isNullOrEmpty() && email.isNullOrEmpty()
    fun isMobileNotificationEnable() = (notice and 1) == 1
    /**
     * Bit 0 of notice drives mobile and bit 1 drives email, so notice 2 enables only email.
     */
    fun isEmailNotificationEnable() = (notice shr 1 and 1) == 1
}
