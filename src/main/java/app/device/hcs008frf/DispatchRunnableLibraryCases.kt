// R8 leftover of library internals moved verbatim out of DispatchRunnable (kinds nothing in the app constructs); not built (build-excluded.txt).
package app.device.hcs008frf

import android.app.job.JobParameters
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.view.Surface
import adapter.InfoAdapter
import app.async.CloseHandle
import app.async.SurfaceRequestState
import app.devices.CallbackDispatcher
import app.completion.CompletionSource
import app.device3.ResultConsumer
import surface.ExecutorKey
import app.core.ProductModelLookup
import surface.SurfaceUpdateQueue
import app.device3.DeviceStatePresenter
import app.device3.DeviceStylePresenter
import app.device3.HIS019WRF_V3StylePresenter
import app.device3.MemberListPresenter
import app.dialog.WaterAmountDialog
import app.dispatch6.TaskRunner
import app.core.CallbackHolder
import app.dualsurface.DualProvideCallback
import errors.ExceptionFormatter
import app.events.EventCallback
import app.glutil.Guards
import content.Payload
import app.pipeline.Binding
import app.pipeline.ProductSession
import app.pipeline.SurfaceConsumer
import com.lorrotor.ralnolix.msg.Action
import app.requests.Registry
import app.requests.Request
import app.requests.RequestQueue
import app.results.ResultCallback
import app.surface.Closeable2
import app.core.ConfigCallbackHolder
import app.surface.ProvideCallback
import app.surface.SurfaceHolder
import futures.CompletionListener
import app.tasks.Task
import app.util2.AppUtils
import app.util2.Logger2
import uievents.ViewEvent
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFWarningFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3StyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4AutoFlushingFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2StyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7StyleFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberListFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberSettingsFragment
import com.facebook.react.bridge.queue.MessageQueueThreadImpl
import com.facebook.react.common.futures.SimpleSettableFuture
import com.facebook.react.runtime.ReactHostImpl
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.swmansion.rnscreens.gamma.tabs.TabScreen
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/**
 * The kind picks which block runs, and each block casts target and argument to its own types. A
 * mismatch throws ClassCastException.
 */
