/*
 * Holds a required Int flag with an optional param and timestamp.
 */
package com.lorrotor.ralnolix.api.http.response

data class RecentDataModel(
    val flag: Int,
    val param: String?,
    val timestamp: Long?,
)
