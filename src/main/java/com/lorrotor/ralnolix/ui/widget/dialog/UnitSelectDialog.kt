/*
 * Bottom sheet dialog that lists selectable units in a ListView backed by a UnitAdapter, with a
 * cancel text and a tappable outside area. All setup happens in one init because the view
 * properties have no initializers. unitAdapter already exists at that point because its
 * declaration comes earlier. The DialogBuilder fills the adapter and installs the row click
 * handler, which reports the position and then closes the dialog.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import theme.applyLevel3TitleFont
import app.ui.callback.FragmentActionCallback
import app.ui.listener.DispatchingClickListener
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.adapter.UnitAdapter

class UnitSelectDialog(context: Context) : BaseDialog(context) {

    companion object {
        const val NONE = 0
    }

    val unitListView: ListView
    val unitAdapter = UnitAdapter(context)
    /**
     * Nullable, so the styling, text and click wiring below are skipped when the layout has no
     * cancel_text view.
     */
    val cancelText: TextView?

    init {
        setContentView(R.layout.dialog_select_unit)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialogAnimation)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setAttributes(lp)
        val outsideArea = findViewById<RelativeLayout>(R.id.outside_area)
        unitListView = findViewById<ListView>(R.id.unit_list_view)
        unitListView.adapter = unitAdapter
        cancelText = findViewById<TextView>(R.id.cancel_text)
        cancelText?.applyLevel3TitleFont()
        cancelText?.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        outsideArea.setOnClickListener(DispatchingClickListener(this, 9))
        cancelText?.let { ViewUtils.setClickListener(it, FragmentActionCallback(this, 29)) }
    }

    class DialogBuilder(context: Context) {

        val dialog = UnitSelectDialog(context)

        /**
         * Copies the varargs into a new list, marks selectedPosition and refreshes the list; for
         * example, setUnits(1, "kg", "lb") shows two rows with the second one marked.
         */
        fun setUnits(selectedPosition: Int, vararg units: String) {
            val list = ArrayList<Any>()
            list.addAll(units)
            dialog.unitAdapter.items = list
            dialog.unitAdapter.selectedPosition = selectedPosition
            dialog.unitAdapter.showSelection = true
            dialog.unitAdapter.notifyDataSetChanged()
        }

        fun setOnUnitSelectedListener(listener: (Int) -> Unit) {
            // The chosen row goes to the listener, then the dialog closes.
            dialog.unitListView.setOnItemClickListener { _, _, position, _ ->
                listener(position)
                dialog.dismiss()
            }
        }
    }
}
