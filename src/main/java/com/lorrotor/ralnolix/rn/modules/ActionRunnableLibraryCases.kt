package com.lorrotor.ralnolix.rn.modules

import android.app.Activity
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.util.Rational
import android.view.Surface
import androidx.lifecycle.A_2
import androidx.lifecycle.E_2
import androidx.viewpager2.widget.ViewPager2
import bridge.RejectHandler
import bridge.ResolveHandler
import bridge.ResultBridge
import bridge.StateRedirector
import cachekey.ImageCacheKey
import app.format.CameraController
import camera.FocusMeteringController
import camera.FocusResultListener
import camera.FocusTimeoutTask
import camera.NoOpCaptureCallback
import camera.TrackedRequestListener
import camera.ZoomImpl
import camera.ZoomStateImpl
import cameraconfig.ImmutableOptions
import cameraconfig.MutableOptions
import cameraconfig.OptionPriority
import cameraconfig.SessionCaptureCallback
import cameraconfig.StateSource
import capture.CaptureConfigBuilder
import capture.FocusMeteringRequest
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.service.BleService
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.modules.dialog.DialogModule
import com.facebook.react.uimanager.U_2
import com.reactnativepagerview.NestedScrollableHost
import com.reactnativepagerview.PagerViewViewManager
import app.util2.BleErrorCode
import app.util2.StringKey as TextKey
import core.TextProvider
import app.util2.ToastHelper
import dialog.DialogFragmentHelper
import errors.ErrorResult
import exceptions.CameraOperationException
import futures.ResultCompleter
import imagecache.DiskImageCache
import imagedata.EncodedImageHolder
import interop.RequestOptions
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import monitor.RequestMonitor
import requests.ListenerEntry
import session.SessionStateCallbackWrapper
import app.ui.adapter.LanguageAdapter
import app.bus.MessageBus
import zoom.ZoomSnapshot

