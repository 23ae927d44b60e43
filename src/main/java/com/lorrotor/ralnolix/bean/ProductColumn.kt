/*
 * Immutable Parcelable record except for hasProduct, which defaults to false and can be changed
 * later.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ProductColumn(val code: Int, val name: String, val param: String, val id: String, val parentId: String, var hasProduct: Boolean =false):
    Parcelable
