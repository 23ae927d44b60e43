package app.dispatch6

import android.graphics.Typeface
import android.os.Trace
import androidx.camera.video.internal.compat.quirk.DeactivateEncoderSurfaceBeforeStopEncoderQuirk
import androidx.fragment.app.DefaultSpecialEffectsController
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberListFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomFragment
import com.lorrotor.ralnolix.ui.fragment.home.TimezoneFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterPasswordFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.I0_2
import com.facebook.react.uimanager.UIManagerModule
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.swmansion.rnscreens.gamma.tabs.TabsHost
import capture.PendingCapture
import clicks.ClickAction
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import diagnostics.Diagnostics
import emoji.FontMetadataLoader
import emojidata.EmojiMetadata
import encoder.EncoderCallback
import encoder.EncoderHandle
import endicon.ClearIconDelegate
import endicon.DropdownIconDelegate
import fileio.FileMapper
import flags.FeatureFlags
import flags.FeatureFlagsProvider
import frames.FrameCallbackKind
import frames.FrameScheduler
import futures.ResultSink
import helpers.ComparisonUtils
import jobs.ScheduledJob
import listeners.RegisteredListener
import util.Logger
import mounting.SurfaceManager
import mounting.ViewState
import app.device3.MemberListPresenter
import quirk.DeviceQuirkHolder
import recording.RecordingStep
import recording.VideoRecorder
import recording.VideoSetup
import retry.RetryTask
import tabs.TabsUpdateState
import tags.TagMap
import tasks.SetupRunnable
import timers.FrameCallbackPoster
import timers.IdleTimerManager
import timers.TimerManager
import typeface.TypefaceFactory
import java.util.ArrayList

/**
 * One Runnable serves many posted actions. kind picks the branch, and target must have the type
 * that branch casts to, or run throws ClassCastException. Any kind above 28 falls to the last
 * branch, which expects an ArrayList.
 */
