package app.dispatch

import action.ActionRunnable
import adapter.FutureAdapter
import android.content.Context
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import backends.DefaultBackend
import app.ble.BleDeviceController
import callbacks.EmojiLoadCallback
import codec.BitstreamIdentifierWriter
import app.dispatch8.CodecSurfaceSource
import codec.Dispatch
import codec.ListenerExecutors
import codec.ListenerTask
import futures.ResultSink
import codec.RunnableToCallable
import codec.StopTask
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4StyleFragment
import emoji.EmojiFontLoader
import encoder.EncoderGate
import encoder.EncoderInfo
import encoder.VideoEncoderSession
import enums.EnumOrdinal
import errors.ErrorResult
import events.TransportContext
import events.TransportEvent
import font.FontLoader
import font.FontProvider
import font.FontResultHandler
import fontloader.FontLoaderImpl
import app.dispatch4.CallableRunnable
import futures.FailedFuture
import futures.FutureUtils
import gate.ExecutorGate
import listenable.ListenableResult
import listeners.EntryDispatcher
import logging.AppLog
import net.RequestCall
import app.net.body.ResponseCallback
import app.net.body.ResponseHolder
import ui.SurfaceRequestHandler
import ui.SurfaceViewHolder
import app.device3.DeviceStylePresenter
import quirks.QuirkRegistry
import recorder.EncoderConfigResolver
import recorder.MediaSpec
import recorder.Recorder
import recorder.RecorderMarker
import recorder.RecorderSurfaceHandler
import recorder.SessionFutureResolver
import recorder.UpdateListener
import registry.CallbackRegistry
import request.SurfaceRequest
import scheduling.EventScheduler
import scheduling.SchedulerTask
import states.StateNames
import store.EventStoreGuard
import support.FontConfigFactory
import surface.DefaultSurfaceUpdateQueue
import surface.ExecutorKey
import surface.SurfaceTimebase
import surface.SurfaceUpdateQueue
import app.session.SessionTask
import threads.Threads
import time.TimeSource
import transport.TransportBackend
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import java.util.logging.Logger
import kotlin.jvm.internal.Ref

// R8 leftover of library internals moved verbatim out of DispatchRunnable: nothing in the app constructs
// these kinds. Not built (build-excluded.txt).
@Suppress("UNCHECKED_CAST") class DispatchRunnableLibraryCases(val first: Any?, val second: Any?, val third: Any?, val id: Int) : Runnable {
    /**
     * marker is ignored. The event becomes third and the id is fixed at 3.
     */
    constructor(scheduler: EventScheduler, transportContext: TransportContext, marker: RecorderMarker, event: TransportEvent) : this(scheduler, transportContext, event, 3)

    /**
     * kind is ignored. error is stored in second and message in third, which is the reverse of the
     * parameter order; branch 23 reads them back in that swapped order.
     */
    constructor(resultSink: ResultSink, kind: Int, message: String?, error: Throwable?) : this(resultSink, error, message, 23)

