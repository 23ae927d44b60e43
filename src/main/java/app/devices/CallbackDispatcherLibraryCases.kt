package app.devices

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import android.view.Surface

import contract.PendingResult
import app.callbacks.CompletionCallback
import app.camera.CameraRuntime
import app.camera.CaptureValue
import app.camera.InitRunnable
import app.camera.ManagedSurface
import app.camera.MeteringAction
import app.camera.OutputSurfaceRequest
import app.camera.TransformInfo
import app.camera.TransformInfoListener
import app.cameraext.ExtensionValue
import app.cameraimpl.CallbackValue
import app.cameraimpl.CameraControl
import app.cameraimpl.DeferredSurface
import app.cameraimpl.SurfaceClosedError
import app.cameraimpl.ValueCallback
import mvp.CancelListener
import app.common.FocusController
import app.common.SessionController
import app.common.SyncCaptureSession
import app.comparators.BoundComparator
import concurrent.Completer
import app.completer.CompleterResolver
import app.concurrent.InitStep
import app.effects.CompleterConsumer
import app.effects.EffectNode
import app.eventcallbacks.EventCursorReader
import app.eventstore.DatabaseFunction
import app.eventstore.MetadataEntry
import app.eventstore.SqlEventStore
import app.eventstore.StoredEvent
import app.executors.SequentialExecutor
import app.functional.Mapper
import app.util2.CallbackRunnable
import app.futures.FutureChain
import app.futures.FutureFunction
import futures.FutureUtils
import app.futures.ReadyFuture
import app.guard.CriticalSection
import app.imageproc.GlChecks
import app.imageproc.InputFormat
import app.lifecycle.CameraProviderHolder
import app.logger.CameraLog
import app.preview.CaptureResultWaiter
import app.preview.ResultWaitOwner
import app.preview.TexturePreview
import app.reasons.DropReason
import app.tasks.WorkerRunnable
import app.threads.BackgroundLoader
import app.transport.EventEnvelope
import app.util2.AlbumPicker
import app.work.CancellableTask
import app.zoom.ZoomValue
import app.zoomcontrol.ZoomController

import com.lorrotor.ralnolix.rn.modules.ModuleTask
import com.lorrotor.ralnolix.ui.fragment.FaqFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackCreateFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackFragment
import com.facebook.react.uimanager.I_2
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.d_2

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Predicate

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.internal.Ref

