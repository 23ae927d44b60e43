package com.swmansion.rnscreens

import app.util2.Logger2
import com.aliyun.alink.linksdk.channel.gateway.a.e_2
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.service.BleService
import app.device3.DevicePresenter2 as AddAutoPresenter

/**
 * The app's request handlers that R8 grouped into one class (despite the package, no screens-library
 * class): id picks the handler, a and b are what it captured, invoke gets the request's result or
 * error. Handlers are written here as their callers come into the build; an id without one fails loudly.
 */
class t_2(private val id: Int, private val a: Any?, private val b: Any?, private val c: Any? = null) : Function1<Any?, Unit> {
    /** The three-capture form (no id), used for a sub-device upload from BleService. */
    constructor(a: Any?, b: Any?, c: Any?) : this(-1, a, b, c)

    override fun invoke(p: Any?) {
        when (id) {
            // A failed BLE attribute report still ends the report for that device.
            1 -> (a as AddAutoPresenter).view?.onAttributeReported((b as BleDeviceInfo).did!!)
            // A failed attribute upload is logged; the caller's follow-up still runs.
            28 -> {
                val service = a as BleService
                val th = p as Throwable
                if (th is ApiException) e_2.l(th, Logger2, service.tag) else e_2.r(th, Logger2, service.tag)
                @Suppress("UNCHECKED_CAST")
                (b as () -> Unit).invoke()
            }
            else -> throw UnsupportedOperationException("request handler t_2 #$id is not written yet")
        }
    }
}
