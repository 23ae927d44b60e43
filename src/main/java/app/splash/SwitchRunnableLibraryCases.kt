package app.splash

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Build
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.async.DurationOption
import app.async.PreviewUseCase
import app.camera.CameraPriorityHolder
import app.check.CheckUtils
import app.dispatch2.TaggedDelegate
import app.dispatch4.CallableRunnable
import app.format.FormatController
import app.format.ScreenLifecycleView
import app.future.LoadTask
import app.future.ResultCallback
import app.layout.SemanticsKeys
import app.lifecycle.LifecycleHolder
import app.model.ClassHolder
import app.recreate.ActivityCallbacks
import app.recreate.PostRunnable
import app.recreate.RecreateHelper
import app.refresh.EventRefreshListener
import app.semantics.NewEntry
import app.semantics.OldEntry
import app.task.Composition
import app.task.DpCodeWrapper
import subscriptions.ResultListener
import app.translation.SemanticsHolder
import app.update.UpdateBuilder
import app.util.ResourceUtils
import app.util.WarningLogger
import app.wrapper.ViewWrapper
import com.google.android.material.carousel.CarouselLayoutManager
import com.reactnativepagerview.NestedScrollableHost
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import speech.annotation.AnnotatedText
import java.io.ByteArrayInputStream
import java.util.ArrayList

