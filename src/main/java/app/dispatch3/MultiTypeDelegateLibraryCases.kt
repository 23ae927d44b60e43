package app.dispatch3

import app.dialog.DialogListener
import app.dialog.UnitPickerDialog
import app.dispatch8.CodecSession
import app.dispatch8.InputBufferRef
import app.dispatch9.ActionDispatcher
import app.callback.Callback2
import app.ui.ConnectionChooseClickListener
import bus.Subscriber
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.W0_2
import androidx.appcompat.widget.n1_2
import androidx.compose.ui.platform.AndroidComposeView
import androidx.drawerlayout.widget.DrawerLayout
import barcode.ChecksumException
import app.base.ModeCallback
import camera.CaptureSession
import checks.Preconditions
import collection.LongSparseMap
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRetrieveVerifyCodeFragment
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorCorrectionFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3Fragment
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.lorrotor.ralnolix.ui.widget.timePicker.HGPumpDurationPicker
import com.lorrotor.ralnolix.ui.widget.timePicker.HGValveDurationPicker
import com.facebook.react.devsupport.inspector.InspectorNetworkRequestListener
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import completion.ResultCallback
import composition.CompositionFactory
import composition.CompositionResult
import config.FetchConfig
import correction.CorrectionException
import correction.CorrectionField
import events.EventBundle
import futures.CallbackListener
import futures.DrawerCloser
import futures.Futures
import app.gateway.ViewHelpers
import app.input.InputCompleteListener
import items.ItemCallback
import listeners.StateListener
import logging.TagLogger
import logs.LottieLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.eclipse.paho.client.mqttv3.BufferedMessage
import org.eclipse.paho.client.mqttv3.internal.ClientComms
import org.eclipse.paho.client.mqttv3.internal.ExceptionHelper
import org.eclipse.paho.client.mqttv3.internal.IDisconnectedBufferCallback
import registry.ListenerRegistry
import results.ResultHandler
import snapshot.LayoutSnapshot
import snapshot.SnapshotSource
import snapshot.SnapshotState
import source.ModeValue
import source.SubscriptionSource
import states.MutableStates
import subscriptions.ResultListener
import subscriptions.Subscription
import text.TextViewHelper
import app.ap.AddMainDeviceApTag
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipInputStream

/**
 * One object that stands in for many callback interfaces. `kind` picks the branch where a method
 * has several, and `target` must be of the type that branch casts to, or a ClassCastException
 * follows.
 */
