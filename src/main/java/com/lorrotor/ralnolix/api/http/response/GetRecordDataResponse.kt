/*
 * Carries a record reply's integer port and addr, plus an f14 string that may be null.
 */
package com.lorrotor.ralnolix.api.http.response

data class GetRecordDataResponse(
    val port: Int,
    val f14: String?,
    val addr: Int
)
