/*
 * @Parcelize generates the Parcelable code for this wrapper around a mutable ArrayList of
 * CurrencyBean entries.
 */
package com.lorrotor.ralnolix.api.http.response

import android.os.Parcelable

import com.lorrotor.ralnolix.bean.CurrencyBean

import kotlinx.parcelize.Parcelize

@Parcelize
data class CurrencyResponse(
    val currency: ArrayList<CurrencyBean>
) : Parcelable