// kind selects which of the callbacks this instance carries out
/** Kinds of [CallbackDispatcher] that nothing in the app constructs (CameraX, event-store and sheet internals), moved out verbatim. */
class CallbackDispatcherLibraryCases(@JvmField val kind: Int, @JvmField val owner: Any?, @JvmField val argument: Any?) :
    CriticalSection, DatabaseFunction, TransformInfoListener, CompleterResolver, CancelListener, Predicate<Any>,
    ObservableOnSubscribe<Any>, Mapper, FutureFunction, d_2, ValueCallback {

    /**
     * Builds the kind 5 instance used by attach, with control as owner and callbacks as argument.
     * source is not kept.
     */
    constructor(source: ResultWaitOwner, control: CameraControl, callbacks: ArrayList<Any?>) : this(5, control, callbacks)

    /**
     * Kind 21 forwards the stored CaptureValue, and every other kind forwards the stored
     * ExtensionValue. The incoming value is not passed on.
     */
    override fun onValue(value: CallbackValue?) {
        when (kind) {
            21 -> {
                val captureValue = this.owner as CaptureValue
                val callback = this.argument as ValueCallback
                callback.onValue(captureValue)
                return
            }
            else -> {
                val extensionValue = this.owner as ExtensionValue
                val callback = this.argument as ValueCallback
                callback.onValue(extensionValue)
                return
            }
        }
    }

    override fun apply(input: Any?): PendingResult {
        when (kind) {
            // The controller is finished before the surface is closed, and the result is the
            // controller's completion.
            12 -> {
                val controller = this.owner as SessionController
                val surface = this.argument as ManagedSurface
                controller.finish()
                surface.close()
                return controller.completion()
            }
            else -> {
                val session = this.owner as SyncCaptureSession
                val surfaces = this.argument as ArrayList<*>
                val list = input as List<*>
                CameraLog.debug("SyncCaptureSessionBase", "[" + session + "] getSurface done with results: " + list)
                val result: ReadyFuture
                // Fails when no surfaces came back. A null at index i fails with the
                // DeferredSurface at the same index of surfaces, so results [a, null, c] name
                // surfaces[1]; both lists must share the same order.
                if (list.isEmpty()) {
                    val e = IllegalArgumentException("Unable to open capture session without surfaces")
                    result = ReadyFuture(e, 1)
                } else if (list.contains(null)) {
                    val error = SurfaceClosedError("Surface closed", surfaces[list.indexOf(null)] as DeferredSurface)
                    result = ReadyFuture(error, 1)
                } else {
                    result = FutureUtils.completed(list)
                }
                return result
            }
        }
    }

    override fun onTransformInfo(info: TransformInfo) {
        val node = this.owner as EffectNode
        val request = this.argument as OutputSurfaceRequest
        val format: InputFormat
        // YUV is chosen only when the camera supports it and the info reports cameraTransform.
        // Otherwise DEFAULT is used.
        if (request.camera.supportsYuv() && info.cameraTransform) {
            format = InputFormat.YUV
        } else {
            format = InputFormat.DEFAULT
        }
        val processor = node.processor
        GlChecks.checkFlag(processor.released as AtomicBoolean, true)
        GlChecks.checkThread(processor.glThread as Thread)
        // The processor is refreshed only when the format actually changes, so repeated identical
        // infos do nothing.
        if (processor.inputFormat as InputFormat != format) {
            processor.inputFormat = format
            processor.refresh(processor.outputState)
        }
    }

    /**
     * Kinds 16, 17 and the rest differ only in fragment type. showing is cleared first. Position 0
     * opens the album, 1 takes a photo, and any other position only dismisses. The sheet is
     * dismissed in every case.
     */
    override fun c(sheet: QMUIBottomSheet, position: Int) {
        val currentKind = kind
        val target = this.argument
        val showing = this.owner as Ref.BooleanRef
        when (currentKind) {
            16 -> {
                val fragment = target as FaqFragment
                showing.element = false
                if (position != 0) {
                    if (position == 1) {
                        fragment.takePhoto()
                    }
                } else {
                    AlbumPicker.openAlbum(fragment.startAlbumLaunch)
                }
                sheet.dismiss()
                return
            }
            17 -> {
                val fragment = target as FeedbackCreateFragment
                showing.element = false
                if (position != 0) {
                    if (position == 1) {
                        fragment.takePhoto()
                    }
                } else {
                    AlbumPicker.openAlbum(fragment.startAlbumLaunch)
                }
                sheet.dismiss()
                return
            }
            else -> {
                val fragment = target as FeedbackFragment
                showing.element = false
                if (position != 0) {
                    if (position == 1) {
                        fragment.takePhoto()
                    }
                } else {
                    AlbumPicker.openAlbum(fragment.startAlbumLaunch)
                }
                sheet.dismiss()
                return
            }
        }
    }

    override fun execute(): Any? {
        when (kind) {
            0 -> {
                val coordinator = this.owner as UploadCoordinator
                val ids = this.argument as Iterable<*>
                val store = coordinator.eventStore as SqlEventStore
                // With no ids no statement runs, so an empty IN clause is never sent.
                if (ids.iterator().hasNext()) {
                    val sql = "DELETE FROM events WHERE _id in " + SqlEventStore.toInClause(ids)
                    store.database().compileStatement(sql).execute()
                }
                return null
            }
            else -> {
                val coordinator = this.owner as UploadCoordinator
                // Each entry's Int count is widened to Long and recorded as dropped with reason
                // INVALID_PAYLOD under the entry's String key.
                for ((key, value) in this.argument as HashMap<*, *>) {
                    val healthStore = coordinator.healthStore
                    val count = (value as Int).toLong()
                    (healthStore as SqlEventStore).recordDropped(count, DropReason.INVALID_PAYLOD, key as String)
                }
                return null
            }
        }
    }

    /**
     * Each branch hands completer on and returns a label naming the operation.
     */
    override fun attach(completer: Completer): Any? {
        when (kind) {
            4 -> {
                val holder = this.owner as CameraProviderHolder
                val runtime = this.argument as CameraRuntime
                // The chain is built and its listener attached while holding holder.lock, so two
                // callers cannot interleave here.
                synchronized(holder.lock) {
                    val start = FutureChain.from(ReadyFuture.EMPTY)
                    val initStep = InitStep(runtime, 10)
                    val chain = FutureUtils.transformAsync(start, StepFunction(initStep, 9), I_2.i())
                    val callback = CompletionCallback(1, completer, runtime, false)
                    val executor = I_2.i()
                    chain.addListener(CallbackRunnable(0, chain, callback), executor)
                }
                return "ProcessCameraProvider-initializeCameraX"
            }
            5 -> {
                val control = this.owner as CameraControl
                val callbacks = this.argument as ArrayList<Any?>
                // The waiter is added to callbacks before it is registered with control, so it is
                // already listed by the time it can be called.
                val waiter = CaptureResultWaiter(completer, control)
                callbacks.add(waiter)
                control.addCaptureCallback(I_2.i(), waiter)
                return "waitForCaptureResult"
            }
            6 -> {
                val preview = this.owner as TexturePreview
                val surface = this.argument as Surface
                CameraLog.debug("TextureViewImpl", "Surface set on Preview.")
                preview.surfaceRequest.provideSurface(surface, I_2.i(), CompleterConsumer(completer, 3))
                return "provideSurface[request=" + preview.surfaceRequest + " surface=" + surface + "]"
            }
            13 -> {
                val focus = this.owner as FocusController
                val action = this.argument as MeteringAction
                focus.executor.execute(ModuleTask(focus, completer, action, 4))
                return "startFocusAndMetering"
            }
            15 -> {
                val zoom = this.owner as ZoomController
                val ratio = this.argument as ZoomValue
                (zoom.executor as SequentialExecutor).execute(ModuleTask(zoom, completer, ratio, 5))
                return "setZoomRatio"
            }
            20 -> {
                val runtime = this.owner as CameraRuntime
                val context = this.argument as Context
                val executor = runtime.executor
                // The timestamp is taken before the runnable is queued, so it includes any time
                // spent waiting in the executor.
                val elapsedRealtime = SystemClock.elapsedRealtime()
                executor.execute(InitRunnable(runtime, context, executor, 1, completer, elapsedRealtime))
                return "CameraX initInternal"
            }
            else -> {
                val request = this.owner as OutputSurfaceRequest
                (this.argument as AtomicReference<Any?>).set(completer)
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")"
            }
        }
    }

    /**
     * The task is cancelled before onCancelled runs.
     */
    override fun onCancel() {
        val task = this.owner as CancellableTask
        val onCancelled = this.argument as Runnable
        task.cancel()
        onCancelled.run()
    }


    override fun test(obj: Any): Boolean {
        // Objects that compare equal to argument pass, since a result of 0 counts.
        return (this.owner as BoundComparator).compare(obj, this.argument) >= 0
    }

    /**
     * Loads at most config.loadBatchSize events for the envelope's context, or none when
     * contextIdOf returns null, then attaches their metadata.
     */
    override fun call(input: Any?): Any? {
        val store = this.owner as SqlEventStore
        val envelope = this.argument as EventEnvelope
        val database = input as SQLiteDatabase
        val list = ArrayList<StoredEvent>()
        val contextId = SqlEventStore.contextIdOf(database, envelope)
        if (contextId != null) {
            SqlEventStore.tryWithCursor(database.query("events",
                arrayOf("_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload",
                    "code", "inline"), "context_id = ?", arrayOf(contextId.toString()), null, null, null,
                store.config.loadBatchSize.toString()), EventCursorReader(store, list, envelope, 2))
        }
        val map = HashMap<Long, MutableSet<MetadataEntry>>()
        // Builds a comma list of the loaded ids, so ids 4 and 7 give "event_id IN (4,7)".
        val builder = StringBuilder("event_id IN (")
        for (i in 0 until list.size) {
            builder.append(list[i].id)
            if (i < list.size - 1) {
                builder.append(',')
            }
        }
        val selection = builder.append(')')
        val cursor = database.query("event_metadata", arrayOf("event_id", "name", "value"), selection.toString(),
            null, null, null, null)
        try {
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                // Metadata rows are grouped into one set per event id.
                var set = map[eventId]
                if (set == null) {
                    set = HashSet()
                    map[eventId] = set
                }
                set.add(MetadataEntry(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            cursor.close()
        }
        // Events without metadata stay as loaded. The rest are replaced in place with a rebuilt
        // event that carries the metadata, keeping list order and id.
        val iterator = list.listIterator()
        while (iterator.hasNext()) {
            val storedEvent = iterator.next()
            val id = storedEvent.id
            if (!map.containsKey(id)) {
                continue
            }
            val eventBuilder = storedEvent.event.toBuilder()
            for (entry in map[id]!!) {
                eventBuilder.addMetadata(entry.key, entry.value)
            }
            val eventEnvelope = storedEvent.envelope
            val record = eventBuilder.build()
            iterator.set(StoredEvent(id, eventEnvelope, record))
        }
        return list
    }
}
