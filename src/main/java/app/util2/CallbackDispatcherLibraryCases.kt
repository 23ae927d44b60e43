package app.util2

import org.greenrobot.eventbus.EventBus

import android.Manifest
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import app.device3.HomePresenter
import app.gateway.ViewHelpers
import app.splash.RnPermissionAction
import app.splash.ScanCodeActionHandler
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpHomeFragment
import com.lorrotor.ralnolix.ui.activity.AddDeviceScanCodeActivity
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import com.lorrotor.ralnolix.ui.fragment.device.Plan801CalendarFragment
import com.lorrotor.ralnolix.ui.fragment.device.PlanCalendarFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.firebase.encoders.EncodingException
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream


/**
 * Members of CallbackDispatcher moved out verbatim: library internals (CameraX, Fresco, Material,
 * transport) and app cases nothing constructs (kind 1 for the missing SpHomeFragment, the calendar
 * month listener the calendar fragments now set as lambdas). See build-excluded.txt.
 */
class CallbackDispatcherLibraryCases(
    val target: Any,
    val kind: Int,
) : d.b_2, Ba.e_2, f1.i, Observer<Any?>, z.Z_2,
    M4.g_2, F1.o_2, I1.h, app.async.A_2, u9.m_2 {
    override fun onChanged(value: Any?) {
        (target as q.u_2).i(value)
    }

    override fun c(
        view: NestedScrollView,
        scrollX: Int,
        oldScrollX: Int,
    ) {
        val fragment = target as ChooseAllDeviceFragment
        // (body kept in CallbackDispatcher.onScrollChange)
    }

    override fun s(view: View): Boolean {
        return (target as BottomSheetDragHandleView).g()
    }

    override fun d(event: x.g0_2) {
        (target as G9.b_2).d(event)
    }

    override fun e(year: Int, month: Int) {
        when (kind) {
            20 -> {
                val fragment = target as Plan801CalendarFragment
                // Year and month are stored before refreshing, so the month request reads the same
                // values the calendar shows.
                fragment.currentYear = year
                fragment.currentMonth = month
                fragment.refreshCalendar()
                fragment.requestMonthPlans(fragment.currentYear, fragment.currentMonth)
            }
            else -> {
                val fragment = target as PlanCalendarFragment
                fragment.currentYear = year
                fragment.currentMonth = month
                fragment.refreshCalendar()
                fragment.requestMonthPlans(fragment.currentYear, fragment.currentMonth)
            }
        }
    }

    override fun m(completer: f1.h): Any {
        // The returned string is only a label for the pending operation. The completer is stored
        // or handed to an executor here, not completed.
        when (kind) {
            12 -> {
                val listener = target as q.g_2
                listener.c = completer
                return "RequestCompleteListener[" + listener + "]"
            }
            2 -> {
                val session = target as q.i
                session.c.execute(T.m_2(18, session, completer))
                return "updateSessionConfigAsync"
            }
            else -> {
                val captureNode = target as qa.d_2
                com.facebook.react.uimanager.I_2.B()
                    .execute(x.c_2(15, captureNode, completer))
                // The uptime stamp makes each label distinct per fetch.
                return "$captureNode [fetch@${SystemClock.uptimeMillis()}]"
            }
        }
    }

    override fun b(refreshLayout: ya.d_2) {
        when (kind) {
            1 -> {
                val fragment = target as SpHomeFragment
                // The refresh message goes out before the reload starts.
                val recordMsg = ViewHelpers.newModeMessage("multi").apply {
                    action = Action.HOME_INFO_REFRESH
                }
                EventBus.getDefault().post(recordMsg)
                val homePresenter = fragment.presenter as HomePresenter
                // With no current home, an empty hid is passed rather than null.
                val hid = Business.mHome?.hid ?: ""
                homePresenter.loadHome(-1L, hid)
            }
        }
    }

    override fun apply(key: Any?): Boolean {
        val uri = target as Uri
        return (key as H4.a_2).b(uri)
    }

    override fun a(reader: z.a0_2) {
        when (kind) {
            5 -> {
                val zslControl = (target as q.l0_2)
                try {
                    // A null image ends the callback with nothing queued.
                    val image = reader.b() ?: return
                    zslControl.b.f(image)
                } catch (e: java.lang.IllegalStateException) {
                    c8.a_2.k(
                        "ZslControlImpl",
                        "Failed to acquire latest image IllegalStateException = " + e.message
                    )
                }
            }
            17 -> {
                val imageReader = (target as app.async.X_2)
                // The counter is bumped under the lock on a before the reader is forwarded.
                synchronized(imageReader.a) { imageReader.c = (imageReader.c + 1) }
                imageReader.l(reader)
            }
            else -> {
                val captureNode = target as qa.d_2
                try {
                    // Any image acquired here is unexpected, so it is closed at once to release
                    // its buffer. An IllegalStateException while acquiring is ignored.
                    reader.b()
                        ?.let { image ->
                            Q9.a_2.c()
                            c8.a_2.N(
                                "CaptureNode",
                                "Discarding ImageProxy which was inadvertently acquired: $image"
                            )
                            image.close()
                        }
                } catch (e: java.lang.IllegalStateException) {
                    // ignored
                }
            }
        }
    }

    @Throws(IOException::class)
    fun f(request: com.facebook.react.devsupport.n_2): u7.b_2 {
        val backend = target as u7.c_2
        val url = request.b as URL
        T7.a_2.h(url, "CctTransportBackend", "Making request to: %s")
        val httpURLConnection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30000 ms (30 s). The read timeout comes from the
        // backend.
        httpURLConnection.connectTimeout = 30000
        httpURLConnection.readTimeout = backend.g
        httpURLConnection.doOutput = true
        httpURLConnection.instanceFollowRedirects = false
        httpURLConnection.requestMethod = "POST"
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.3 android/")
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip")
        httpURLConnection.setRequestProperty("Content-Type", "application/json")
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip")
        val str = request.d as String?
        if (str != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", str)
        }
        // ConnectException and UnknownHostException are IOException subtypes, so their catches
        // must stay ahead of the IOException one; otherwise a failed connection would come back as
        // 400 instead of 500.
        try {
            // The gzip stream is closed before responseCode is read, so the compressed trailer is
            // written before the request is sent.
            httpURLConnection.outputStream.use {
                GZIPOutputStream(it).use {
                    backend.a.encode(
                        request.c as v7.j_2,
                        BufferedWriter(OutputStreamWriter(it))
                    )
                }
            }
        } catch (connectException: ConnectException) {
            // 处理 ConnectException
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't open connection, returning with 500", connectException)
            return u7.b_2(500, null as URL?, 0L)
        } catch (unknownHostException: UnknownHostException) {
            // 处理 UnknownHostException
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't open connection, returning with 500", unknownHostException)
            return u7.b_2(500, null as URL?, 0L)
        } catch (encodingException: EncodingException) {
            // 处理 EncodingException
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't encode request, returning with 400", encodingException)
            return u7.b_2(400, null as URL?, 0L)
        } catch (ioException: IOException) {
            // 处理 IOException
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't encode request, returning with 400", ioException)
            return u7.b_2(400, null as URL?, 0L)
        }
        val responseCode = httpURLConnection.responseCode
        Log.i("TransportRuntime.CctTransportBackend", "Status Code: $responseCode")
        Log.i("TransportRuntime.CctTransportBackend", "Content-Type: " + httpURLConnection.getHeaderField("Content-Type"))
        Log.i("TransportRuntime.CctTransportBackend",
            "Content-Encoding: " +
                    httpURLConnection.getHeaderField("Content-Encoding")
        )
        // Redirects are not followed (instanceFollowRedirects is false). For 301, 302 and 307 the
        // Location target is returned to the caller with the code.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val headerField = httpURLConnection.getHeaderField("Location")
            return u7.b_2(responseCode, URL(headerField), 0L)
        }
        // Only a 200 response has its body parsed. Any other code comes back with no redirect URL
        // and 0.
        if (responseCode != 200) {
            return u7.b_2(responseCode, null as URL?, 0L)
        }
        return httpURLConnection.inputStream
            .use { inputStream ->
                val stream = if ("gzip" == httpURLConnection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
                stream.use {
                    u7.b_2(
                        responseCode,
                        null as URL?, v7.n_2.a(BufferedReader(InputStreamReader(it))).a
                    )
                }
            }
    }
}
