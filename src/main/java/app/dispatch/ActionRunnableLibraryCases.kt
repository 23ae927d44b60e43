package app.dispatch

import app.async.ResolutionInfo
import app.async.UseCaseSet
import app.dispatch7.ConfigBuilder
import app.camera.CameraProvider
import app.camera.ConfigFactory
import app.camera.ResolutionSelector
import app.camera.ResultObserver
import app.camera.SelectorFactory
import app.core.CallbackHolder
import app.core.CloseableHandle
import app.core.ConfigCallbackHolder
import app.core.ObserverEntry
import app.core.ObserverMap
import app.database.CameraHolder
import app.devices.ModelSyncHandler
import app.eventstore.SurfaceProviderTarget
import app.dispatch2.ListenerHost
import app.callback.Callback
import app.gesture.GestureHandlerState
import app.gesture.GestureNode
import app.gesture.GestureStateUpdater
import app.gesture.GestureTarget
import app.gesture.GestureTickHandler
import app.wrapper.ViewWrapper
import app.options.CameraKeys
import app.options.CameraOptions
import ui.SurfaceViewHolder
import app.registry.ObserverRegistry
import app.result.ResultCallback
import app.trace.SectionTracer
import app.ui.listener.CameraScanner
import app.ui.listener.GestureListener

import android.os.Trace
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.AndroidComposeView

import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerSettingsFragment
import com.facebook.react.bridge.queue.MessageQueueThreadImpl
import com.facebook.react.common.futures.SimpleSettableFuture
import com.facebook.react.runtime.ReactInstance
import com.facebook.react.runtime.ReactSurfaceView
import com.king.logx.LogX
import com.swmansion.gesturehandler.core.LongPressGestureHandler
import com.swmansion.gesturehandler.core.PanGestureHandler
import com.swmansion.gesturehandler.react.RNGestureHandlerModule

import app.util2.AppUtils

import java.util.concurrent.ScheduledFuture

/**
 * Runs one of several deferred actions on [target]; [kind] selects the action.
 */
