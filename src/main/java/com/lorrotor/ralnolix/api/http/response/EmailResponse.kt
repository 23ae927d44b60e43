package com.lorrotor.ralnolix.api.http.response

/**
 * 邮箱响应
 */
data class EmailResponse(
    var email: String
)