    override fun run() {
        when (id) {
            3 -> {
                val scheduler = first as EventScheduler
                val transportContext = second as TransportContext
                val backendName = transportContext.backendName
                val event = third as TransportEvent?
                val logger: Logger = EventScheduler.LOGGER
                try {
                    val backend: TransportBackend? = scheduler.backendRegistry.get(backendName)
                    // An unknown backend name only logs a warning, and the event is dropped
                    // without being scheduled.
                    if (backend == null) {
                        val message = "Transport backend '" + backendName + "' is not registered"
                        logger.warning(message)
                        IllegalArgumentException(message)
                    } else {
                        val decorated = (backend as DefaultBackend).decorate(event)
                        val guard = scheduler.guard
                        val task = SchedulerTask(scheduler, transportContext, decorated, 0)
                        (guard as EventStoreGuard).runCriticalSection(task)
                    }
                } catch (e: Exception) {
                    // Any failure in decorate or in the critical section is logged here and never
                    // leaves run().
                    logger.warning("Error scheduling event " + e.message)
                }
            }
            9 -> {
                val gate = first as EncoderGate
                val whenOpen = second as Runnable
                val otherwise = third as Runnable
                // The gate is read once, and exactly one of the two runnables runs, on this
                // thread.
                if (gate.open) {
                    whenOpen.run()
                } else {
                    otherwise.run()
                }
            }
            10 -> {
                (first as EntryDispatcher).dispatch(second as EncoderInfo?, third as Map.Entry<*, *>?)
            }
            13 -> {
                val gate = first as ExecutorGate
                val whenOpen = second as Runnable
                val otherwise = third as Runnable
                if (gate.open) {
                    whenOpen.run()
                } else {
                    otherwise.run()
                }
            }
            17 -> {
                val recorder = first as Recorder
                val request = second as SurfaceRequest
                val timebase = third as SurfaceTimebase?
                val current = recorder.surfaceRequest
                // A previous request that was never serviced is declined before it is replaced, so
                // it is not left pending.
                if (current != null && !current.isServiced) {
                    recorder.surfaceRequest.decline()
                }
                recorder.surfaceRequest = request
                recorder.timebase = timebase
                recorder.onSurfaceRequested(request, timebase, true)
            }
            18 -> {
                val handler = first as RecorderSurfaceHandler
                val request = second as SurfaceRequest
                val timebase = third as SurfaceTimebase?
                val recorder = handler.recorder
                if (!request.isServiced) {
                    val session = recorder.encoderSession
                    val sequentialExecutor = recorder.sequentialExecutor
                    // States 1 and 3 keep the session when it already serves this request
                    val alreadyConfigured = when (EnumOrdinal.ordinal(session.state)) {
                        0, 2, 4 -> false
                        1, 3 -> session.surfaceRequest as SurfaceRequest === request
                        else -> throw IllegalStateException("State " + StateNames.name(session.state) + " is not handled")
                    }
                    // A new session is built only for an unserviced request that the current
                    // session is not already handling. Every other case falls through to the
                    // warning below.
                    if (!alreadyConfigured) {
                        val newSession = VideoEncoderSession(recorder.executor, sequentialExecutor, recorder.encoderFactory)
                        val mediaSpec = Recorder.unwrap(recorder.mediaSpecSource) as MediaSpec
                        val videoProfile = recorder.videoProfile
                        val configured: ListenableResult
                        // A session must still be in state 0 to be configured. Otherwise the
                        // result is an already failed future, and the handler is still notified
                        // through the listener below.
                        if (EnumOrdinal.ordinal(newSession.state) != 0) {
                            val e = IllegalStateException("configure() shouldn't be called in " + StateNames.name(newSession.state))
                            configured = FailedFuture(e, 1)
                        } else {
                            // The state and request are set before the ready and release futures
                            // are created, so the resolvers see a session that is already
                            // configuring.
                            newSession.state = 2
                            newSession.surfaceRequest = request
                            AppLog.info("VideoEncoderSession", "Create VideoEncoderSession: " + newSession)
                            newSession.readyFuture = FutureAdapter.getFuture(SessionFutureResolver(newSession, 0))
                            newSession.releaseFuture = FutureAdapter.getFuture(SessionFutureResolver(newSession, 1))
                            val future = FutureAdapter.getFuture(EncoderConfigResolver(newSession, request, timebase, videoProfile, mediaSpec))
                            val onConfigured = SessionTask(newSession, 9)
                            val sessionExecutor = newSession.executor as Executor
                            future.addListener(CallableRunnable(0, future, onConfigured), sessionExecutor)
                            configured = FutureUtils.wrap(future)
                        }
                        recorder.encoderSession = newSession
                        val action = ActionRunnable(7, handler, newSession)
                        // Action 7 runs on the sequential executor once configuration settles,
                        // whether it succeeded or failed.
                        configured.addListener(CallableRunnable(0, configured, action), sequentialExecutor)
                        // This return skips the "ignore" warning, which applies only to requests
                        // that were not reconfigured.
                        return
                    }
                }
                // This is reached when the request was already serviced, or when the current
                // session in state 1 or 3 already holds this same request.
                AppLog.warn(
                    "Recorder",
                    "Ignore the SurfaceRequest " + request + " isServiced: " + request.isServiced + " VideoEncoderSession: " +
                        recorder.encoderSession + " has been configured with a persistent in-progress recording."
                )
            }
            19 -> {
                val cancelled = first as AtomicBoolean
                val queue: SurfaceUpdateQueue = second as DefaultSurfaceUpdateQueue
                val listener = third as UpdateListener?
                EmojiLoadCallback.checkState(Threads.isMainThread(), "Surface update cancellation should only occur on main thread.")
                // The flag is set before the listener is removed. A null or absent listener leaves
                // both lists unchanged.
                cancelled.set(true)
                (queue.state.listeners as ArrayList<Any?>).remove(listener)
                queue.pendingListeners.remove(listener)
            }
            20 -> {
                val emojiLoader = first as EmojiFontLoader
                val callback = second as EmojiLoadCallback
                val threadPoolExecutor = third as ThreadPoolExecutor
                try {
                    // A missing font config becomes an exception. The catch below turns it into
                    // onFailure and shuts the pool down.
                    val config: FontLoaderImpl = FontConfigFactory.create(emojiLoader.context as Context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val fontProvider = config.loader as FontLoader as FontProvider
                    synchronized(fontProvider.lock) {
                        // The executor is assigned under the provider's lock, so load() sees it.
                        fontProvider.executor = threadPoolExecutor
                    }
                    (config.loader as FontLoader).load(FontResultHandler(callback, threadPoolExecutor))
                } catch (th: Throwable) {
                    // On any failure the pool is shut down here, because no load will go on to use
                    // it.
                    callback.onFailure(th)
                    threadPoolExecutor.shutdown()
                }
            }
            21 -> {
                val action = first as ActionRunnable
                val callback = second as ResponseCallback
                val response = third as ResponseHolder?
                val call = action.call as RequestCall
                // A cancelled call reports failure with an IOException("Canceled"), even if a
                // response is available.
                if (call.call.isCanceled()) {
                    callback.onFailure(call, IOException("Canceled"))
                } else {
                    callback.onResponse(call, response)
                }
            }
            22 -> {
                val action = first as ActionRunnable
                val callback = second as ResponseCallback
                val error = third as Throwable?
                callback.onFailure(action.call as RequestCall, error)
            }
            23 -> {
                // second holds the error and third the message, matching the swapped order of the
                // four-argument constructor.
                val resultSink = first as ResultSink
                val errorMsg = third as String?
                val error = second as Throwable?
                resultSink.error(ErrorResult(errorMsg, error, 2))
            }
            24 -> {
                val encoder = first as BitstreamIdentifierWriter
                val buffers = second as ArrayList<*>
                val cleanupCallback = third as Runnable
                // In state 8 the codec is neither flushed nor stopped, but the cleanup callback
                // still runs.
                if (encoder.state != 8) {
                    if (!buffers.isEmpty()) {
                        AppLog.info(encoder.InstanceContext, "encoded data and input buffers are returned")
                    }
                    // Flush, not stop, is used only for a surface input when flushing is allowed
                    // and the quirk is not registered. The flushed flag later prevents a reset.
                    if (encoder.input is CodecSurfaceSource && !encoder.skipFlush &&
                        QuirkRegistry.registry.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null
                    ) {
                        encoder.codec.flush()
                        encoder.flushed = true
                    } else {
                        encoder.codec.stop()
                    }
                }
                cleanupCallback.run()
                // The state is read after the cleanup callback, so any change that callback makes
                // is taken into account.
                val state = encoder.state
                if (state == 7) {
                    encoder.skipCrop()
                } else {
                    // A flushed codec is not reset. Every path except state 7 ends in state 1.
                    if (!encoder.flushed) {
                        encoder.reset()
                    }
                    encoder.state = 1
                    // States 5 and 6 queue a StopTask stamped with the current time. State 6 also
                    // drains after queuing it.
                    if (state == 5 || state == 6) {
                        val now = TimeSource.now()
                        encoder.executor.execute(StopTask(encoder, now, 2))
                        if (state == 6) {
                            encoder.drain()
                        }
                    }
                }
            }
            25 -> {
                val listenerExecutors = first as ListenerExecutors
                val listener = second as ExecutorKey
                val executor = third as Executor
                val executors = listenerExecutors.executors
                // The executor is recorded before the first task is posted, so the listener is
                // already registered when that task runs.
                executors.put(listener, executor)
                val registry: CallbackRegistry = listenerExecutors.registry
                executor.execute(ListenerTask(0, listener, registry))
            }
            26 -> {
                val dispatch = first as Dispatch
                val executor = second as Executor
                val resultSink = third as ResultSink
                val encoder = dispatch.encoder
                // Nothing is posted in state 8. If the executor rejects the task, it is logged
                // rather than thrown.
                if (encoder.state != 8) {
                    try {
                        executor.execute(RunnableToCallable(resultSink, 1))
                    } catch (e: RejectedExecutionException) {
                        AppLog.error(encoder.InstanceContext, "Unable to post to the supplied executor.", e)
                    }
                }
            }
            28 -> {
                val handler = first as SurfaceRequestHandler
                val request = second as SurfaceRequest
                val listener = third as SchedulerTask?
                val holder: SurfaceViewHolder = handler.holder
                // The current surface is closed first on both paths.
                holder.closeSurface()
                // An invalidated holder declines the new request and completes it with null. The
                // flag is cleared so that the next request is handled normally.
                if (holder.invalidated) {
                    holder.invalidated = false
                    request.decline()
                    request.completer.set(null)
                } else {
                    holder.surfaceRequest = request
                    holder.listener = listener
                    val size = request.resolution
                    holder.resolution = size
                    // surfaceProvided is reset before each attempt. If no surface can be provided
                    // yet, the view's fixed size is set to the requested resolution, and the
                    // surface is provided once the new one is created.
                    holder.surfaceProvided = false
                    if (!holder.tryProvideSurface()) {
                        AppLog.info("SurfaceViewImpl", "Wait for new Surface creation.")
                        holder.owner.surfaceView.holder.setFixedSize(size.width, size.height)
                    }
                }
            }
        }
    }
}
