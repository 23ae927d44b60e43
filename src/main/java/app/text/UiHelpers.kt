/*
 * Stateless static helpers for string joining, naming small state codes, posting events, logging,
 * Parcel list handling and null-checked view lookups. The describe functions map codes starting at
 * 1 to fixed names. Any code outside a function's range returns the four-letter text "null", not a
 * Kotlin null. The view finders all follow the same steps and differ only in the fragment type
 * they accept.
 */
package app.text

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import org.greenrobot.eventbus.EventBus
import app.util2.Logger2
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3StyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSeasonFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment
import kotlin.jvm.internal.Intrinsics

object UiHelpers {
    /**
     * Returns the builder rather than a String, so callers can keep appending. For example, (42,
     * "id=", ";") builds "id=42;".
     */
    @JvmStatic
    fun joinWithLong(value: Long, prefix: String, suffix: String): StringBuilder =
        StringBuilder(prefix).append(value).append(suffix)

    /**
     * Codes 1 to 5 map in order, from NOT_INITIALIZED to RELEASED. A code of 0, 6 or any negative
     * value gives "null".
     */
    @JvmStatic
    fun describeLoadState(state: Int): String =
        if (state == 1) {
            "NOT_INITIALIZED"
        } else if (state == 2) {
            "INITIALIZING"
        } else if (state == 3) {
            "PENDING_RELEASE"
        } else if (state == 4) {
            "READY"
        } else if (state != 5) {
            "null"
        } else {
            "RELEASED"
        }

    /**
     * Codes 1 to 3 are named. For example, 3 gives INACTIVE and 4 gives "null".
     */
    @JvmStatic
    fun describeStreamState(state: Int): String =
        if (state == 1) {
            "ACTIVE_STREAMING"
        } else if (state == 2) {
            "ACTIVE_NON_STREAMING"
        } else if (state != 3) {
            "null"
        } else {
            "INACTIVE"
        }

    /**
     * Codes 1 to 5 are named, and 5 is Idle. For example, 0 gives "null".
     */
    @JvmStatic
    fun describeMeasureState(state: Int): String =
        if (state == 1) {
            "Measuring"
        } else if (state == 2) {
            "LookaheadMeasuring"
        } else if (state == 3) {
            "LayingOut"
        } else if (state == 4) {
            "LookaheadLayingOut"
        } else if (state != 5) {
            "null"
        } else {
            "Idle"
        }

    /**
     * Codes 1 to 6 are named, and both error states sit at the end, 5 and 6. A code of 7 gives
     * "null".
     */
    @JvmStatic
    fun describeEncoderState(state: Int): String =
        if (state == 1) {
            "INITIALIZING"
        } else if (state == 2) {
            "IDLING"
        } else if (state == 3) {
            "DISABLED"
        } else if (state == 4) {
            "ENABLED"
        } else if (state == 5) {
            "ERROR_ENCODER"
        } else if (state != 6) {
            "null"
        } else {
            "ERROR_SOURCE"
        }

    /**
     * Unlike joinTwo and joinWithLong, this returns a finished String. For example, ("a", "b",
     * "c") gives "abc".
     */
    @JvmStatic
    fun joinThree(value1: String, value2: String, value3: String): String =
        StringBuilder(value1).append(value2).append(value3).toString()

    /**
     * The action is set on event, but postedEvent is the object posted to the default EventBus.
     * Subscribers see the new action only when both arguments are the same object.
     */
    @JvmStatic
    fun setActionAndPost(event: EventMsg, action: Action, postedEvent: EventMsg) {
        event.action = action
        EventBus.getDefault().post(postedEvent)
    }

    @JvmStatic
    fun logMessage(message: String, value: String, logger: Logger2, tag: String) {
        // The message and the value are joined with no separator. For example, ("count=", "3") is
        // logged as "count=3" under the tag.
        val text = StringBuilder(message).append(value).toString()
        logger.logError(tag, text)
    }

    /**
     * Returns the builder, not a String, so callers can keep appending.
     */
    @JvmStatic
    fun joinTwo(value1: String, value2: String): StringBuilder =
        StringBuilder().append(value1).append(value2)

    /**
     * Only the element count is written, as an int, and no elements. The return value equals the
     * count written.
     */
    @JvmStatic
    fun <T> writeListSize(items: ArrayList<T>, parcel: Parcel): Int {
        parcel.writeInt(items.size)
        return items.size
    }

    /**
     * Reads one element from the parcel's current position with the creator and appends it to the
     * list. It returns index plus element, so index 2 with element 1 gives 3.
     */
    @JvmStatic
    fun <T> readListItem(
        creator: Parcelable.Creator<T>,
        parcel: Parcel,
        list: ArrayList<T>,
        index: Int,
        element: Int
    ): Int {
        list.add(creator.createFromParcel(parcel))
        return index + element
    }

    // Each finder below throws with the given expression text when the view is missing.
    @JvmStatic
    fun findViewHcs999Frf(fragment: HCS999FRFFragment, id: Int, expression: String): View {
        // requireView throws IllegalStateException when the fragment has no view, such as before
        // its view is created or after it is destroyed. This happens before the null check below
        // is reached.
        val view = fragment.requireView().findViewById<View>(id)
        // The expression text appears only in the message of the exception thrown for a missing
        // id. It has no other effect.
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewHcs999FrfSettings(fragment: HCS999FRFSettingsFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewHcs999FrfStyle(fragment: HCS999FRFStyleFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewHcs999FrfP(fragment: HCS999FRF_PFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewHcs999FrfPSettings(fragment: HCS999FRF_PSettingsFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewHcs999FrfPStyle(fragment: HCS999FRF_PStyleFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewHis019WrfV3(fragment: HIS019WRF_V3Fragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewHis019WrfV3Settings(fragment: HIS019WRF_V3SettingsFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewHis019WrfV3Style(fragment: HIS019WRF_V3StyleFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewTiCoreControllerSettings(fragment: TiCoreControllerSettingsFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewControllerPort(fragment: ControllerPortFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewControllerSettings(fragment: ControllerSettingsFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewControllerStyle(fragment: ControllerStyleFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewHtv113FrfV4Settings(fragment: HTV113FRF_V4SettingsFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewBlePlanSeason(fragment: BlePlanSeasonFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    @JvmStatic
    fun findViewBlePlanSettings(fragment: BlePlanSettingsFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }

    /**
     * This is the same lookup as the finders above. Its result is typed as the base View, so
     * callers need a cast for any narrower widget type.
     */
    @JvmStatic
    fun findViewHwg004WrfSettings(fragment: HWG004WRFSettingsFragment, id: Int, expression: String): View {
        val view = fragment.requireView().findViewById<View>(id)
        Intrinsics.checkNotNullExpressionValue(view, expression)
        return view
    }
}
