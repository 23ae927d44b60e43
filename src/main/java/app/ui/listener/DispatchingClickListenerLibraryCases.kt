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

/**
 * Kinds of [DispatchingClickListener] that nothing in the app constructs (camera-scan torch,
 * react-native-screens, Material side sheet, text field end icons and date picker, React view
 * internals), moved out verbatim.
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
        }
    }
}
