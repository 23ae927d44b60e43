package app.ui.listener

import android.text.method.PasswordTransformationMethod
import app.ui.listeners.ActivityPresenter
import app.ui.listeners.PasswordFieldController
import app.ui.listeners.SearchBoxController
import com.lorrotor.ralnolix.R
import com.facebook.react.views.view.ReactViewGroup
import com.facebook.react.views.view.ReactViewManager
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.sidesheet.SideSheetDialog
import com.king.camera.scan.BaseCameraScanActivity
import com.king.camera.scan.BaseCameraScanFragment
import com.swmansion.rnscreens.CustomSearchView
import com.swmansion.rnscreens.Screen
import com.swmansion.rnscreens.ScreenStackFragment
import com.swmansion.rnscreens.ScreenStackHeaderConfig
import com.swmansion.rnscreens.SearchBarView
import android.view.View
import app.dispatch.PollingThread
import app.splash.SwitchRunnable
import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.WaterCorrectionFragment

/**
 * Kinds of [DispatchingClickListener] that nothing in the app constructs (camera-scan torch,
 * react-native-screens, Material side sheet, text field end icons and date picker, React view
 * internals), and the water-correction branch (the other kinds) that no fragment constructs, moved
 * out verbatim.
 */
class DispatchingClickListenerLibraryCases(private val target: Any, private val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val activity = target as BaseCameraScanActivity
                activity.d?.let {
                    // The current torch state is read once and its inverse applied, so c's
                    // selected state matches the value requested.
                    val next = !activity.d.isTorchEnabled()
                    activity.d.enableTorch(next)
                    activity.c?.isSelected = next
                }
            }
            1 -> {
                val fragment = target as BaseCameraScanFragment
                fragment.d?.let {
                    val next = !fragment.d.isTorchEnabled()
                    fragment.d.enableTorch(next)
                    fragment.c?.isSelected = next
                }
            }
            2 -> {
                val screen = target as Screen
                // The sheet is only closed by this click when the screen allows closing on an
                // outside touch.
                if (screen.sheetClosesOnTouchOutside) {
                    (screen.fragment as ScreenStackFragment).Y0()
                }
            }
            3 -> {
                val dialog = target as SideSheetDialog
                if (dialog.i && dialog.isShowing) {
                    // The windowCloseOnTouchOutside theme value is read once per dialog. k records
                    // that j already holds it, so later clicks skip obtainStyledAttributes. If the
                    // theme does not set it, the default is true.
                    if (!dialog.k) {
                        val typedArray = dialog.context.obtainStyledAttributes(
                            intArrayOf(android.R.attr.windowCloseOnTouchOutside)
                        )
                        dialog.j = typedArray.getBoolean(0, true)
                        typedArray.recycle()
                        dialog.k = true
                    }
                    if (dialog.j) {
                        dialog.cancel()
                    }
                }
            }
            4 -> {
                val controller = target as SearchBoxController
                controller.editText?.let {
                    it.text?.clear()
                    // Text is cleared first so refreshState sees the empty field.
                    controller.refreshState()
                }
            }
            5 -> {
                val presenter = target as ActivityPresenter
                presenter.handleClick()
            }
            6 -> {
                val controller = target as PasswordFieldController
                controller.editText?.let { editText ->
                    val selectionStart = editText.selectionEnd
                    if (controller.editText.transformationMethod is PasswordTransformationMethod) {
                        controller.editText.transformationMethod = null
                    } else {
                        controller.editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionStart >= 0) {
                        controller.editText.setSelection(selectionStart)
                    }
                    // refreshState runs after the swap so it sees the new masking state.
                    controller.refreshState()
                }
            }
            10 -> {
                val picker = target as MaterialDatePicker
                picker.T0()
            }
            11 -> {
                val searchView = target as CustomSearchView
                searchView.b1?.onClick(view)
                searchView.c1.a()
            }
            12 -> {
                ScreenStackHeaderConfig.a(target as ScreenStackHeaderConfig)
            }
            13 -> {
                SearchBarView.k(target as SearchBarView)
            }
            14 -> {
                ReactViewManager.a(target as ReactViewGroup, view)
            }
            else -> {
                val fragment = target as WaterCorrectionFragment
                val business = Business
                val home = business.mHome
                // Any type not matched above lands here, so target must then be a
                // WaterCorrectionFragment. Only the home owner (owner == 1) or a member with
                // rightCode == 1 gets past this check; everyone else returns without effect.
                if (!(
                    (home != null && home.owner == 1 && home != null) ||
                        (home != null && home.rightCode == 1 && home != null)
                    )
                ) {
                    return
                }
                if (fragment.llPressure.visibility != View.VISIBLE) {
                    // A click starts a new PollingThread only when none exists or the last one has
                    // finished, and resets retryCount to 1. Clicks while it is still alive add one
                    // each, so the sixth click overall (1 plus 5 more) is the first that can post
                    // SwitchRunnable, and only if shouldRetry() agrees.
                    if (fragment.pollingThread == null || !fragment.pollingThread!!.isAlive) {
                        val pollingThread = PollingThread(fragment, 26)
                        fragment.pollingThread = pollingThread
                        pollingThread.start()
                        // retryCount is read and written here only while holding fragment.lock.
                        synchronized(fragment.lock) {
                            fragment.retryCount = 1
                        }
                    } else {
                        synchronized(fragment.lock) {
                            fragment.retryCount++
                            if (fragment.retryCount >= 6 && fragment.shouldRetry()) {
                                val activity = AppUtils.getBaseActivity(fragment)
                                if (activity != null) {
                                    // SwitchRunnable goes through runOnUiThread, so it runs on the
                                    // main thread; nothing is posted when no base activity is
                                    // found.
                                    activity.runOnUiThread(
                                        SwitchRunnable(fragment, 23)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