class MultiTypeDelegate(
    var target: Any?,
    val kind: Int
) : SubscriptionSource, StateListener, DrawerCloser,
    DialogListener, ItemCallback, Callback, Callback2, W0_2, n1_2, InputCompleteListener, IDisconnectedBufferCallback,
    ResultHandler {

    constructor(delegate: ViewDelegate, config: FetchConfig) : this(
        delegate, 0
    )

    constructor(mode: Int, listener: ModeCallback) : this(
        MutableStates.create(ModeValue(mode)),
        1
    )

    constructor(view: TextView) : this(
        TextViewHelper(view),
        13
    )

    /**
     * Kinds 5, 22 and 29 get a ready target. Kind 23 leaves it null. Every other kind gets an
     * empty LongSparseMap.
     */
    constructor(kind: Int) : this(
        null,
        kind
    ) {
        when (kind) {
            5 -> {
                target = Collections.synchronizedList(ArrayList<Any?>())
            }
            22 -> {
                target = ActionDispatcher(
                    CorrectionField.PRIMARY, 20
                )
            }
            23 -> {
            }
            29 -> {
                // This holds exactly one Int for updateDigest and is reused on every call.
                target = ByteBuffer.allocate(4)
            }
            else -> {
                target = LongSparseMap(null)
            }
        }
    }

    override fun subscribeTo(sub: Subscriber): Any {
        val handler = ConnectionChooseClickListener(sub)
        sub.attach(ViewDelegate(handler, 12))

        return handler
    }

    override fun onAddDeviceClicked() {
        val fragment = target as HIS019WRF_V3Fragment
        val home = Business.mHome
        // Adding a device requires home owner == 1 or rightCode == 1. A null home always gets the
        // hint toast.
        if (home == null || (home.owner != 1)) {
            val home2 = Business.mHome
            if (home2 == null) {
                AppUtils.showToast(LocaleText.getText(StringKey.NON_ADMIN_ADD_DEVICE_HINT))
                return
            } else if ((home2.rightCode != 1)) {
                AppUtils.showToast(LocaleText.getText(StringKey.NON_ADMIN_ADD_DEVICE_HINT))
                return
            }
        }

        val mainDevice = fragment.mainDevice
        if (mainDevice != null) {
            val enabled = mainDevice.enabled
            // Only an enabled main device (enabled == 1) can start adding. A null device or any
            // other value shows the gateway-disabled hint.
            if (enabled != null && enabled == 1) {
                val isTakeOn = fragment.mainDevicePanel?.isTakeOn
                if (isTakeOn != null && isTakeOn) {
                    val bundle = Bundle()
                    // The add flow receives the main device id under "MID".
                    bundle.putString("MID", fragment.mainDeviceId)

                    fragment.startActivity(
                        QMUIFragmentActivity.intentOf(
                            fragment.hostContext,
                            SmartConfigActivity::class.java,
                            ChooseRealDeviceFragment::class.java,
                            bundle
                        )
                    )
                } else {
                    val dialogBuilder = DialogBuilder(fragment.hostContext)
                    dialogBuilder.setMessage(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                    ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, dialogBuilder, false)
                }
                return
            }
        }

        val dialogBuilder = DialogBuilder(fragment.hostContext)
        dialogBuilder.setMessage(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
        ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, dialogBuilder, false)
    }

    /**
     * A null value adds nothing to the digest, not even keyBytes.
     */
    override fun updateDigest(keyBytes: ByteArray, value: Any?, messageDigest: MessageDigest) {
        val number = value as Int?
        if (number == null) {
            return
        }
        messageDigest.update(keyBytes)
        // The buffer is shared. Holding the lock keeps the position reset, the putInt and the
        // array read of one call from interleaving with another's.
        synchronized(target as ByteBuffer) {
            (target as Buffer).position(0)
            // Position 0 makes putInt fill all 4 bytes, big-endian by ByteBuffer default. For
            // example, 1 becomes 00 00 00 01. Without the reset, the second call would overflow
            // the buffer.
            messageDigest.update((target as ByteBuffer).putInt(number.toInt()).array())
        }
    }

    // mode 0 corrects all codewords, modes 1 and 2 only every other one
    fun decodeInterleaved(start: Int, dataCount: Int, ecCount: Int, mode: Int, bytes: ByteArray): Int {
        // For example, dataCount 10, ecCount 6 and mode 1 give total 16 and divisor 2. The 8 even
        // indices go into codewords, and 3 of them count as EC codewords.
        val total = dataCount + ecCount
        val divisor = if (mode == 0) 1 else 2
        val codewords = IntArray(total / divisor)
        for (index in 0 until total) {
            if (mode == 0 || index % 2 == mode - 1) {
                // Masking turns the signed byte into 0..255.
                codewords[index / divisor] = bytes[index + start].toInt() and 255
            }
        }
        try {
            val correctErrors = (target as ActionDispatcher).correctErrors(ecCount / divisor, codewords)
            // Only data positions are written back. EC bytes in `bytes` stay as read.
            for (index in 0 until dataCount) {
                if (mode == 0 || index % 2 == mode - 1) {
                    bytes[index + start] = codewords[index / divisor].toByte()
                }
            }
            return correctErrors

        } catch (e: CorrectionException) {
            // Correction failure is reported to callers as a checksum failure.
            throw ChecksumException.getInstance()
        }
    }

    fun logState(state: String) {
        TagLogger.log("BridgelessReact", state)
    }

    fun loadComposition(context: Context, url: String, inputStream: InputStream, mimeType: String?, cacheKey: String?): CompositionResult {
        val viewDelegate = target as ViewDelegate
        // A null MIME type is treated as JSON.
        val contentType = mimeType ?: "application/json"
        val result: CompositionResult
        val exportFormat: ExportFormat
        // The query string is cut off before the extension check, so "x.lottie?v=2" counts as ZIP.
        if ((contentType.contains("application/zip") || contentType.contains("application/x-zip") || contentType.contains(
                "application/x-zip-compressed"
            ) || url.split("?")[0].endsWith(
                ".lottie"
            ))
        ) {
            LottieLog.trace()
            exportFormat = ExportFormat.ZIP
            // With a cache key, the stream is first written to a cache file, then parsed from that
            // file rather than from the network stream.
            if (cacheKey != null) {
                val zipResultFile = viewDelegate.writeToCache(url, inputStream, exportFormat)
                val fileInputStream = FileInputStream(zipResultFile)
                result = CompositionFactory.fromZipStream(context, ZipInputStream(fileInputStream), url)
            } else {
                result = CompositionFactory.fromZipStream(context, ZipInputStream(inputStream), null)
            }
        } else {
            LottieLog.trace()
            exportFormat = ExportFormat.JSON
            if (cacheKey != null) {
                val jsonResultFile = viewDelegate.writeToCache(url, inputStream, exportFormat)
                result = CompositionFactory.fromJsonStream(FileInputStream(jsonResultFile.absolutePath), url)
            } else {
                result = CompositionFactory.fromJsonStream(inputStream, null)
            }
        }
        // The cache file gets its final name only after a successful parse. A failed parse leaves
        // it under its temporary name.
        if (cacheKey != null && result.value != null) {
            val extension = ViewDelegate.cacheFileName(url, exportFormat, true)
            val cacheFile = File(viewDelegate.getNetworkCacheDir(), extension)
            // Dropping ".temp" from the path gives the final cache file name.
            val actualFile = File(cacheFile.absolutePath.replace(".temp", ""))
            val renamed = cacheFile.renameTo(actualFile)
            LottieLog.trace()
            // A failed rename is only logged. The parsed result is still returned.
            if (!renamed) {
                LottieLog.error(
                    "Unable to rename cache file " + cacheFile.absolutePath + " to " + actualFile.absolutePath + "."
                )
            }
        }
        return result
    }

    /**
     * The new listener is set first. Then every old subscription is cancelled before the list is
     * emptied, so none keeps running untracked.
     */
    fun resetListeners(listener: ResultListener) {
        val delegate = target as ListenerRegistry
        delegate.listener = listener
        val iterator = delegate.subscriptions.iterator()
        while (iterator.hasNext()) {
            val subscription: Subscription = iterator.next() as Subscription
            subscription.cancel()
        }
        delegate.subscriptions.clear()
        delegate.pending = null
    }

    /**
     * Builds one LayoutSnapshot per entry in the payload, keyed by id. An empty payload gives an
     * empty map and leaves tracked state unchanged.
     */
    fun updateAnimationState(state: EventBundle, view: AndroidComposeView): EventBundle {
        val target = target as LongSparseMap
        val list = state.payload as List<*>
        val size = list.size
        val result = LongSparseMap(size)
        for (i in 0 until size) {
            var invalidated: Boolean
            var animatedStartX: Long
            var fromParentPositionInRootX: Long
            val layoutSnapshot = list[i] as SnapshotSource
            // This state was stored by an earlier call, so the values read here describe the
            // previous event for this id.
            val snapshotState = target.get(
                layoutSnapshot.id
            ) as SnapshotState?
            if (snapshotState == null) {
                animatedStartX = layoutSnapshot.uptime
                fromParentPositionInRootX = layoutSnapshot.position
                invalidated = false
            } else {
                animatedStartX = snapshotState.uptime
                invalidated = snapshotState.down
                fromParentPositionInRootX = view.z(snapshotState.positionOnScreen)
            }
            result.put(
                layoutSnapshot.id, LayoutSnapshot(
                    layoutSnapshot.id,
                    layoutSnapshot.uptime,
                    layoutSnapshot.position,
                    layoutSnapshot.down,
                    layoutSnapshot.pressure,
                    animatedStartX,
                    fromParentPositionInRootX,
                    invalidated,
                    layoutSnapshot.type,
                    layoutSnapshot.historical,
                    layoutSnapshot.scrollDelta,
                    layoutSnapshot.originalPosition,
                )
            )
            // State is kept only while the entry is down. Once it is up, the id is dropped, so the
            // next down starts with no earlier state.
            if (layoutSnapshot.down) {
                target.put(
                    layoutSnapshot.id, SnapshotState(
                        layoutSnapshot.uptime,
                        layoutSnapshot.positionOnScreen,
                        layoutSnapshot.down
                    )
                )
            } else {
                target.remove(layoutSnapshot.id)
            }
        }
        return EventBundle(5, result, state)
    }

    override fun getType(): Type {
        return target as Type
    }

    override fun onValueChange(picker: WheelPicker, oldVal: String, newVal: String) {
        when (kind) {
            4 -> {
                val fragment = target as SecondSensorCorrectionFragment
                // newVal must be an integer string, because toInt throws otherwise and nothing
                // here catches it.
                fragment.illumination = newVal.toInt()
                fragment.refreshValues(true)
            }
            17 -> {
                try {
                    (target as HGPumpDurationPicker).mListener
                } catch (nfe: NumberFormatException) {
                    ViewHelpers.logNumberFormatException(nfe, Logger2.instance, "onValueChange")
                }
            }
            else -> {
                try {
                    (target as HGValveDurationPicker).mListener
                } catch (nfe: NumberFormatException) {
                    ViewHelpers.logNumberFormatException(nfe, Logger2.instance, "onValueChange")
                }
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        // Cancelled calls are not reported to the listener as errors.
        if (call.isCanceled()) {
            return
        }
        val target = target as InspectorNetworkRequestListener
        target.onError(e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        val target = target as InspectorNetworkRequestListener
        val headers = response.headers
        val headersMap = HashMap<String, String?>()
        val names = headers.names()
        for (name in names) {
            // OkHttp returns the last value for a repeated header, so earlier values of that name
            // are dropped.
            headersMap[name] = headers[name]
        }
        target.onHeaders(response.code, headersMap)
        try {
            // `use` closes the body and its stream even when reading throws.
            response.body.use { body ->
                if (body != null) {
                    body.byteStream().use { inputStream ->
                        val buffer = ByteArray(1024)
                        while (true) {
                            val read = inputStream.read(buffer)
                            if (read != -1) {
                                target.onData(String(buffer, 0, read, Charsets.UTF_8))
                            } else {
                                // This leaves only the inner `use` block. onCompletion below still
                                // runs, including when the body is null.
                                return@use
                            }
                        }
                    }
                }
                target.onCompletion()
            }
        } catch (e: IOException) {
            // After an IOException, onCompletion is never called. onError is called instead.
            target.onError(e.message)
        }
    }

    override fun onSuccess(result: Any?) {
        when (kind) {
            2 -> {
                val listener = target as ResultCallback
                // An exception thrown by set is passed to the same callback as a failure.
                try {
                    listener.set(result)
                } catch (th: Throwable) {
                    listener.setException(th)
                }
            }
            14 -> {
                val sentryInputBuffer = result as InputBufferRef
                val delegate = target as CodecSession
                val presentationTimeUs: Long = AddMainDeviceApTag.uptimeUs()
                val submittedOrCancelled: AtomicBoolean = sentryInputBuffer.submitted
                val submitted: AtomicBoolean = sentryInputBuffer.submitted
                if (submittedOrCancelled.get()) {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                // The timestamp must be non-negative.
                Preconditions.checkArgument(presentationTimeUs >= 0)
                sentryInputBuffer.presentationTimeUs = presentationTimeUs
                if (submitted.get()) {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                // Marks the queued buffer as end of stream.
                sentryInputBuffer.endOfStream = true
                val deferred: ResultCallback = sentryInputBuffer.completer
                val inListener = sentryInputBuffer.byteBuffer
                // getAndSet makes sure the buffer is queued at most once, even if another path
                // sets the flag between the check above and here.
                if (!submitted.getAndSet(true)) {
                    try {
                        // Flag value 4 is MediaCodec's end-of-stream flag.
                        sentryInputBuffer.codec.queueInputBuffer(
                            sentryInputBuffer.bufferIndex,
                            inListener.position(),
                            inListener.limit(),
                            sentryInputBuffer.presentationTimeUs,
                            if (sentryInputBuffer.endOfStream) 4 else 0
                        )
                        deferred.set(null)
                    } catch (e: IllegalStateException) {
                        // A codec in the wrong state fails the completer instead of throwing out
                        // of onSuccess.
                        deferred.setException(e)
                    }
                }
                val future = Futures.wrap(sentryInputBuffer.terminationFuture)
                val outListener = ViewDelegate(this, 14)
                val executor = delegate.executor
                // The listener runs on the session's executor once the buffer's termination future
                // completes.
                future.addListener(CallbackListener(0, future, outListener), executor)
            }
            else -> {
                result as Void?
            }
        }
    }

    override fun publishBufferedMessage(message: BufferedMessage) {
        val clientComms = target as ClientComms
        if (!clientComms.isConnected()) {
            ClientComms.log.fine(
                ClientComms.CLASS_NAME,
                "notifyConnect",
                "208"
            )
            // 32104 is Paho's client-not-connected reason code.
            throw ExceptionHelper.createMqttException(32104)
        }
        // Waits for a free in-flight slot before sending the buffered message.
        while (clientComms.clientState.getActualInFlight() >= clientComms.clientState.getMaxInFlight() - 1) {
            // This spins with no timeout. It returns only when another thread lowers the in-flight
            // count.
            Thread.yield()
        }
        ClientComms.log.fine(
            ClientComms.CLASS_NAME,
            "notifyConnect",
            "510", arrayOf<Any>(message.getMessage().getKey())
        )
        clientComms.internalSend(message.getMessage(), message.getToken())
        // The message leaves persistence only after internalSend returns. If the send throws, it
        // stays persisted.
        clientComms.clientState.unPersistBufferedMessage(message.getMessage())
    }

    override fun closeDrawerIfOpen(decorView: View): Boolean {
        val view = target as DrawerLayout
        // Returns false without touching the drawer when either check fails.
        if (!DrawerLayout.l(decorView) || view.g(decorView) == 2) {
            return false
        }
        view.c(decorView, true)
        return true
    }

    override fun onError2(error: Throwable) {
        when (kind) {
            2 -> {
                (target as ResultCallback).setException(error)
            }
            14 -> {
                (target as CodecSession).reportError(
                    0, "Unable to acquire InputBuffer.", error
                )
            }
            else -> {
                val session = target as CaptureSession
                // Surfaces are released under the session lock and the list is set to null, so a
                // later release cannot free them twice.
                synchronized(session.lock) {
                    val arrayList = session.heldSurfaces
                    if (arrayList != null) {
                        for (surface in arrayList) {
                            surface.release()
                        }
                        session.heldSurfaces = null
                    }
                }
                // Closing and the repository release happen outside the session lock. Only the
                // removal takes the repository lock.
                session.closer.close()
                val repository = session.repository
                repository.releaseSession(session)
                synchronized(repository.lock) { repository.sessions.remove(session) }
            }
        }
    }
}
