/*
 * Groups integer fields with a required RecDeviceDpSpec; only endpoint and identity may be null.
 */
package com.lorrotor.ralnolix.api.http.response

data class RecDeviceDpModel(
    val dpCode: Int,
    val dpFlags: Int,
    val dpId: Int,
    val dpPort: Int,
    val dpType: Int,
    val endpoint: Int?,
    val identity: String?,
    val require: Int,
    val specs: RecDeviceDpSpec
)
