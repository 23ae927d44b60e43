/*
 * Dispatches taps on the settings screen to one action per integer type fixed at construction.
 * Most branches cast the argument to View and open another fragment or go back. Type 2 instead
 * receives the InfoDialog that triggered it, dismisses it, and opens the system notification
 * settings. Types 0 and 9 are blocked for guests: they replace any dialog held in the fragment's
 * alertDialog field with a fresh guest hint, so at most one hint is tracked at a time. The other
 * state read here comes from the shared Business object: the guest flag, and the current home's
 * location and permissions.
 */
package app.feedback.web

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.LanguageFragment
import com.lorrotor.ralnolix.ui.fragment.SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.ThemeSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberListFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomManagementFragment
import com.lorrotor.ralnolix.ui.fragment.home.TimezoneFragment
import com.lorrotor.ralnolix.ui.fragment.home.UnitSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import app.dialog.InfoDialog

/**
 * Taking Any lets one handler class serve both View clicks and dialog callbacks; passing the wrong
 * argument type for a given type value fails with ClassCastException at the cast.
 */
class SettingsClickHandler(val fragment: SettingsFragment, val type: Int) : Function1<Any, Unit> {

    override fun invoke(obj: Any) {
        when (this.type) {
            0 -> {
                val view = obj as View
                if (Business.isGuest) {
                    val alertDialog = this.fragment.alertDialog
                    // Dismissing and clearing the stored dialog before building a new one keeps a
                    // second hint from stacking on top of one already showing.
                    if (alertDialog != null && alertDialog.isShowing) {
                        this.fragment.alertDialog?.dismiss()
                        this.fragment.alertDialog = null
                    }
                    val builder = DialogBuilder(this.fragment.getHostContext())
                    builder.setGuestHint()
                    val hintDialog = builder.create(false)
                    // The new dialog is stored in the fragment before show(), so the next guest
                    // tap can find and dismiss it.
                    this.fragment.alertDialog = hintDialog
                    hintDialog.show()
                } else {
                    val memberListFragment = MemberListFragment()
                    memberListFragment.setArguments(null)
                    this.fragment.openFragment(memberListFragment)
                }
            }
            1 -> {
                val view = obj as View
                this.fragment.openFragment(UnitSettingsFragment())
            }
            2 -> {
                val infoDialog = obj as InfoDialog
                infoDialog.dismiss()
                val intent = Intent()
                // The flag is added once, before the try, so both the notification-settings launch
                // and the fallback launch carry it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The catch covers building and launching the intent, so a failure to launch is
                // redirected to the app details screen.
                try {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                    // On API 26 and above, the extra android.provider.extra.APP_PACKAGE names the
                    // app, and app_uid is added alongside it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.putExtra("android.provider.extra.APP_PACKAGE", this.fragment.getHostContext().getPackageName())
                        intent.putExtra("app_uid", this.fragment.getHostContext().getApplicationInfo().uid)
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        // On API 25 and below, the older app_package and app_uid extras are used
                        // instead.
                        intent.putExtra("app_package", this.fragment.getHostContext().getPackageName())
                        intent.putExtra("app_uid", this.fragment.getHostContext().getApplicationInfo().uid)
                    }
                    this.fragment.startActivity(intent)
                } catch (e: Exception) {
                    // If setting up or launching the notification-settings intent throws, the app's
                    // details screen is opened instead, keyed by package name.
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                    // The fallback reuses the same intent, so any notification extras already
                    // added stay on it next to "package"; only the action is replaced.
                    intent.putExtra("package", this.fragment.getHostContext().getPackageName())
                    this.fragment.startActivity(intent)
                }
            }
            3 -> {
                val view = obj as View
                this.fragment.navigateBack()
            }
            4 -> {
                val view = obj as View
                // Types 4 and 5 build the same notification-settings intent as type 2, but they
                // take a View, so there is no dialog to dismiss first.
                val intent2 = Intent()
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    intent2.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent2.putExtra("android.provider.extra.APP_PACKAGE", this.fragment.getHostContext().getPackageName())
                        intent2.putExtra("app_uid", this.fragment.getHostContext().getApplicationInfo().uid)
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        intent2.putExtra("app_package", this.fragment.getHostContext().getPackageName())
                        intent2.putExtra("app_uid", this.fragment.getHostContext().getApplicationInfo().uid)
                    }
                    this.fragment.startActivity(intent2)
                } catch (e: Exception) {
                    intent2.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent2.putExtra("package", this.fragment.getHostContext().getPackageName())
                    this.fragment.startActivity(intent2)
                }
            }
            5 -> {
                val view = obj as View
                val intent3 = Intent()
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    intent3.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent3.putExtra("android.provider.extra.APP_PACKAGE", this.fragment.getHostContext().getPackageName())
                        intent3.putExtra("app_uid", this.fragment.getHostContext().getApplicationInfo().uid)
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        intent3.putExtra("app_package", this.fragment.getHostContext().getPackageName())
                        intent3.putExtra("app_uid", this.fragment.getHostContext().getApplicationInfo().uid)
                    }
                    this.fragment.startActivity(intent3)
                } catch (e: Exception) {
                    intent3.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent3.putExtra("package", this.fragment.getHostContext().getPackageName())
                    this.fragment.startActivity(intent3)
                }
            }
            6 -> {
                val view = obj as View
                this.fragment.openFragment(LanguageFragment())
            }
            7 -> {
                val view = obj as View
                this.fragment.openFragment(ThemeSettingsFragment())
            }
            8 -> {
                val view = obj as View
                val bundle = Bundle()
                // The room management screen opened from settings always receives "type" 0.
                bundle.putInt("type", 0)
                val roomManagementFragment = RoomManagementFragment()
                roomManagementFragment.setArguments(bundle)
                this.fragment.openFragment(roomManagementFragment)
            }
            9 -> {
                val view = obj as View
                if (Business.isGuest) {
                    val alertDialog = this.fragment.alertDialog
                    if (alertDialog != null && alertDialog.isShowing) {
                        this.fragment.alertDialog?.dismiss()
                        this.fragment.alertDialog = null
                    }
                    val builder2 = DialogBuilder(this.fragment.getHostContext())
                    builder2.setGuestHint()
                    val hintDialog = builder2.create(false)
                    this.fragment.alertDialog = hintDialog
                    hintDialog.show()
                } else {
                    val bundle2 = Bundle()
                    // Both keys are always put into the bundle; without a formal location the map
                    // receives 0.0 for each.
                    var latitude = 0.0
                    var longitude = 0.0
                    if (Business.mSettingHome?.isFormalLocation == true) {
                        // coordinates are stored as micro-degrees
                        latitude = ((Business.mSettingHome?.lat ?: 0) / 1000000.0)
                        val i = Business.mSettingHome?.lon ?: 0
                        // Longitude uses the same scaling: -122419416 gives -122.419416.
                        longitude = (i / 1000000.0)
                    }
                    bundle2.putDouble("latitude", latitude)
                    bundle2.putDouble("longitude", longitude)
                    val googleMapFragment = GoogleMapFragment()
                    googleMapFragment.setArguments(bundle2)
                    this.fragment.openFragment(googleMapFragment)
                }
            }
            else -> {
                // Every type other than 0 to 9 lands here. When no home is loaded, or the user is
                // neither owner nor right code 1, the tap does nothing and shows no message.
                val view = obj as View
                // only the home owner or a member with right code 1 may change the timezone
                if (Business.mSettingHome != null && (Business.mSettingHome?.owner == 1 || Business.mSettingHome?.rightCode == 1)) {
                    val bundle3 = Bundle()
                    val timezoneFragment = TimezoneFragment()
                    timezoneFragment.setArguments(bundle3)
                    this.fragment.openFragment(timezoneFragment)
                }
            }
        }
    }

}
