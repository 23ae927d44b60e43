/*
 * A parcelable country and zone pair whose string fields both default to empty, so it can be built
 * with no arguments.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Timezone(var country: String = "", var zone: String = "") : Parcelable