class ActionRunnable(
    val target: Any,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            // cancel(true) also interrupts the task's thread if the task has already started.
            2 -> {
                (target as ScheduledFuture<*>)
                    .cancel(true)
            }
            3 -> {
                (target as ResultCallback<Any?>).onResult(null)
            }
            4 -> {
                val cameraHolder = target as CameraHolder
                val ownerHolder = cameraHolder.owner
                // The handler gets the holder and mode 3; it runs only once the owner reports that
                // its surface exists.
                val syncHandler = ModelSyncHandler(cameraHolder, 3)
                (ownerHolder as SurfaceProviderTarget).setOnSurfaceCreatedListener(syncHandler)
            }
            6 -> {
                val reactInstance = target as ReactInstance
                // Trace.endSection must stay after the loop so the traced section covers the
                // creation of every eager module.
                SectionTracer.beginSection("initializeEagerTurboModules")

                val turboModuleManager = reactInstance.b
                val eagerInitModuleNames: List<String> = turboModuleManager.getEagerInitModuleNames()
                for (moduleName in eagerInitModuleNames) {
                    // The returned module is discarded; the call only forces each module to be
                    // created now rather than on first use.
                    turboModuleManager.getModule(moduleName)
                }

                Trace.endSection()
            }
            7 -> {
                // get() can return null once the view is gone; then this kind does nothing.
                val surfaceView = (target as SurfaceViewHolder).viewReference.get() as ReactSurfaceView?

                if (surfaceView != null) {
                    surfaceView.removeAllViews()
                    // Clearing the id after removing the children leaves the view with no content
                    // and no id.
                    surfaceView.setId(View.NO_ID)
                }
            }
            8 -> {
                (target as HCS0530THOSettingsFragment)
                    .refreshDeviceInfo()
            }
            9 -> {
                (target as ListenerHost).setReady(true)
            }
            10 -> {
                // The cast is outside the try, so a wrong target type still throws. Everything
                // from here to the bind is caught and only logged.
                val cameraX = target as CameraScanner

                try {
                    val useCaseSet = UseCaseSet(LinkedHashSet())
                    val config = cameraX.config
                    // Builder 3 makes the preview use case; builder 1 below makes the analysis use
                    // case. Both store their observer under the same RESULT_OBSERVER key in their
                    // own options.
                    val builder = ConfigBuilder(3)
                    val selectorFactory: SelectorFactory = config.selectorFactory
                    val resolutionSelector = ResolutionSelector(config.resolutionFactory)
                    val config2 = ConfigFactory(config, 1)
                    val result = ResultObserver(selectorFactory, resolutionSelector, config2)
                    val options = builder.options
                    val key = CameraKeys.RESULT_OBSERVER
                    options.put(key, result)
                    val previewBuilt = builder.buildPreview()
                    previewBuilt.setSurfaceProvider(cameraX.previewView.getSurfaceProvider())
                    val config3 = cameraX.config
                    val builder2 = ConfigBuilder(1)
                    val options2 = builder2.options
                    val priority = CameraOptions.PRIORITY
                    // Analysis options set priority 1 and rounding mode 0 before the group is
                    // built.
                    options2.put(priority, 1)
                    val roundingMode = CameraOptions.ROUNDING_MODE
                    options2.put(roundingMode, 0)
                    val selectorFactory2 = config3.selectorFactory
                    val resolutionSelector2 = ResolutionSelector(config3.analysisFactory)
                    val config4 = ConfigFactory(config3, 0)
                    val result2 = ResultObserver(selectorFactory2, resolutionSelector2, config4)
                    options2.put(key, result2)
                    val analyzer = builder2.buildGroup()

                    val executor = cameraX.executor
                    val gestureListener = GestureListener(cameraX)

                    // Frames are delivered on the scanner's executor to a GestureListener bound to
                    // this scanner.
                    analyzer.bindAnalyzer(executor, gestureListener)

                    // Release the previous binding before binding again
                    val boundCamera = cameraX.camera
                    // Unbind runs only when a camera is already held, so rebinding does not add
                    // use cases on top of an earlier binding.
                    if (boundCamera != null) {
                        val provider = cameraX.provider.get() as CameraProvider
                        provider.unbind()
                    }

                    val newBoundCamera = cameraX.provider.get() as CameraProvider
                    // The new binding replaces cameraX.camera. If bind throws, the field keeps its
                    // earlier value.
                    cameraX.camera = newBoundCamera.bind(
                        cameraX.lifecycleOwner,
                        useCaseSet,
                        previewBuilt,
                        analyzer
                    )

                    // resolution() can be null, for example when nothing was attached; sizes are
                    // only logged.
                    val previewResolution = previewBuilt.resolution()
                    if (previewResolution != null) {
                        val size = (previewResolution.info as ResolutionInfo).size
                        LogX.d("Preview resolution: $size")
                    }

                    val analysisResolution = analyzer.resolution()
                    if (analysisResolution != null) {
                        val size2 = (analysisResolution.info as ResolutionInfo).size
                        LogX.d("ImageAnalysis resolution: $size2")
                    }
                } catch (e: Exception) {
                    LogX.e(e)
                }
            }
            11 -> {
                (target as GestureStateUpdater).update()
            }
            12 -> {
                (target as GestureTickHandler).tick()
            }
            13 -> {
                (target as LongPressGestureHandler).a(false)
            }
            14 -> {
                (target as PanGestureHandler).a(false)
            }
            15 -> {
                (target as GestureTarget).release()
            }
            16 -> {
                val view = (target as ViewWrapper).view
                // getParent() may be null or a parent that is not a ViewGroup; only a ViewGroup
                // parent is asked to remove the view.
                val addedView = view.getParent()

                if (addedView is ViewGroup) {
                    addedView.removeView(view)
                }
            }
            17 -> {
                RNGestureHandlerModule.a(target as RNGestureHandlerModule)
            }
            18 -> {
                val handler: GestureHandlerState? = (target as GestureNode).handler

                // Only a handler in state 2 is disabled and then reset; handlers in any other
                // state, and a null handler, are left alone.
                if (handler != null && handler.state == 2) {
                    handler.setEnabled(false)
                    handler.reset()
                }
            }
            19 -> {
                (target as CloseableHandle).close()
            }
            20 -> {
                val callbackHolder = target as ConfigCallbackHolder
                // The flag is set before dispatch() so dispatch already sees the holder as
                // released.
                callbackHolder.released = true
                callbackHolder.dispatch()
            }
            21 -> {
                val observers = (target as ListenerHost).observers as ObserverMap?
                if (observers != null) {
                    // Each entry is released but left in the map; a null map is skipped.
                    val entries = observers.values.iterator()
                    while (entries.hasNext()) {
                        val entry = entries.next() as ObserverEntry
                        entry.release()
                    }
                }
            }
            23 -> {
                (target as HCS999FRF_PSettingsFragment)
                    .refreshDeviceInfo()
            }
            24 -> {
                // The cast allows null, but the !! below throws NullPointerException for a null
                // target.
                val holder = target as CallbackHolder?
                holder!!.released = true
                holder.dispatch()
            }
            25 -> {
                val observers = (target as ObserverRegistry).observers as ObserverMap?
                if (observers != null) {
                    val entries = observers.values.iterator()
                    while (entries.hasNext()) {
                        val entry = entries.next() as ObserverEntry
                        entry.release()
                    }
                }
            }
            27 -> {
                MessageQueueThreadImpl.a(target as SimpleSettableFuture<*>)
            }
            28 -> {
                val composeView = target as AndroidComposeView?
                composeView!!.m1 = false

                // A null stored event throws NullPointerException here.
                val hoverEvent = composeView.g1!!

                // Action 10 is MotionEvent.ACTION_HOVER_EXIT; any other stored event fails fast
                // instead of being replayed.
                if (hoverEvent.getActionMasked() != 10) {
                    throw IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.")
                }

                composeView.A(hoverEvent)
            }
            else -> {
                (target as Callback).invoke()
            }
        }
    }
}
