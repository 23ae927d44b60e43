// R8 leftover of library internals (camera scan gestures, Material SearchView and dropdown end-icon delegate) moved verbatim out of TouchFeedbackListener (kinds nothing in the app constructs); not built (build-excluded.txt).
package app.sensor.actions

import android.graphics.PointF
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.async.FocusRequest
import app.async.MeteringPointBuilder
import app.device3.DeviceParamPresenter
import app.device3.DeviceSettingPresenter
import app.device3.GatewaySettingsPresenter
import app.device3.SoftUpdatePresenter
import app.device3.FlowMeterSettingsPresenter
import app.device3.SubDeviceSettingsPresenter
import app.device3.SubDeviceParamPresenter
import app.math.NumberUtils
import app.ui.gesture.ScaleEndEvent
import app.ui.gesture.ScaleUpdateEvent
import app.ui.listener.CameraScanner
import app.ui.listeners.ActivityPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.TariffBean
import com.lorrotor.ralnolix.bean.TariffItemBean
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpHomeFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFWarningFragment
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanCalendarFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewaySettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.Plan801CalendarFragment
import com.lorrotor.ralnolix.ui.fragment.device.PlanCalendarFragment
import com.lorrotor.ralnolix.ui.fragment.device.TariffItemSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TariffSettingFragment
import com.lorrotor.ralnolix.ui.fragment.device.WarningValueSettingsFragment
import com.lorrotor.ralnolix.ui.widget.NullMenuEditText
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.google.android.material.search.SearchView
import com.king.logx.LogX
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.sqrt
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import ui.MeteringPointMapper

/**
 * One listener shared by many screens. kind picks the branch and fixes the concrete type target
 * must have, and a mismatch throws ClassCastException on the first touch. Any kind not listed
 * falls to the else branch, which expects a TariffSettingFragment.
 */
