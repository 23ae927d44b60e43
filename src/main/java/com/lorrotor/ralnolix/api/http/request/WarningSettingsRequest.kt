/*
 * Groups sid, mid, param and WarningTextBean alerts into one request value.
 */
package com.lorrotor.ralnolix.api.http.request

import com.lorrotor.ralnolix.bean.WarningTextBean

data class WarningSettingsRequest(
    val sid: String,
    val mid: String,
    val param: String,
    val alerts: ArrayList<WarningTextBean>
)