// R8 leftover of library internals moved verbatim out of ActionRunnable: nothing in the app constructs
// these kinds. Not built (build-excluded.txt).
class ActionRunnableLibraryCases(
    private val target: Any,
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val kind: Int
) : Runnable {
    /**
     * Builds a kind 8 task from the bridge, the value and the request key. activity and extra are
     * accepted but not kept.
     */
    constructor(bridge: ResultBridge, activity: Activity, value: String, extra: String, requestKey: String) : this(bridge, value, requestKey, 8)

    override fun run() {
        when (kind) {
            2 -> {
                val cache = target as DiskImageCache
                val key = firstArg as ImageCacheKey
                val image = secondArg as EncodedImageHolder
                val pendingWrites = cache.pendingWrites
                // The pending entry is dropped and the image released even if the write fails.
                try {
                    cache.writeToDisk(key, image)
                } finally {
                    pendingWrites.remove(key, image)
                    image.close()
                }
            }
            3 -> {
                val controller = target as CameraController
                val executor = firstArg as Executor
                val captureCallback = secondArg as SessionCaptureCallback
                // The callback set and the executor map are updated together, so every registered
                // callback has an executor.
                val registry = controller.captureCallbackRegistry
                (registry.callbacks as HashSet<SessionCaptureCallback>).add(captureCallback)
                (registry.executors as ArrayMap<SessionCaptureCallback, Executor>)[captureCallback] = executor
            }
            4 -> {
                val focusControl = target as FocusMeteringController
                val completer = firstArg as ResultCompleter
                val action = secondArg as FocusMeteringRequest
                // On an inactive camera the completer fails with code 7, and no focus state or
                // listener is touched.
                if (!focusControl.isActive) {
                    completer.fail(CameraOperationException("Camera is not active.", 7))
                } else {
                    val zoomImpl = focusControl.cameraController.zoomControl.zoomImpl as ZoomImpl
                    val rect = zoomImpl.cropRegion

                    // Without a configured ratio, the crop region's own shape is used. A 4000x3000
                    // crop gives 4/3.
                    val aspectRatio: Rational = when {
                        focusControl.aspectRatio != null -> focusControl.aspectRatio!! // Use given aspect ratio if set.
                        else -> {
                            val cropZoomImpl = focusControl.cameraController.zoomControl.zoomImpl as ZoomImpl
                            val cropRect = cropZoomImpl.cropRegion
                            Rational(cropRect.width(), cropRect.height())
                        }
                    }

                    val afPoints = action.afPoints
                    // A null region limit is treated as 0. The AE and AWB lists below use their
                    // own limits in the same way.
                    val integer = focusControl.cameraController.characteristics.query(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) as Int?
                    val meteringRectangleAfList: MutableList<MeteringRectangle> =
                        focusControl.toMeteringRectangles(afPoints, integer ?: 0, aspectRatio, rect, 1)
                    val aePoints = action.aePoints
                    val integer1 = focusControl.cameraController.characteristics.query(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) as Int?
                    val meteringRectangleAeList: MutableList<MeteringRectangle> =
                        focusControl.toMeteringRectangles(aePoints, integer1 ?: 0, aspectRatio, rect, 2)

                    val awbPoints = action.awbPoints
                    val integer2 = focusControl.cameraController.characteristics.query(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) as Int?
                    val meteringRectangleAwbList: MutableList<MeteringRectangle> =
                        focusControl.toMeteringRectangles(awbPoints, integer2 ?: 0, aspectRatio, rect, 4)

                    when {
                        // The request fails only when all three lists are empty. A single
                        // supported kind of point is enough to proceed.
                        meteringRectangleAfList.isEmpty() && meteringRectangleAeList.isEmpty() && meteringRectangleAwbList.isEmpty() -> {
                            completer.fail(IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."))
                        }
                        else -> {
                            (focusControl.cameraController.resultListeners.listeners as HashSet<Any?>).remove(focusControl.resultListener)

                            // Cancel the previous action.
                            val previousCompleter = focusControl.pendingCompleter
                            // A superseded request fails with code 7, so its caller is not left
                            // waiting once the new completer replaces it.
                            if (previousCompleter != null) {
                                previousCompleter.fail(CameraOperationException("Cancelled by another startFocusAndMetering()", 7))
                                focusControl.pendingCompleter = null
                            }
                            (focusControl.cameraController.resultListeners.listeners as HashSet<Any?>).remove(null)

                            // Cancel the previous cancellation.
                            focusControl.autoCancelFuture?.apply {
                                cancel(true)
                                focusControl.autoCancelFuture = null
                            }


                            // Stored before any request is sent, so the listener and the timeout
                            // tasks created below can complete it.
                            focusControl.pendingCompleter = completer
                            val emptyRectangles = FocusMeteringController.EMPTY_RECTANGLES

                            // Collection.toArray returns the shared empty array itself for an
                            // empty list.
                            val meteringRectanglesAf = meteringRectangleAfList.toArray(emptyRectangles)
                            val meteringRectanglesAe = meteringRectangleAeList.toArray(emptyRectangles)
                            val meteringRectanglesAwb = meteringRectangleAwbList.toArray(emptyRectangles)

                            val executor = focusControl.executor
                            val cameraController = focusControl.cameraController

                            (cameraController.resultListeners.listeners as HashSet<Any?>).remove(focusControl.resultListener)
                            focusControl.autoCancelFuture?.apply {
                                cancel(true)
                                focusControl.autoCancelFuture = null
                            }
                            // An earlier timeout is cancelled so it cannot fire while this request
                            // is pending.
                            focusControl.timeoutFuture?.apply {
                                cancel(true)
                                focusControl.timeoutFuture = null
                            }

                            focusControl.afRectangles = meteringRectanglesAf
                            focusControl.aeRectangles = meteringRectanglesAe
                            focusControl.awbRectangles = meteringRectanglesAwb

                            val sessionUpdateId: Long

                            // Apply the region options to cameras.
                            if (meteringRectanglesAf.size > 0) {
                                focusControl.isAfAutoMode = true
                                focusControl.isFocusCompleted = false
                                focusControl.isFocusSuccessful = false

                                // The returned id is handed to the result listener created below.
                                sessionUpdateId = cameraController.applySessionConfig()
                                // The trigger is sent only if the camera is still active after the
                                // session update.
                                if (focusControl.isActive) {
                                    val builder = CaptureConfigBuilder()
                                    builder.templateType = focusControl.templateType
                                    builder.useRepeatingSurface = true

                                    // Trigger auto focus once, with the AE mode the camera supports.
                                    val options = MutableOptions.create()
                                    options.insert(
                                        RequestOptions.keyOption(CaptureRequest.CONTROL_AF_TRIGGER),
                                        1
                                    )

                                    options.insertWithPriority(
                                        RequestOptions.keyOption(
                                            CaptureRequest.CONTROL_AE_MODE
                                        ),
                                        OptionPriority.HIGH_PRIORITY_REQUIRED, CameraController.getSupportedAeMode(focusControl.cameraController.characteristics, 1)
                                    )

                                    builder.addOptions(
                                        RequestOptions(
                                            ImmutableOptions.from(options)
                                        )
                                    )
                                    builder.addCallback(NoOpCaptureCallback())
                                    focusControl.cameraController.submitRequests(Collections.singletonList(builder.build()))
                                }
                            } else {
                                focusControl.isAfAutoMode = false
                                focusControl.isFocusCompleted = true
                                focusControl.isFocusSuccessful = false
                                sessionUpdateId = cameraController.applySessionConfig()
                            }

                            // The AF state is reset before the new listener is registered, so it
                            // starts from a known value.
                            focusControl.currentAfState = 0
                            val afAutoSupported = cameraController.getSupportedAfMode(1) == 1
                            val listener = FocusResultListener(focusControl, afAutoSupported, sessionUpdateId)
                            focusControl.resultListener = listener

                            cameraController.addResultListener(listener)
                            // Each request gets a new id. The timeout and auto-cancel tasks carry
                            // the id of the request that scheduled them.
                            val requestId = focusControl.focusRequestId + 1
                            focusControl.focusRequestId = requestId
                            val mRunnable = FocusTimeoutTask(focusControl, requestId, 2)

                            val unit = TimeUnit.MILLISECONDS
                            // The 5000 ms timeout is always scheduled, whether or not an
                            // auto-cancel is requested.
                            focusControl.timeoutFuture = executor.schedule(mRunnable, 5000, unit)

                            val autoCancelMillis = action.autoCancelMillis
                            // An autoCancelMillis of 0 or less schedules no auto-cancel.
                            if (autoCancelMillis > 0) {
                                focusControl.autoCancelFuture = executor.schedule(FocusTimeoutTask(focusControl, requestId, 3), autoCancelMillis, unit)
                            }
                        }
                    }
                }
            }
            5 -> {
                val zoomControl = target as LanguageAdapter
                val completer = firstArg as ResultCompleter
                val zoomSnapshot = secondArg as ZoomSnapshot
                if (!zoomControl.isActive) {
                    // Reset the zoom to 1x when the camera is not active.
                    val resetState: ZoomSnapshot
                    // The snapshot is taken inside the same lock as the reset, so the published
                    // state is exactly the 1.0 ratio.
                    synchronized(zoomControl.zoomState as ZoomStateImpl) {
                        (zoomControl.zoomState as ZoomStateImpl).applyZoomRatio(1.0f)
                        resetState = ZoomSnapshot.of(zoomControl.zoomState as ZoomStateImpl)
                    }
                    zoomControl.publishZoomState(resetState)
                    // Fails only after the reset state is published.
                    completer.fail(CameraOperationException("Camera is not active.", 7))
                } else {
                    (zoomControl.zoomImpl as ZoomImpl).setZoomRatio(zoomSnapshot.zoomRatio, completer)
                    (zoomControl.cameraController as CameraController).applySessionConfig()
                }
            }
            7 -> {
                DialogModule.a(target as DialogFragmentHelper, firstArg as Bundle, secondArg as Callback)
            }
            8 -> {
                val bridge = target as ResultBridge
                val value = firstArg as String
                val requestKey = secondArg as String
                val lock = bridge.lock
                // A resolve goes to ResolveHandler with this request key. A reject goes to
                // RejectHandler.
                val promise: Promise = PromiseImpl(
                    ResolveHandler(bridge, requestKey),
                    RejectHandler(bridge)
                )
                // Resolves while holding the bridge's lock.
                synchronized(lock) {
                    promise.resolve(value)
                }
            }
            9 -> {
                val wrapper = target as SessionStateCallbackWrapper
                val session = firstArg as CameraCaptureSession
                val surface = secondArg as Surface
                wrapper.callback.onSurfacePrepared(session, surface)
            }
            10 -> {
                PagerViewViewManager.a(target as ViewPager2, firstArg as U_2, secondArg as NestedScrollableHost)
            }
            11 -> {
                val monitor = target as RequestMonitor
                val requestListener = firstArg as TrackedRequestListener
                val entry = secondArg as ListenerEntry
                Log.d("RequestMonitor", "RequestListener $requestListener done $monitor")
                (monitor.listeners as MutableList<Any?>).remove(entry)
            }
            else -> {
                val redirector = target as StateRedirector
                val previousSource = firstArg as StateSource?
                val newSource = secondArg as StateSource?
                val liveData: A_2 = redirector.liveData as E_2
                // The call for the previous source is skipped when it is null. newSource is passed
                // on even when it is null.
                if (previousSource != null) {
                    liveData.h(previousSource)
                }
                liveData.e(newSource)
            }
        }
    }
}