class TaskRunner(val target: Any, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val adapter = target as InfoAdapter
                Trace.beginSection("measureAndLayout")
                try {
                    adapter.view.measureAndLayout(true)
                } finally {
                    Trace.endSection()
                }
                // Layout is measured first, so the semantics check reads the finished layout.
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    adapter.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                // The flag is cleared only after both steps return. If either step throws, it
                // stays true.
                adapter.semanticsCheckPending = false
            }
            2 -> {
                val manager = target as TimerManager
                // This must run on the UI thread. The assertion fails on any other thread.
                UiThreadUtil.assertOnUiThread()
                manager.frameCallback.cancelled = true
            }
            3 -> {
                val poster = target as FrameCallbackPoster
                // posted is set before posting, so a second run before the frame fires posts
                // nothing.
                if (!poster.posted) {
                    poster.posted = true
                    // If the scheduler instance is missing, this throws after posted is already
                    // true.
                    val scheduler = FrameScheduler.instance
                        ?: throw IllegalStateException("ReactChoreographer needs to be initialized.")
                    scheduler.postFrameCallback(FrameCallbackKind.TIMERS_EVENTS, (poster.owner as TimerManager).frameCallback)
                }
            }
            // Same as kind 3, but it posts the idle callback of an IdleTimerManager.
            4 -> {
                val poster = target as FrameCallbackPoster
                if (!poster.posted) {
                    poster.posted = true
                    val scheduler = FrameScheduler.instance
                        ?: throw IllegalStateException("ReactChoreographer needs to be initialized.")
                    scheduler.postFrameCallback(FrameCallbackKind.TIMERS_EVENTS, (poster.owner as IdleTimerManager).idleFrameCallback)
                }
            }
            5 -> {
                val tracker = target as SettleTracker
                // The flag is cleared before any work, so a continuation requested during this run
                // is not treated as already queued.
                tracker.continuationQueued = false
                val behavior = tracker.behavior as SideSheetBehavior<*>
                val dragHelper = behavior.i
                // While the drag helper is still settling, settling continues toward targetState.
                // Otherwise targetState is applied directly, but only when h_2 is 2.
                if (dragHelper != null && dragHelper.isSettling()) {
                    tracker.continueSettling(tracker.targetState)
                } else if (behavior.h_2 == 2) {
                    behavior.y(tracker.targetState)
                }
            }
            6 -> {
                val encoder = target as EncoderHandle
                // This runs when the wait for non-streaming timed out. The encoder surface is
                // deactivated only on devices that have the quirk.
                Diagnostics.warn("Recorder", "The source didn't become non-streaming before timeout. Waited 1000ms")
                if (DeviceQuirkHolder.quirks.get(DeactivateEncoderSurfaceBeforeStopEncoderQuirk::class.java) != null) {
                    VideoRecorder.deactivateSurface(encoder)
                }
            }
            7 -> {
                val setup = (target as RetryTask).setup as VideoSetup
                // A cancelled setup is never retried.
                if (!setup.cancelled) {
                    Diagnostics.warn("Recorder", "Retry setupVideo #" + setup.retryCount)
                    val request = setup.request
                    val timeSource = setup.timeSource
                    val recorder = setup.recorder
                    // The retry starts only after the recorder's pending release completes, and it
                    // runs on the recorder's executor.
                    recorder.getPendingRelease().addListener(SetupRunnable(setup, request, timeSource, 18), recorder.executor)
                }
            }
            8 -> (target as RecordingStep).advance()
            9 -> ((target as PendingCapture).completion as ResultSink).set(null)
            10 -> (target as Callback).invoke(true)
            11 -> (target as TabsHost).d()
            12 -> {
                val state = target as TabsUpdateState
                // scheduled and each change flag are cleared before their handler runs, so a
                // change reported during a handler stays recorded. Content is handled before
                // selection.
                if (state.scheduled) {
                    val host = state.host as TabsHost
                    state.scheduled = false
                    if (state.contentChanged) {
                        state.contentChanged = false
                        TabsHost.c(host)
                    }
                    if (state.selectionChanged) {
                        state.selectionChanged = false
                        TabsHost.a(host)
                    }
                }
            }
            13 -> {
                val loader = target as FontMetadataLoader
                // Returns early when no callback is registered. Only this check holds the lock;
                // the font work below runs outside it.
                synchronized(loader.lock) {
                    if (loader.callback == null) {
                        return
                    }
                }
                try {
                    val font = loader.retrieveFontInfo()
                    val resultCode = font.resultCode
                    if (resultCode == 2) {
                        // The lock is only taken here; nothing else happens for this result code.
                        synchronized(loader.lock) {}
                    }
                    // Every result code except 0 fails, including 2. The exception goes to the
                    // catch below and is reported through onFailed.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // Every beginSection is matched by an endSection in a finally block, so trace
                    // sections stay balanced when creation or parsing throws.
                    val metadata: EmojiMetadata = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context = loader.context
                        val fonts = arrayOf(font)
                        Trace.beginSection(Diagnostics.traceSection("TypefaceCompat.createFromFontInfo"))
                        val typeface: Typeface? = try {
                            TypefaceFactory.impl.createTypeface(context, fonts, 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = FileMapper.mapFile(loader.context, font.uri)
                        // Both the mapped file and the typeface are required.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            EmojiMetadata(typeface, ComparisonUtils.readMetadata(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read again under the lock, so a callback removed while fonts
                    // loaded is not called. cleanUp runs on both success and failure.
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(metadata)
                    }
                    loader.cleanUp()
                } catch (e: Throwable) {
                    synchronized(loader.lock) {
                        loader.callback?.onFailed(e)
                    }
                    loader.cleanUp()
                }
            }
            14 -> (target as ClearIconDelegate).animateIcon(true)
            15 -> {
                val delegate = target as DropdownIconDelegate
                // The popup visibility is read once, so the icon state and popupShown always
                // agree.
                val popupShowing = delegate.autoCompleteTextView.isPopupShowing
                delegate.setIconChecked(popupShowing)
                delegate.popupShown = popupShowing
            }
            16 -> (target as TextInputLayout).d.requestLayout()
            18 -> (target as HomeManagementFragment).h1(MainFragment::class.java)
            21 -> {
                val fragment = target as TimezoneFragment
                fragment.tvCountryName.text = fragment.country?.areaName
                fragment.tvTimezoneName.text = fragment.timezone?.zone
            }
            24 -> {
                val fragment = target as RegisterPasswordFragment
                // This sleeps 500 ms on whatever thread runs it. The activity is then finished
                // only if X0 returns true.
                Thread.sleep(500L)
                if (fragment.X0()) {
                    AppUtils.findActivity(fragment)?.finish()
                }
            }
            22 -> (target as EncoderCallback).execute()
            25 -> (target as ScheduledJob).perform()
            26 -> clearSurface()
            27 -> (target as UIManagerModule).uiImplementation.e(-1)
            28 -> {
                val listener = target as RegisteredListener
                listener.registry.unregister(listener)
            }
            else -> DefaultSpecialEffectsController.g(target as ArrayList<*>)
        }
    }


    /**
     * Tears down a stopped surface in this order: optional view recycling, marking every tag as
     * stopped, then releasing references.
     */
    private fun clearSurface() {
        val manager = target as SurfaceManager
        if ((FeatureFlags.provider as FeatureFlagsProvider).enableViewRecycling()) {
            val registry = manager.viewRegistry
            val surfaceId = manager.surfaceId
            // The views are copied under the registry lock, so recycling works on a snapshot.
            val list = synchronized(registry) {
                ArrayList(registry.a.values)
            }
            val recycler = I0_2(list, surfaceId)
            // Recycling runs inline when already on the UI thread. Otherwise it is posted there
            // and may run after the fields below are set to null.
            if (UiThreadUtil.isOnUiThread()) {
                recycler.invoke()
            } else {
                UiThreadUtil.runOnUiThread(androidx.fragment.app.d_2(recycler, 6))
            }
        }
        // stoppedTags is rebuilt empty and then filled with every tag from viewStates. viewStates
        // must be non-null here, or the !! throws.
        manager.stoppedTags = TagMap(0)
        for (entry: Map.Entry<*, *> in manager.viewStates!!.entries) {
            manager.stoppedTags!!.put(entry.key as Int, manager)
            SurfaceManager.onViewStateDeleted(entry.value as ViewState)
        }
        // References are dropped only after every view state has been handled.
        manager.viewStates = null
        manager.rootView = null
        manager.eventDispatcher = null
        manager.reactContext = null
        manager.themedContext = null
        manager.pendingViews.clear()
        Logger.e("h", "Surface [" + manager.surfaceId + "] was stopped on SurfaceMountingManager.")
    }
}
