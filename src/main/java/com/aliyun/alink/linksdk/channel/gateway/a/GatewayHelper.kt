package com.aliyun.alink.linksdk.channel.gateway.a

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import app.net.GatewayCallback

import com.aliyun.alink.linksdk.cmp.core.base.CmpError
import com.aliyun.alink.linksdk.tools.ALog
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.EventMsg
import com.vivo.push.util.p_2

import app.util2.Logger2

import app.debug.DebugLog

import java.util.Locale

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

// Shared helper routines used across the app.
abstract class GatewayHelper : GatewayCallback {
    companion object {
        // Builds a CmpError with the given code and message.
        @JvmStatic
        fun createCmpError(integer: Int, str: String?): CmpError {
            val cmpError = CmpError()
            cmpError.setCode(integer)
            cmpError.setMsg(str)
            return cmpError
        }

        // Stores the home version from the response and returns the current home.
        @JvmStatic
        fun updateHomeParamVer(response: ParamVerResponse?, business: Business?): Home? {
            // Both arguments must be non-null or this throws NullPointerException. The version is
            // stored before mHome is read.
            business!!.updateCurrentHomeParamVer(response!!.homeVersion)
            return business.mHome
        }

        // Looks up the sub device at the panel's address.
        @JvmStatic
        fun findSubDevice(panel: DevicePanel, business: Business, hubMid: String): SubDevice? {
            val addr = panel.panelId.addr
            return business.getSubDevice(hubMid, addr)
        }

        // Creates an event message for the given target.
        @JvmStatic
        fun createEventMsg(deviceName: String?): EventMsg {
            val eventMsg = EventMsg()
            eventMsg.target = deviceName
            return eventMsg
        }

        // Returns the configuration step at the given index.
        @JvmStatic
        fun configStepAt(bean: AddDeviceConfigBean, expression: String, index: Int): Any {
            // An index outside steps throws instead of returning null.
            return bean.steps[index]
        }

        @JvmStatic
        fun numberedName(number: Long, prefix: String, suffix: String): String {
            // numberedName(5, "id", "x") gives "id5x".
            return "$prefix$number$suffix"
        }

        // Returns the id of the current home.
        @JvmStatic
        fun currentHomeId(business: Business): String {
            // Throws NullPointerException when there is no current home.
            return business.mHome!!.hid
        }

        // Lower-cases the text with the given locale.
        @JvmStatic
        fun lowercaseText(locale: Locale, expression: String, target: String, local: Locale, resultExpression: String): String {
            // Only target and local decide the result. The locale matters: lowercasing "I" with a
            // Turkish locale gives a dotless ı.
            return target.lowercase(local)
        }

        @JvmStatic
        fun emptyBuilder(value: String, expression: String): StringBuilder {
            // The result is always an empty builder.
            return StringBuilder()
        }

        @JvmStatic
        fun builderOf(prefix: String, first: String, second: String): StringBuilder {
            return StringBuilder(prefix).append(first).append(second)
        }

        // Builds a request body from the JSON object.
        @JvmStatic
        fun jsonRequestBody(json: JSONObject, jsonKey: String, companion: RequestBody.Companion, mediaType: MediaType?): RequestBody {
            val jsonStr = json.toString()
            // A null mediaType is allowed. OkHttp then encodes the JSON as UTF-8.
            return companion.create(mediaType, jsonStr)
        }

        @JvmStatic
        fun logApiError(apiException: ApiException, logger: Logger2, tag: String?) {
            val displayMessage = apiException.displayMessage
            logger.logError(tag ?: "", displayMessage)
        }

        // Puts the step number and the configuration into the bundle.
        @JvmStatic
        fun putStepAndConfig(step: AddDeviceStep, bundle: Bundle, attr1: String, attr2: String, deviceConfig: AddDeviceConfigBean) {
            // Whoever reads the bundle must use the same attr1 and attr2 keys.
            bundle.putInt(attr1, step.step)
            bundle.putParcelable(attr2, deviceConfig)
        }

        @JvmStatic
        fun logExceptionMessage(apiException: Exception, builder: StringBuilder, prefix: String) {
            // The builder keeps its earlier content and this text is added after it. A null
            // message is appended as "null".
            val displayMessage = apiException.message
            builder.append(displayMessage)
            val tag = builder.toString()
            p_2.a(prefix, tag)
        }

        @JvmStatic
        fun logErrorWithNumber(message: String, code: Int, logger: Logger2, prefix: String) {
            // ("code ", 404) logs "code 404".
            val tag = "$message$code"
            logger.logError(prefix ?: "", tag)
        }

        @JvmStatic
        fun setPrefixedText(prefix: String, deviceName: String, textView: TextView) {
            textView.text = "$prefix$deviceName"
        }

        @JvmStatic
        fun appendParts(builder: StringBuilder, number: Int, first: String, second: String, third: String) {
            // No separators are added: (sb, 3, "a", "b", "c") appends "3abc".
            builder.append(number)
            builder.append(first)
            builder.append(second)
            builder.append(third)
        }

        @JvmStatic
        fun logThrowable(t: Throwable?, logger: Logger2, prefix: String?) {
            val tag = t.toString()
            logger.logError(prefix ?: "", tag)
        }

        // Logs the joined message and reports whether the text is empty.
        @JvmStatic
        fun logAndIsEmpty(first: String, second: String, target: String, text: String?): Boolean {
            // The log is always written, even when text is null. Null and "" both return true.
            val message = "$first$second"
            ALog.d(target, message)
            return TextUtils.isEmpty(text)
        }

        // Appends the parts and fails with the resulting message.
        @JvmStatic
        fun failWithParts(builder: StringBuilder, number: Int, first: String, second: String, third: String) {
            builder.append(number)
            builder.append(first)
            builder.append(second)
            builder.append(third)
            // Never returns normally. If throwError returns, the NullPointerException below still
            // ends the call.
            DebugLog.throwError(builder.toString())
            throw NullPointerException()
        }

        // Maps a text-path mid-line name to its constant (1 = sharp, 2 = smooth).
        @JvmStatic
        @Throws(IllegalArgumentException::class)
        fun u(name: String?): Int {
            // A null name throws NullPointerException, not IllegalArgumentException. Matching is
            // case-sensitive, so "Smooth" falls to the else branch.
            when (name ?: throw NullPointerException("Name is null")) {
                "smooth" -> {
                    return 2
                }
                "sharp" -> {
                    return 1
                }
                else -> {
                    throw IllegalArgumentException("No enum constant com.horcrux.svg.TextProperties.TextPathMidLine.$name")
                }
            }
        }
    }
}