// R8 leftover of library internals moved verbatim out of SwitchRunnable: nothing in the app constructs
// these kinds. Not built (build-excluded.txt).
class SwitchRunnableLibraryCases(
    val target: Any,
    val kind: Int,
) : Runnable {
    @SuppressLint("RestrictedApi")
    override fun run() {
        when (kind) {
            1 -> run {
                val helper = target as CameraPriorityHolder
                helper.listener.onCameraAccessPrioritiesChanged()
            }

            2 -> run {
                val pager = target as ViewPager2
                // Measures and lays out the pager again at its current width, height and bounds,
                // so it settles at its existing size without waiting for a normal layout pass.
                pager.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        pager.width,
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                        pager.height,
                        View.MeasureSpec.EXACTLY
                    )
                )
                pager.layout(pager.left, pager.top, pager.right, pager.bottom)
            }

            3 -> run {
                val host = target as NestedScrollableHost
                host.setDidSetInitialIndex(true)
            }

            4 -> run {
                val holder = target as SemanticsHolder
                val detectChange = holder.hasChanges()
                val oldMap = holder.cache
                val composeView = holder.composeView
                // Nothing is diffed or reported unless the holder reports changes. When it does,
                // dirty is cleared at the end.
                if (detectChange) {
                    composeView.o(true)
                    holder.diffRoot(
                        composeView.getSemanticsOwner().a(),
                        holder.lastSnapshot
                    )
                    holder.diffChildren(
                        composeView.getSemanticsOwner().a(),
                        holder.lastSnapshot
                    )
                    // This compare loop must run before the cache is cleared below, because the
                    // cache still holds the previous state it compares against.
                    val nowMap = holder.snapshot()
                    val nowKeys = nowMap.keys
                    val nowMetadata = nowMap.metadata
                    val nowLast = nowMetadata.size - 2
                    // walk the occupied slots of the hash map, eight slots per metadata word
                    if (nowLast >= 0) {
                        var group = 0
                        while (true) {
                            var slots = nowMetadata[group]
                            // A word whose eight bytes all have the top bit set and the lowest bit
                            // clear is passed over without a slot scan.
                            if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                // Every group scans 8 slots except the last, which scans 7. For
                                // example, metadata of size 3 gives nowLast = 1: group 0 reads
                                // slots 0 to 7, and group 1 reads slots 0 to 6.
                                val count = 8 - ((group - nowLast).inv() ushr 31)
                                for (slot in 0 until count) {
                                    // A slot byte below 128 marks an occupied slot. Its key index
                                    // is group * 8 + slot, so group 1, slot 2 is index 10.
                                    if ((slots and 0xffL) < 128L) {
                                        val key = nowKeys[(group shl 3) + slot]
                                        // A key found by the slot scan must map to an entry, or
                                        // the scan fails outright.
                                        val oldEntry = oldMap.get(key) as OldEntry?
                                        val newEntry = nowMap.get(key) as NewEntry?
                                        val node = newEntry?.node
                                            ?: CheckUtils.fail("no value for specified key")
                                        val id = node.id
                                        val config = node.config
                                        val props = config.props
                                        // A node with no cached entry has its text reported
                                        // unconditionally. With no text value, the string "null"
                                        // is reported.
                                        if (oldEntry == null) {
                                            for (entry in config) {
                                                if (entry.key == SemanticsKeys.text) {
                                                    val list = props[SemanticsKeys.text] as List<*>?
                                                    holder.notifyTextChanged(
                                                        id,
                                                        (list?.firstOrNull() as AnnotatedText?).toString()
                                                    )
                                                }
                                            }
                                        } else {
                                            for (entry in config) {
                                                if (entry.key == SemanticsKeys.text) {
                                                    val oldList = oldEntry.config.props[SemanticsKeys.text] as List<*>?
                                                    val oldText = oldList?.firstOrNull() as AnnotatedText?
                                                    val newList = props[SemanticsKeys.text] as List<*>?
                                                    val newText = newList?.firstOrNull() as AnnotatedText?
                                                    if (oldText != newText) {
                                                        holder.notifyTextChanged(id, newText.toString())
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Shifts the next slot's byte into the low eight bits.
                                    slots = slots shr 8
                                }
                                if (count != 8) {
                                    break
                                }
                            }
                            if (group == nowLast) {
                                break
                            }
                            group++
                        }
                    }
                    // Rebuilds the cache from the current snapshot, so the next run compares
                    // against this state.
                    oldMap.clear()
                    val currentMap = holder.snapshot()
                    val currentKeys = currentMap.keys
                    val currentValues = currentMap.values
                    val currentMetadata = currentMap.metadata
                    val currentLast = currentMetadata.size - 2
                    // copy every current entry into the cache
                    if (currentLast >= 0) {
                        var group = 0
                        while (true) {
                            var slots = currentMetadata[group]
                            if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val count = 8 - ((group - currentLast).inv() ushr 31)
                                for (slot in 0 until count) {
                                    if ((slots and 0xffL) < 128L) {
                                        val index = (group shl 3) + slot
                                        val key = currentKeys[index]
                                        val entry = currentValues[index] as NewEntry
                                        oldMap.set(key, OldEntry(entry.node, holder.snapshot()))
                                    }
                                    slots = slots shr 8
                                }
                                if (count != 8) {
                                    break
                                }
                            }
                            if (group == currentLast) {
                                break
                            }
                            group++
                        }
                    }
                    holder.lastSnapshot = OldEntry(
                        composeView.getSemanticsOwner().a(),
                        holder.snapshot()
                    )
                    holder.dirty = false
                }
            }

            5 -> run {
                val activity = target as Activity
                // A finishing activity is left alone.
                if (!activity.isFinishing) {
                    val handler = RecreateHelper.handler
                    val bridgeMethod = RecreateHelper.method
                    val bridgeVersion = Build.VERSION.SDK_INT
                    if (bridgeVersion >= 28) {
                        activity.recreate()
                    } else {
                        // Below API 28, the helper path is tried only if a hook is present. On API
                        // 26 and 27 it also needs bridgeMethod.
                        if ((bridgeVersion != 26 && bridgeVersion != 27 || bridgeMethod != null) &&
                            (RecreateHelper.hookA != null || RecreateHelper.hookB != null)
                        ) {
                            try {
                                // read the activity token and its thread through reflection
                                val token = RecreateHelper.ownerMap.get(activity)
                                // If either lookup is null, the code falls through to the plain
                                // recreate at the end.
                                if (token != null) {
                                    val bundle = RecreateHelper.viewMap.get(activity)
                                    if (bundle != null) {
                                        val application: Application = activity.getApplication()
                                        val callbacks = ActivityCallbacks(activity)
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        handler.post(
                                            CallableRunnable(
                                                29,
                                                callbacks, token
                                            )
                                        )
                                        try {
                                            if (bridgeVersion != 26 && bridgeVersion != 27) {
                                                activity.recreate()
                                            } else {
                                                bridgeMethod!!.invoke(
                                                    bundle,
                                                    token,
                                                    null,
                                                    null,
                                                    0,
                                                    false,
                                                    null,
                                                    null,
                                                    false,
                                                    false
                                                )
                                            }
                                        } finally {
                                            // This is in finally, so the follow-up is posted even
                                            // if recreating throws.
                                            handler.post(PostRunnable(0, application, callbacks))
                                        }
                                        // Returning here skips the fallback recreate, so it runs
                                        // only when the helper path was not taken or threw.
                                        return
                                    }
                                }
                            } catch (ignored: Throwable) {
                            }
                        }
                        // fall back to the platform recreate
                        activity.recreate()
                    }
                }
            }

            6 -> run {
                val stream = target as ByteArrayInputStream
                ResourceUtils.closeStream(stream)
            }

            7 -> run {
                val wrapper = target as DpCodeWrapper
                val taskResult = wrapper.result
                // With no result yet, no listener is called.
                if (taskResult == null) {
                    return
                }
                val result = taskResult.value
                if (result != null) {
                    synchronized(wrapper) {
                        // Listeners are called on a copy, so a listener that changes the list
                        // during its callback does not disturb this loop.
                        val copy: List<ResultListener<Composition>> = ArrayList<ResultListener<Composition>>(wrapper.successListeners)
                        var i = 0
                        val size = copy.size
                        while (i < size) {
                            copy.get(i).onResult(result)
                            i++
                        }
                    }
                } else {
                    val error = taskResult.exception
                    synchronized(wrapper) {
                        val copy: List<*> = ArrayList<Any?>(wrapper.failureListeners)
                        // A failure with no failure listener is logged rather than silently
                        // dropped.
                        if (copy.isEmpty()) {
                            WarningLogger.warning(
                                "Lottie encountered an error but no failure listener was added:",
                                error
                            )
                        } else {
                            var i = 0
                            val size = copy.size
                            while (i < size) {
                                (copy[i] as ResultListener<Throwable>).onResult(error)
                                i++
                            }
                        }
                    }
                }
            }

            10 -> run {
                val layoutManager = target as CarouselLayoutManager
                layoutManager.b1()
            }

            11 -> run {
                val receiver = target as UpdateBuilder
                val callback = receiver.callback as ResultCallback?
                if (callback != null) {
                    callback.onResult(null)
                    // Cleared after the call, so the callback fires at most once.
                    receiver.callback = null
                }
            }

            12 -> run {
                val repo = target as DurationOption
                synchronized(repo.lock) {
                    // Under the lock, current is set to null before it is cancelled, so nothing
                    // reading under the lock sees a task that is being cancelled.
                    repo.pending = null
                    val active = repo.current
                    if (active != null) {
                        repo.current = null
                        repo.cancelTask(active)
                    }
                }
            }

            13 -> run {
                val handle = target as PreviewUseCase
                handle.release()
            }

            17 -> run {
                val refresher = target as SmartRefreshLayout
                val listener: EventRefreshListener? = refresher.p0
                if (listener != null) {
                    listener.onRefresh(refresher)
                } else {
                    // With no refresh listener, n(2000) is called instead.
                    refresher.n(2000)
                }
            }

            18 -> {
                val holder = target as ViewWrapper
                (holder.value as ClassHolder).javaClass
            }

            19 -> run {
                val holder = target as LifecycleHolder
                holder.release()
            }

            24 -> {
                val controller = target as FormatController
                // Refreshes only when the owner's state is 4.
                if (controller.owner.state == 4) {
                    controller.owner.refresh(false)
                }
            }

            25 -> {
                val delegate = target as TaggedDelegate
                // Resets only when the view's state is 9.
                if ((delegate.target as ScreenLifecycleView).state == 9) {
                    (delegate.target as ScreenLifecycleView).reset()
                }
            }

            else -> run {
                val task = target as LoadTask
                task.cancel(true)
            }
        }
    }
}
