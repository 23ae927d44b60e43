// R8 leftover of library internals (random source, React Native map buffer and screen activity state) moved verbatim out of DeviceResponseHandler (modes nothing in the app constructs); not built (build-excluded.txt).
package app.device

import org.greenrobot.eventbus.EventBus

import android.view.View
import app.dialog.InfoDialog
import errors.ErrorResult
import app.event.EventUtils
import app.gateway.ViewHelpers
import app.mapbuffer.MapBufferEntry
import app.mapbuffer.MapBufferType
import app.random.RandomHolder
import app.support.AppUtils
import app.util2.BleConnectController
import app.util2.RegionConfig
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.AddBleSubDeviceResponse
import com.lorrotor.ralnolix.api.http.response.AddMainDeviceResponse
import com.lorrotor.ralnolix.api.http.response.base.BaseResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.swmansion.rnscreens.f_2
import com.swmansion.rnscreens.r_2
import java.util.Arrays
import kotlin.system.exitProcess
import org.json.JSONObject

/**
 * Each mode is a separate callback. invoke casts the input to the type that mode expects and
 * throws ClassCastException on anything else.
 */
class DeviceResponseHandler(val mode: Int) :
    Function1<Any?, Any?> {

    /**
     * The controller is not kept; this constructor only selects mode 27.
     */
    constructor(controller: BleConnectController) : this(27)

    override fun invoke(input: Any?): Any? {
        var index = 0
        val empty = ""
        when (this.mode) {
            // Result lies in 65536..Int.MAX_VALUE: nextInt gives 0..2147418111, and 2147418111 +
            // 65536 = 2147483647, so the sum never overflows.
            0 -> {
                // Random value that never falls below 0x10000
                return Integer.valueOf(RandomHolder.defaultSource.random().nextInt(2147418112) + 65536)
            }
            13 -> {
                val entry = input as MapBufferEntry
                val types: MapBufferType = entry.type
                val builder = StringBuilder()
                builder.append(entry.key)
                builder.append('=')
                // This branches on the ordinal, so reordering the MapBufferType constants changes
                // the output. An unmatched ordinal throws ErrorResult.
                when (types.ordinal) {
                    0 -> {
                        builder.append(entry.booleanValue())
                    }
                    1 -> {
                        builder.append(entry.intValue())
                    }
                    2 -> {
                        builder.append(entry.doubleValue())
                    }
                    3 -> {
                        // String values are quoted, e.g. name="abc". Other types are written bare.
                        builder.append('\"')
                        builder.append(entry.stringValue())
                        builder.append('\"')
                    }
                    4 -> {
                        builder.append(entry.mapBufferValue().toString())
                    }
                    5 -> {
                        builder.append(entry.longValue())
                    }
                    else -> throw ErrorResult()
                }
                return builder
            }
            20 -> {
                return (input as r_2).n()
            }
            21 -> {
                return java.lang.Boolean.valueOf(
                    (input as r_2).G().activityState ==
                        f_2.INACTIVE
                )
            }
        }
    }
}
