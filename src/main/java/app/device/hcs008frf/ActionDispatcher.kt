/*
 * Turns one two-argument callback into many screen handlers: each instance keeps a target object
 * and a kind code, and invoke casts the target and both arguments to the types that kind expects.
 * Most kinds copy a dialog or picker result into a fragment's fields and views, then close the
 * dialog. Kinds 7, 8 and 9 send JSON requests through a presenter's client. Kind 1 searches text
 * for characters and returns a result, and every other kind returns Unit. Arguments of any other
 * type than a kind expects make the casts throw ClassCastException.
 */
package app.device.hcs008frf

import app.dialog.InputDialog
import app.mvp.ViewRef
import app.dialog.WaterAmountDialog
import com.lorrotor.ralnolix.ui.widget.dialog.WaterVolumeDialog
import app.device3.ClientPresenter
import app.device3.FunctionConsumer
import app.device3.HomeSettingsCallback
import app.device3.HomeSettingsPresenter
import app.device3.IndexedConsumer
import app.device3.RefreshAction
import app.device3.RoomSettingsPresenter
import app.device3.ShareInfoCallback
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.ui.fragment.device.DeviceShareSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFWarningFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4AutoFlushingFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.CreateRoomFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomSettingsFragment
import com.swmansion.rnscreens.RequestResultHandler
import java.math.BigDecimal
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import kotlin.math.floor

