/*
 * Groups BackgroundBean entries under one type string, and Parcelize generates parceling for both
 * fields, including the list.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.ArrayList

@Parcelize
class BackgroundListBean(
    var type: String = "",
    var list: ArrayList<BackgroundBean> = ArrayList()
) : Parcelable {
    /**
     * Intended values for type, but the default empty type matches neither.
     */
    companion object {
        const val TYPE_VDM_BG = "VDM_BG"
        const val TYPE_SD_BG = "SD_BG"
    }
}
