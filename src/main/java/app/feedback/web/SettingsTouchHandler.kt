/*
 * Handles touches on the settings switches by setting or clearing one bit of the user's notice
 * mask and sending the result through the fragment's NoticePresenter. Each branch acts only on
 * ACTION_UP and always returns true. Because the event is consumed, the CompoundButton never
 * toggles itself, so the checked state read here is the state before the tap and the code sends
 * its opposite. The mask is reread from Business.mUser on every tap and cached in the fragment's
 * notice field before the bit is changed.
 */
package app.feedback.web

import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.SettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import app.device3.NoticePresenter
import app.util2.AppUtils

class SettingsTouchHandler(val fragment: SettingsFragment, val type: Int) : View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        when (this.type) {
            0 -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    val cbNotice: CompoundButton = this.fragment.cbNotice
                    val isChecked = cbNotice.isChecked
                    AppUtils.vibrate2(this.fragment.getHostContext())
                    // A missing user gives a mask of 0, so switching on sends only the bit being
                    // set.
                    this.fragment.notice = Business.mUser?.notice ?: 0
                    // Example: with notice 6 (binary 110), an unchecked box sends 6 or 1 = 7, and
                    // a checked one sends 6 and inv(1) = 6.
                    if (!isChecked) {
                        (this.fragment.getPresenter() as NoticePresenter).setUserNotice(this.fragment.notice or 1)
                    } else {
                        (this.fragment.getPresenter() as NoticePresenter).setUserNotice(this.fragment.notice and 1.inv())
                    }
                }
                // true is returned for every action, ACTION_DOWN included, so the switch never
                // receives any part of the gesture.
                return true
            }
            1 -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // This switch changes the same bit 1 as type 0, but reads its state from
                    // cbAlarmMobile.
                    val cbAlarmMobile: CompoundButton = this.fragment.cbAlarmMobile
                    val isChecked2 = cbAlarmMobile.isChecked
                    AppUtils.vibrate2(this.fragment.getHostContext())
                    this.fragment.notice = Business.mUser?.notice ?: 0
                    if (!isChecked2) {
                        (this.fragment.getPresenter() as NoticePresenter).setUserNotice(this.fragment.notice or 1)
                    } else {
                        (this.fragment.getPresenter() as NoticePresenter).setUserNotice(this.fragment.notice and 1.inv())
                    }
                }
                return true
            }
            else -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only this branch checks for guests; a guest gets the hint dialog and the
                    // mask is left unchanged.
                    if (Business.isGuest) {
                        val alertDialog = this.fragment.alertDialog
                        if (alertDialog != null && alertDialog.isShowing) {
                            this.fragment.alertDialog?.dismiss()
                            this.fragment.alertDialog = null
                        }
                        val builder = DialogBuilder(this.fragment.getHostContext())
                        builder.setGuestHint()
                        val hintDialog = builder.create(false)
                        this.fragment.alertDialog = hintDialog
                        hintDialog.show()
                    } else {
                        val cbAlarmEmail: CompoundButton = this.fragment.cbAlarmEmail
                        val isChecked3 = cbAlarmEmail.isChecked
                        AppUtils.vibrate2(this.fragment.getHostContext())
                        this.fragment.notice = Business.mUser?.notice ?: 0
                        // Email alerts use bit 2: with notice 1, an unchecked box sends 1 or 2 =
                        // 3, and with notice 3 a checked one sends 3 and inv(2) = 1.
                        if (!isChecked3) {
                            (this.fragment.getPresenter() as NoticePresenter).setUserNotice(this.fragment.notice or 2)
                        } else {
                            (this.fragment.getPresenter() as NoticePresenter).setUserNotice(this.fragment.notice and 2.inv())
                        }
                    }
                }
                return true
            }
        }
    }

}
