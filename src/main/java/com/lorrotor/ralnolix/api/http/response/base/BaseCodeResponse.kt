package com.lorrotor.ralnolix.api.http.response.base

/**
 * Envelope of the weather replies: status code, payload and server time; data stays null when the
 * reply has none.
 */
class BaseCodeResponse<T> {
    var code: Int = -1
    var data: T? = null
    var ts: Long? = 0
}