class TouchFeedbackListener(@JvmField val target: Any, @JvmField val kind: Int) :
    View.OnTouchListener {
    /**
     * Returning false lets the view go on to its own click or scroll handling, which the
     * press-feedback branches rely on. Returning true consumes the whole gesture, so those
     * branches act on ACTION_UP themselves and the view's click never fires.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (kind) {
            8 -> {
                val cameraScan = target as CameraScanner

                // Tap-to-focus is only considered while exactly one pointer is down. The same
                // events still reach the pinch handling further down.
                if (event.pointerCount == 1) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            cameraScan.isTapCandidate = true
                            cameraScan.downX = event.x
                            cameraScan.downY = event.y
                            cameraScan.downTime = System.currentTimeMillis()
                        }

                        MotionEvent.ACTION_MOVE -> {
                            val dx = cameraScan.downX - event.x
                            val dy = cameraScan.downY - event.y
                            val dist = sqrt(dy * dy + dx * dx)
                            // The tap flag is recomputed on every move, so drifting back within 20
                            // px re-arms it. A move of (12, 16) gives exactly 20 and clears it.
                            cameraScan.isTapCandidate = dist < 20f
                        }

                        MotionEvent.ACTION_UP -> {
                            // A tap needs the flag still set and a release within 150 ms of the
                            // down, measured on the wall clock.
                            val isQuickTap = cameraScan.isTapCandidate &&
                                    (cameraScan.downTime + 150) > System.currentTimeMillis()

                            if (isQuickTap) {
                                val x = event.x
                                val y = event.y
                                cameraScan.camera?.let { camera ->
                                    val factory = cameraScan.cameraHolder.meteringPointFactory
                                    val mapper = factory as MeteringPointMapper
                                    // mapPoints writes the mapped values back into this array.
                                    // Those values are read out only while the mapper's lock is
                                    // held, so its matrix cannot change in between.
                                    val coords = floatArrayOf(x, y)
                                    // Map view coordinates onto the preview surface; no transform yet gives the invalid point
                                    val mapped: PointF = synchronized(mapper) {
                                        val matrix = mapper.matrix
                                        if (matrix == null) {
                                            MeteringPointMapper.INVALID_POINT
                                        } else {
                                            matrix.mapPoints(coords)
                                            PointF(coords[0], coords[1])
                                        }
                                    }
                                    val point = MeteringPointBuilder()
                                    point.x = mapped.x
                                    point.y = mapped.y
                                    point.size = 0.15f
                                    point.aspectRatio = factory.surfaceAspectRatio
                                    val builder = FocusRequest(point, 7)
                                    val action = FocusRequest(builder)

                                    // When the controller reports the request as unsupported, the
                                    // tap is dropped without feedback.
                                    if (camera.controller.capabilities.focusChecker.isSupported(action)) {
                                        camera.controller.focusHandler.start(action)
                                        LogX.d("startFocusAndMetering: %f, %f", x, y)
                                    }
                                }
                            }
                        }
                    }
                }

                // Every event also runs through the pinch state machine below, whatever the
                // pointer count, after the tap check. This branch always returns true, so the view
                // gets no other handling of the gesture.
                val pressState = cameraScan.pressState
                val touchSlop = pressState.slop
                val listener = pressState.listener
                event.eventTime
                val action = event.actionMasked

                // Feed event into pinch detector
                if (pressState.useScaleDetector) {
                    pressState.scaleDetector.onTouchEvent(event)
                }

                val count = event.pointerCount
                // 0x20: stylus primary button
                val primaryButton = (event.buttonState and 32) != 0
                // state 2 is entered only when a button-held scale begins (set below). Letting go
                // of the button then ends it the same way as lifting the finger.
                val buttonReleased = pressState.state == 2 && !primaryButton
                var cancelled = false

                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP || buttonReleased) {
                    cancelled = true
                }

                // Handle end of gesture
                if (action == MotionEvent.ACTION_DOWN || cancelled) {
                    // A DOWN also clears a scale left over from an earlier gesture, so each
                    // gesture starts from state 0 with no span base.
                    if (pressState.scaling) {
                        pressState.endScale()
                        listener.onScaleEvent(ScaleEndEvent())
                        pressState.scaling = false
                        pressState.spanBase = 0f
                        pressState.state = 0
                    } else if (pressState.isSinglePointer() && cancelled) {
                        pressState.scaling = false
                        pressState.spanBase = 0f
                        pressState.state = 0
                    }
                    // Ending events return here so that no span is computed from the pointer that
                    // is lifting.
                    if (cancelled) return true
                }

                // Pressing the primary button while not scaling records the current point as an
                // anchor. In single-pointer mode that anchor becomes the focal point.
                val justStarted = !pressState.scaling && pressState.scaleEnabled &&
                        !pressState.isSinglePointer() && !cancelled && primaryButton
                if (justStarted) {
                    pressState.anchorX = event.x
                    pressState.anchorY = event.y
                    pressState.state = 2
                    pressState.spanBase = 0f
                }

                val isPointerEvent = action == MotionEvent.ACTION_DOWN ||
                        action == MotionEvent.ACTION_POINTER_UP ||
                        action == MotionEvent.ACTION_POINTER_DOWN || buttonReleased
                val isSecondFinger = action == MotionEvent.ACTION_POINTER_UP

                // On POINTER_UP the lifting finger is still in the event. It is skipped, and the
                // divisor drops by one, so the centroid and span reflect only the fingers that
                // stay. For example, three pointers with one lifting are averaged over the other
                // two.
                val skipIndex = if (isSecondFinger) event.actionIndex else -1
                val effectiveCount = if (isSecondFinger) count - 1 else count

                var centroidX: Float
                var centroidY: Float
                // In single-pointer mode the focal point is the fixed anchor, not the finger.
                // anchorBelow records which side of it the finger is on.
                if (pressState.isSinglePointer()) {
                    centroidX = pressState.anchorX
                    centroidY = pressState.anchorY
                    pressState.anchorBelow = event.y < centroidY
                } else {
                    var sumX = 0f
                    var sumY = 0f
                    for (i in 0 until count) {
                        if (skipIndex != i) {
                            sumX += event.getX(i)
                            sumY += event.getY(i)
                        }
                    }
                    centroidY = sumY / effectiveCount
                    centroidX = sumX / effectiveCount
                }

                var avgDevX = 0f
                var avgDevY = 0f
                for (i in 0 until count) {
                    if (skipIndex != i) {
                        avgDevX += abs(event.getX(i) - centroidX)
                        avgDevY += abs(event.getY(i) - centroidY)
                    }
                }
                // The doubled mean absolute deviation approximates the distance between fingers.
                // For fingers at x=100 and x=300, the centroid is 200, each deviation is 100, the
                // mean is 100, and doubled it gives 200, the real gap.
                avgDevX = avgDevX / effectiveCount * 2.0f
                avgDevY = 2.0f * (avgDevY / effectiveCount)

                // With a single pointer only the vertical deviation counts, so dragging up or down
                // sets the span. With several pointers both axes are combined: devX 200 and devY
                // 150 give a span of 250.
                var currentSpan = if (pressState.isSinglePointer()) {
                    avgDevY
                } else {
                    hypot(avgDevX.toDouble(), avgDevY.toDouble()).toFloat()
                }

                val wasScaling = pressState.scaling
                NumberUtils.roundFloatToInt(centroidX)
                NumberUtils.roundFloatToInt(centroidY)

                // A finger joining or leaving ends any running scale, so the sudden jump in span
                // is not reported as a zoom. Setting spanBase to the new span means a restart
                // needs a fresh change beyond the slop.
                if (!pressState.isSinglePointer() && pressState.scaling &&
                    (currentSpan < 0.0f || isPointerEvent)
                ) {
                    pressState.endScale()
                    listener.onScaleEvent(ScaleEndEvent())
                    pressState.scaling = false
                    pressState.spanBase = currentSpan
                }

                // Every pointer change resets all three span baselines to the new span, so the
                // next MOVE is measured from the new finger layout.
                if (isPointerEvent) {
                    pressState.currentSpan = currentSpan
                    pressState.previousSpan = currentSpan
                    pressState.spanBase = currentSpan
                }

                // In single-pointer mode the span must reach the slop before a scale can start.
                // With several fingers any non-negative span passes this check.
                val slopToCheck = if (pressState.isSinglePointer()) touchSlop else 0

                if (!pressState.scaling && currentSpan >= slopToCheck.toFloat()) {
                    // A scale starts once the span drifts more than touchSlop from its baseline.
                    // It also starts at once if a scale was running when this event began, which
                    // lets it carry across a pointer change. With slop 8 and base 200, a span of
                    // 209 starts it and 207 does not.
                    if (wasScaling || abs(currentSpan - pressState.spanBase) > touchSlop.toFloat()) {
                        pressState.currentSpan = currentSpan
                        pressState.previousSpan = currentSpan
                        listener.onScaleEvent(ScaleEndEvent())
                        pressState.scaling = true
                    }
                }

                // Only MOVE events report updates. previousSpan is rolled forward after reporting,
                // so each update is relative to the event before it.
                if (action == MotionEvent.ACTION_MOVE) {
                    pressState.currentSpan = currentSpan
                    if (pressState.scaling) {
                        val factor = pressState.endScale()
                        listener.onScaleEvent(ScaleUpdateEvent(factor))
                    }
                    pressState.previousSpan = pressState.currentSpan
                }

                return true
            }

            13 -> {
                val searchView = target as SearchView
                if (searchView.g()) {
                    searchView.f()
                }
                return false
            }

            19 -> {
                val activityPresenter = target as ActivityPresenter
                if (event.action == MotionEvent.ACTION_UP) {
                    val now = System.currentTimeMillis()
                    // A gap over 300 ms, or a negative one if the clock moved back, disarms the
                    // tap before onTap runs. So onTap sees tapArmed true only for a second tap
                    // within 300 ms. With taps at 1000 and 1250 ms the second one sees true; at
                    // 1400 ms it would see false.
                    if (now - activityPresenter.lastTapTime !in 0..300) {
                        activityPresenter.tapArmed = false
                    }
                    activityPresenter.onTap()
                    // Armed and timestamped after onTap, so the following tap is judged against
                    // this one.
                    activityPresenter.tapArmed = true
                    activityPresenter.lastTapTime = System.currentTimeMillis()
                }
                return false
            }
        }
    }
}