/** Two-argument callback shared by several screens; [kind] selects the behaviour. */
class ActionDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int
    ) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        when(kind){
            // Kind 0 keeps the warning threshold as a whole number by truncating, so 12.7f becomes
            // 12.
            0 -> {val fragment = target as HCS008FRFWarningFragment
                val dialog = first as WaterVolumeDialog
                val amount = second as Float
                fragment.warningValue = amount.toInt()
                // A volumeUnit of 0 shows litres; any other value, including a null home, shows
                // gallons, e.g. 10 L gives 10 × 0.2642 = 2.642, rounded half-up to 3.
                fragment.tvUsageValue.text = if (Business.mHome?.volumeUnit == 0) {
                    "${fragment.warningValue}${LocaleText.getText(StringKey.UNIT_CAPACITY_L)}"
                } else {
                    // litres to US gallons
                    val gal = (fragment.warningValue * 0.2642f).toBigDecimal().setScale(0, BigDecimal.ROUND_HALF_UP)
                        .toFloat()
                    if(gal != floor(gal)) "${gal.toBigDecimal().setScale(0, BigDecimal.ROUND_HALF_UP)}${LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)}"
                    else "${gal.toInt()}${LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)}"
                }

                // The hint is rebuilt only after tvUsageValue is set, so the replaced placeholder
                // picks up the new usage text rather than the old one.
                fragment.tvWarningHint.text = fragment.warningHintTemplate
                    .replace("[detection_cycle]", fragment.tvDurationValue.text.toString())
                    .replace("[water_usage]", fragment.tvUsageValue.text.toString())
                dialog.dismiss()}
            // Kind 1 treats target as the set of characters to find and second as the start index,
            // matching case-sensitively; for "a,b" with [','] from 0 it returns Pair(1, 1), the
            // match position and a length of one, or null when nothing matches.
            1 -> {val idx = (first as CharSequence).indexOfAny(target as CharArray, second as Int, false)
                return if (idx >= 0) Pair(idx, 1)
                else null}
            2 ->  {val fragment = target as ControllerSettingsFragment
                val dialog = first as InputDialog
                val desc = second as String
                if (desc.count() == 0)  fragment.editDevice?.setDescByPort("", 2)
                else fragment.editDevice?.setDescByPort(desc, 2)
                // The label is read back from the device rather than taken from the input, so it
                // shows whatever setDescByPort stored for port 2; with no editDevice it becomes
                // null.
                fragment.tvDesc2.text = fragment.editDevice?.getDescByPort(2)
                dialog.dismiss()}
            3 -> {val fragment = target as HTV113FRF_V4AutoFlushingFragment
                val dialog = first as WaterAmountDialog
                val amount = second as Float
                fragment.volume = amount
                // In litres, a fractional volume shows one half-up decimal (2.25f gives 2.3),
                // while a whole one prints the Float as is, e.g. "5.0"; in gallons, 5 L gives
                // 1.321, shown as 1.3.
                fragment.tvVolume.text = if (Business.mHome?.volumeUnit == 0) {
                    if (fragment.volume != floor(fragment.volume)) "${fragment.volume.toBigDecimal().setScale(1, BigDecimal.ROUND_HALF_UP)}${LocaleText.getText(StringKey.UNIT_CAPACITY_L)}"
                    else "${fragment.volume}${LocaleText.getText(StringKey.UNIT_CAPACITY_L)}"
                } else {
                    // litres to US gallons
                    val gal = (fragment.volume * 0.2642f).toBigDecimal().setScale(1, BigDecimal.ROUND_HALF_UP)
                        .toFloat()
                    "$gal${LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)}"
                }
                dialog.dismiss()}
            4 -> {val fragment = target as HTV113FRF_V4PlanSettingsFragment
                // Kinds 4 and 5 write first as the hour and second as the minute before
                // formatting, so the label shows the new time; a timeUnit of 1 passes true to
                // getStartTime.
                fragment.tempPlan.apply {
                    this@apply.hour =  first as Int
                    this@apply.minute = second as Int
                }
                if (Business.mHome?.timeUnit == 1) {
                    fragment.tvTime.text =  fragment.tempPlan.getStartTime(true)
                } else {
                    fragment.tvTime.text =  fragment.tempPlan.getStartTime(false)
                }}
            5 -> {val fragment = target as BlePlanSettingsFragment
                fragment.plan.apply {
                    this@apply.hour =  first as Int
                    this@apply.minute = second as Int
                }
                if (Business.mHome?.timeUnit == 1) {
                    fragment.startTimeText.text = fragment.plan.getStartTime(true)
                } else {
                    fragment.startTimeText.text =  fragment.plan.getStartTime(false)
                }}
            6 -> {val fragment = target as CreateRoomFragment
                val dialog = first as InputDialog
                val room = second as String
                // Kind 6 closes the dialog before filling the name field; saving is allowed only
                // for a non-empty name.
                dialog.dismiss()
                fragment.tvName.setText(room)
                fragment.btnSave.isEnabled = room.isNotEmpty()
                // Selection is cleared first so that only the preset whose label equals the name
                // is marked; when picks the first equal label only.
                fragment.resetSelection()
                when (room) {
                    fragment.tvOne.text.toString() -> fragment.tvOne.isSelected = true
                    fragment.tvTwo.text.toString() -> fragment.tvTwo.isSelected = true
                    fragment.tvThree.text.toString() -> fragment.tvThree.isSelected = true
                    fragment.tvFour.text.toString() -> fragment.tvFour.isSelected = true
                    fragment.tvFive.text.toString() -> fragment.tvFive.isSelected = true
                }}
            7 -> {val fragment = target as HomeSettingsFragment
                val dialog = first as InputDialog
                val content =second  as String
                // An empty home name shows a hint and leaves the dialog open.
                if (content.count() == 0) {
                    AppUtils.showToast(LocaleText.getText(StringKey.CREATE_HOME_EDIT_HINT))
                } else {
                    val presenter = fragment.presenter as HomeSettingsPresenter
                    // Loading is shown before the request; presenter.view!! throws if the view is
                    // gone, and the subscription is kept in fragment.disposable and bound to the
                    // view's auto-dispose.
                    presenter.view?.showLoading()
                    fragment.disposable = presenter.client.setHome(JSONObject().apply {
                        // With no settings home, org.json's put with a null value leaves the hid
                        // key out of the body.
                        this.put("hid", Business.mSettingHome?.hid)
                        this.put("homeName", content)
                    }.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())).configuration()
                        .`as`(presenter.view!!.bindAutoDispose())
                        .subscribe(FunctionConsumer(12, RequestResultHandler(17, presenter, content)),
                            FunctionConsumer(5, HomeSettingsCallback(presenter, 1)))
                    dialog.dismiss()}}
            8 -> {val fragment = target as RoomSettingsFragment
                val dialog = first as InputDialog
                val content =second  as String
                when {
                    content.count() == 0 -> {AppUtils.showToast(LocaleText.getText(StringKey.ROOM_MANAGEMENT_ROOM_NAME_HINT))}
                    else -> {
                        // A rename request is sent only for an existing room whose name changed;
                        // otherwise the dialog just closes.
                        if (fragment.room != null && content != fragment.room!!.roomName) {
                            // Type 0 takes the home id from mSettingHome, any other type from
                            // mHome, and a missing id is sent as an empty string.
                            if (fragment.type == 0) {
                                fragment.disposable = (fragment.presenter as RoomSettingsPresenter).renameRoom(
                                        fragment.type, Business.mSettingHome?.hid ?: "",
                                        fragment.room!!.rid, content)
                            } else {
                                fragment.disposable = (fragment.presenter as RoomSettingsPresenter).renameRoom(
                                        fragment.type, Business.mHome?.hid ?: "",
                                        fragment.room!!.rid, content)
                            }
                        }
                        // The dialog closes whether or not a request was sent; only an empty name
                        // keeps it open.
                        dialog.dismiss()
                    }
                }}
            9 ->{val fragment = target as DeviceShareSettingsFragment
                // Kind 9 expects a Long id and an Int permission, and both are passed on to the
                // success handler as well as sent in the body.
                val uid = first as Long
                val permission= second  as Int
                with (fragment.presenter as ClientPresenter) {
                    (view as ViewRef?)?.showLoading()
                    client.updatePermission(JSONObject().apply {
                        this.put("id", uid)
                        this.put("permission", permission)
                    }.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())).configuration()
                        .subscribe(IndexedConsumer(20, RefreshAction(this, uid, permission)),
                            IndexedConsumer(21, ShareInfoCallback(this, 2)))
                }}
            else -> {val fragment = target as TimerSettingsFragment
                // Every kind not matched above, including values outside 0–9, treats the target as
                // a timer settings fragment.
                fragment.tempTimer.apply {
                    this@apply.hour = first as Int
                    this@apply.minute = second as Int
                }
                fragment.tvTime.text = fragment.tempTimer.getStartTime(Business.mHome?.timeUnit == 1)}
        }
        // Kind 1 has already returned its Pair or null, so only the other kinds reach this Unit
        // result.
        return Unit
    }
}
