/*
 * Pairs a SoftUpdateInfo with a separate softVer string; both fields stay reassignable.
 */
package com.lorrotor.ralnolix.api.http.response

data class SoftUpdateResponse(
    var info: SoftUpdateInfo,
    var softVer: String
)
