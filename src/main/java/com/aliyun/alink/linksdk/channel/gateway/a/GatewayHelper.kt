package com.aliyun.alink.linksdk.channel.gateway.a

import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.EventMsg

/** The shared helper routines of e_2 under the names their callers use. */
object GatewayHelper {
    @JvmStatic fun createEventMsg(target: String): EventMsg = e_2.d(target)
    @JvmStatic fun findSubDevice(panel: DevicePanel, business: Business, hubMid: String): SubDevice? = e_2.c(panel, business, hubMid)
    @JvmStatic fun updateHomeParamVer(response: ParamVerResponse?, business: Business?): Home? = e_2.b(response, business)
    @JvmStatic fun logThrowable(t: Throwable, logger: Logger2, prefix: String) = e_2.r(t, logger, prefix)
    @JvmStatic fun logApiError(apiException: ApiException, logger: Logger2, tag: String) = e_2.l(apiException, logger, tag)
}
