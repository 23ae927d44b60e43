/*
 * Carries an API failure code, the text shown to the user and optional response data in resData.
 * The constructor logs the code and then picks the display text by the code's range.
 */
package com.lorrotor.ralnolix.api.http.exception

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper

import app.util2.LocaleText
import app.util2.Logger2

class ApiException : Exception {
    var resData: Any? = null
    val code: Int
    var displayMessage: String

    /**
     * Code 0 gives empty text, and 1 to 1000 keep the caller's text. Any other code takes its
     * localized text instead, so TOKEN_EXPIRE (1002) ignores the argument and shows
     * LocaleText.getErrorCodeText(1002).
     */
    constructor(code: Int, displayMessage: String) : super() {
        this.code = code
        this.displayMessage = displayMessage
        GatewayHelper.logErrorWithNumber("code:", code, Logger2, "apiException")
        if (code == 0) {
            this.displayMessage = ""
        } else if (code in 1..1000) {
            this.displayMessage = displayMessage
        } else {
            this.displayMessage = LocaleText.getErrorCodeText(code)
        }
    }

    companion object {
        const val OK=0
        const val NO_TEXT_DATA = 1//无文本数据
        const val SERVER_MAINTENANCE=1000

        const val TOKEN_INVALID=1001//token已失效
        const val TOKEN_EXPIRE=1002//登录已过期
        const val REFRESH_TOKEN_INVALID=1006//refreshToken已失效

        const val TOKEN_REMOTE_LOGIN = 1004//您的账号在异地登录
        const val TOKEN_BLOCK=1005//您的账号已被禁止

        const val HOME_INFO_NO_FOUND=2010//家庭id不存在
        const val TRANSFER_HOME_NO_PERMISSION = 2018//家庭转移-没有权限转移
        const val TRANSFER_HOME_NO_MEMBER=2019//家庭转移-家庭没有成员

        const val DEVICE_INFO_CHANGED = 4001

    }
}
