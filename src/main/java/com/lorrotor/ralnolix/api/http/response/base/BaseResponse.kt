/*
 * Generic response envelope with a status code, message, optional payload and timestamp.
 */
package com.lorrotor.ralnolix.api.http.response.base

class BaseResponse<T> {
    var code: Int = -1
    var msg: String = ""
    var data: T? = null
    var ts: Long? = null
}
