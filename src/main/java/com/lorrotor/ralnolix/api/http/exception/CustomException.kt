/*
 * Maps a Throwable from networking or parsing to an ApiException with a local code and localized
 * text, and tells whether such an exception is a network failure. The type checks run in order, so
 * the first match wins and anything unmatched becomes UNKNOWN.
 */
package com.lorrotor.ralnolix.api.http.exception

import com.google.gson.JsonParseException

import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

import org.json.JSONException

object CustomException {
    fun handleException(e: Throwable): ApiException {
        Logger2.logError("handleException", e.message)
        // 已知错误
        if (e is JsonParseException) {
            return ApiException(PARSE_ERROR, LocaleText.getText(StringKey.DATE_PARSING_ERROR))
        } else if (e is JSONException) {
            return ApiException(PARSE_ERROR, LocaleText.getText(StringKey.DATE_PARSING_ERROR))
        } else if (e is ParseException) {
            return ApiException(PARSE_ERROR, LocaleText.getText(StringKey.DATE_PARSING_ERROR))
        } else if (e is UnknownHostException) {
            return ApiException(NETWORK_ERROR, LocaleText.getText(StringKey.NETWORK_POOR))
        } else if (e is ConnectException) {
            // A refused connection shares code 103 with timeouts but carries the can't-connect
            // text, so isNetworkError counts it as well.
            return ApiException(SOCKET_TIMEOUT, LocaleText.getText(StringKey.CAN_NOT_CONNECT_SERVER))
        } else if (e is SocketTimeoutException) {
            // Timeouts keep code 103 and report the poor-network message.
            return ApiException(SOCKET_TIMEOUT, LocaleText.getText(StringKey.NETWORK_POOR))
        } else {
            return ApiException(UNKNOWN, LocaleText.getText(StringKey.UNKNOWN_ERROR))
        }
    }

    /** A failure of the network itself (no host, refused, timed out), as handleException codes it. */
    @JvmStatic
    fun isNetworkError(e: Throwable): Boolean = e is ApiException && (e.code == NETWORK_ERROR || e.code == SOCKET_TIMEOUT)

    /**
     * Codes 100 to 103 lie inside 1..1000, so ApiException keeps the localized text passed here
     * and does not look it up by code.
     */
    const val UNKNOWN = 100//未知错误
    const val PARSE_ERROR = 101//解析错误
    const val NETWORK_ERROR = 102//网络错误
    const val SOCKET_TIMEOUT = 103//链接超时
}