class DispatchRunnable(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            2 -> {
                val service = target as JobInfoSchedulerService
                val parameters = argument as JobParameters
                // Passing false tells the job scheduler not to reschedule this job.
                service.jobFinished(parameters, false)
            }
            3 -> {
                val host = target as ReactHostImpl
                val task = argument as Task<*>
                val exception = task.getException()
                // Throws IllegalStateException when the task holds no exception.
                checkNotNull(exception)
                host.e(exception)
            }
            4 -> {
                val callable = target as Callable<*>
                val source = argument as CompletionSource
                val restoreCompletionListener = CompletionListener(source, 0)
                try {
                    val task = callable.call() as Task<*>
                    // The completed check and the listener registration run under task.lock as one
                    // step. The listener is therefore either called now or added to the list.
                    synchronized(task.lock) {
                        if (task.completed) {
                            restoreCompletionListener.onComplete(task)
                            return@synchronized
                        }
                        task.listeners.add(restoreCompletionListener)
                    }
                } catch (e: CancellationException) {
                    source.cancelTask()
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            5 -> {
                val holder = target as ConfigCallbackHolder
                val handle = argument as Closeable2
                val surface = handle.attach(
                    holder.executor,
                    EventCallback(1, holder, handle)
                )
                holder.surfaceHolder.setSurface(surface)
                // The surface is recorded per handle so it can be found again for that handle.
                holder.surfaces.put(handle, surface)
            }
            6 -> {
                val holder = target as ConfigCallbackHolder
                val state = argument as SurfaceRequestState
                holder.frameCount++
                val surfaceHolder = holder.surfaceHolder
                Guards.setFlag(surfaceHolder.released, true)
                Guards.checkThread(surfaceHolder.thread)
                val textureId = surfaceHolder.textureId
                val texture = SurfaceTexture(textureId)
                val size = state.size
                texture.setDefaultBufferSize(size.getWidth(), size.getHeight())
                val surface = Surface(texture)
                val executor = holder.executor
                state.registerCallback(executor, CallbackDispatcher(3, holder, state))
                state.provideSurface(surface, executor, ProvideCallback(holder, state, texture, surface))
                // The frame listener is attached last, after the callback and surface are handed
                // to the request, and it runs on holder.frameHandler.
                texture.setOnFrameAvailableListener(holder, holder.frameHandler)
            }
            7 -> {
                val handle = target as Closeable2
                ((argument as AtomicReference<*>).get() as ResultConsumer<CloseHandle>).accept(
                    CloseHandle(handle)
                )
            }
            8 -> {
                val holder = target as CallbackHolder
                val state = argument as SurfaceRequestState
                holder.count++
                val surfaceState = holder.state
                val front = state.front
                val size = state.size
                Guards.setFlag(surfaceState.released, true)
                Guards.checkThread(surfaceState.thread)
                // The request's front flag picks which of the two texture ids backs the new
                // surface.
                val textureId = if (front) surfaceState.frontTextureId else surfaceState.backTextureId
                val texture = SurfaceTexture(textureId)
                texture.setDefaultBufferSize(size.getWidth(), size.getHeight())
                val surface = Surface(texture)
                state.provideSurface(surface, holder.executor, DualProvideCallback(holder, texture, surface))
                // Only the back texture gets a frame listener. The front texture is only kept on
                // the holder.
                if (front) {
                    holder.frontTexture = texture
                } else {
                    holder.backTexture = texture
                    texture.setOnFrameAvailableListener(holder, holder.handler)
                }
            }
            9 -> {
                val holder = target as CallbackHolder
                val handle = argument as Closeable2
                val surface = handle.attach(
                    holder.executor,
                    EventCallback(2, holder, handle)
                )
                holder.state.setSurface(surface)
                holder.surfaces.put(handle, surface)
            }
            11 -> {
                val adapter = target as InfoAdapter
                val event = argument as ViewEvent
                adapter.handleEvent(event)
            }
            12 -> {
                MessageQueueThreadImpl.a(
                    target as SimpleSettableFuture<Any?>,
                    argument as Callable<Any?>
                )
            }
            14 -> {
                (target as Executor).execute(argument as Runnable)
            }
            15 -> {
                val session = target as ProductSession
                // Only refresh when the request still matches the session's current lookup
                if (argument as ProductModelLookup? === session.lookup) {
                    session.refresh()
                }
            }
            16 -> {
                val binding = target as Binding
                val updateQueue = argument as SurfaceUpdateQueue
                // The binding is removed from both the state's bindings and the active set.
                updateQueue.state.bindings.remove(binding)
                updateQueue.activeBindings.remove(binding)
            }
            17 -> {
                val holder = target as SurfaceHolder
                val surface = argument as Surface
                (holder.consumer as SurfaceConsumer).accept(surface)
            }
            20 -> {
                val tabScreen = target as TabScreen
                val icon = argument as Drawable
                tabScreen.setIcon(icon)
            }
            24 -> {
                val queue = target as RequestQueue
                val request = argument as Request
                queue.pending.remove(request)
            }
            25 -> {
                val executor = target as Executor
                val action = argument as Action
                // The action is wrapped in TaskRunner kind 22 before it reaches the executor.
                executor.execute(TaskRunner(action, 22))
            }
            26 -> {
                val queue = target as RequestQueue
                val listener = argument as ResultCallback<Any?>
                queue.listeners.remove(listener)
            }
            27 -> {
                val entry = target as MutableMap.MutableEntry<*, *>
                val payload = argument as Payload
                // The entry's key must be an ExecutorKey, and the entry's value is not used.
                val key = entry.key as ExecutorKey
                key.dispatch(payload)
            }
            28 -> {
                val registry = target as Registry
                val key = argument as ExecutorKey
                val map = registry.map
                map.remove(key)
            }
            else -> {
                val registry = target as Registry
                val consumer = argument as ResultCallback<Any?>
                // The registry's current value is delivered synchronously to the callback.
                consumer.deliver(registry.value)
            }
        }
    }
}
