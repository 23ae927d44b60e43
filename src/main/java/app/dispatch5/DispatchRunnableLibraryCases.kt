package app.dispatch5

import android.graphics.RectF
import android.view.View
import androidx.camera.view.LifecycleCameraController
import androidx.recyclerview.widget.RecyclerView
import app.dispatch7.RecorderSession
import app.dispatch8.EncoderHost
import app.dispatch8.StreamRecord
import app.util2.AppLogger
import app.format.StringConcat
import app.gateway.ViewHelpers
import app.util3.ViewUtils
import app.threading.ExifCoordinateParser
import app.text.UiHelpers
import carousel.snap.ScrollLayoutManager
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.ReactInstance
import com.facebook.react.views.debuggingoverlay.DebuggingOverlay
import com.google.android.material.sidesheet.SideSheetBehavior
import device.ui.handlers.GuideHandler
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger
import util.Logger
import events.ListenerHolder
import events.Listener
import callbacks.TargetHandler
import guide.GuideBuilder
import guidepage.GuideConfig
import guidepage.GuideTarget
import app.database.CameraHolder
import app.options.CameraKeys
import app.callback.Callback
import capture.SurfaceHandle

/**
 * Runs one of several deferred actions on [target], chosen by [type], passing [argument].
 */
class DispatchRunnable(
    val argument: Int,
    val type: Int,
    val target: Any?
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                val ref = target as WeakReference<*>
                val counter: AtomicInteger = ReactHostImpl.v
                // The instance is held weakly, so once it has been collected the call is skipped.
                val holder = ref.get() as ReactInstance?
                if (holder != null) {
                    holder.f(argument)
                }
            }
            1 -> {
                val behavior = target as SideSheetBehavior<*>
                val ref = behavior.p
                val view = ref.get() as View?
                if (view != null) {
                    behavior.A(view, argument, false)
                }
            }
            2 -> {
                val session = target as RecorderSession
                // The new state is stored before the comparison, so a repeated state still writes
                // the field but only logs.
                val oldState = session.state
                session.state = argument
                if (oldState != argument) {
                    Logger.i("Recorder", "Video source has transitioned to state: " + UiHelpers.describeStreamState(argument))

                    if (argument == 3) {
                        // Runs only when nothing is pending. The cancelled flag makes the task
                        // cancel at most once, and cancel(false) lets an already running task
                        // finish instead of interrupting it.
                        if (session.pending == null) {
                            val task = session.task
                            if (task != null) {
                                if (!task.cancelled) {
                                    task.cancelled = true
                                    val future = task.future
                                    if (future != null) {
                                        future.cancel(false)
                                        task.future = null
                                    }
                                }
                                session.task = null
                            }
                            session.onSourceActive()
                        }
                    } else if (argument == 2) {
                        val sf = session.sourceFuture
                        // The stream is released only when this call actually cancelled the
                        // future; a future that has already completed or been cancelled leaves the
                        // stream alone.
                        if (sf != null && sf.cancel(false)) {
                            val stream = session.stream
                            if (stream != null) {
                                RecorderSession.release(stream)
                            }
                        }
                    }
                } else {
                    Logger.i("Recorder", "Video source transitions to the same state: " + UiHelpers.describeStreamState(argument))
                }
            }
            4 -> {
                val host = target as EncoderHost
                val stream: StreamRecord = host.stream
                // After a codec reset, input frames are dropped with a warning rather than queued.
                if (host.isReset) {
                    Logger.warn(stream.tag, "Receives input frame after codec is reset.")
                } else {
                    // States with ordinals 0, 7 and 8 drop the frame silently, 1 to 6 queue it and
                    // process it, and any other state throws.
                    when (StringConcat.ordinal(stream.state)) {
                        0, 7, 8 -> {}
                        1, 2, 3, 4, 5, 6 -> {
                            stream.inputQueue.offer(argument)
                            stream.processInput()
                        }
                        else -> throw IllegalStateException("Unknown state: " + ViewHelpers.statusName(stream.state))
                    }
                }
            }
            5 -> {
                val overlay = target as DebuggingOverlay
                // The id is removed from both collections before the redraw, so neither one keeps
                // drawing it.
                overlay.b.remove(argument)
                overlay.c.remove(argument)
                overlay.invalidate()
            }
            6 -> {
                val holder = target as CameraHolder
                // Rotation changes are ignored while the holder is inactive.
                if (holder.active.get()) {
                    val controller = holder.controllerHolder.controller as LifecycleCameraController
                    val camera = controller.d
                    if (camera.updateRotation(argument)) {
                        val selector = camera.attachedCamera()
                        if (selector != null) {
                            camera.settings.rotation = camera.computeRotation(selector, false)
                        }
                    }
                    val zoom = controller.c
                    val zoomHub = zoom.config as CameraKeys
                    // The old rotation is read before updateRotation replaces it, because the crop
                    // rect turns by the difference. For example, 90 to 270 degrees rotates it by
                    // 180.
                    val current = zoomHub.getTargetRotation(0)
                    if (zoom.updateRotation(argument)) {
                        if (zoom.cropRect != null) {
                            val cur = ExifCoordinateParser.toDegrees(current)
                            val target = ExifCoordinateParser.toDegrees(argument)
                            zoom.cropRect = ViewUtils.rotate(Math.abs(target - cur), zoom.cropRect)
                        }
                    }
                    val torch = controller.e
                    if (torch.updateRotation(argument)) {
                        torch.refresh()
                    }
                }
            }
            7 -> {
                val holder = target as ListenerHolder
                val v = holder.listeners as CopyOnWriteArraySet<Listener>
                // CopyOnWriteArraySet iterates over a snapshot, so listeners added or removed
                // during onEvent do not change this pass.
                v.forEach { that ->
                    that.onEvent(argument)
                }
            }
            8 -> {
                val cb = target as Callback
                cb.onResult(argument)
            }
            9 -> {
                val set = target as LinkedHashSet<AppLogger>
                for (value in set) {
                    // Only argument 5 closes anything. Holding the lock keeps the open check and
                    // the closing of surfaces together.
                    if (argument == 5) {
                        val lock = value.lock
                        synchronized(lock) {
                            if (value.isOpen() && value.surfaces != null) {
                                value.debugLog("Close DeferrableSurfaces for CameraDevice error.")
                                for (surface in value.surfaces) {
                                    (surface as SurfaceHandle).close()
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                val handler = target as TargetHandler
                handler.handle(argument)
            }
        }
    }

}
