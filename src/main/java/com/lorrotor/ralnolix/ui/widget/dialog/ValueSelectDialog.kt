/*
 * Bottom sheet that shows a list of ValueBean rows for the user to pick from. Values reach the
 * ListView only through DialogBuilder.setValues, which stores the list on the dialog and installs
 * a new ValueSelectAdapter over it. setOnSelected routes row taps to the caller's callback through
 * ItemSelectListener.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView

import com.lorrotor.ralnolix.R

import app.dialog.ItemSelectListener
import app.ui.adapter.ValueBean
import app.ui.adapter.ValueSelectAdapter

import click.onClick
import app.ext.onItemClick

import java.util.ArrayList

import app.util2.StringKey as TextKey
import language.LanguageManager

import localize.LocalizedText

class ValueSelectDialog(context: Context) : BaseDialog(context) {

    val listView: ListView
    private var cancelView: TextView? = null

    /**
     * Holds the same list reference passed to setValues, and the adapter is handed that same
     * reference.
     */
    var items = arrayListOf<ValueBean>()
    /**
     * setValues sets this to true and passes it to the adapter as its third argument.
     */
    var hasValues = false

    init {
        setContentView(R.layout.dialog_value_select)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.dialog_animation)
        val params = window?.attributes
        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = params
        listView = findViewById(R.id.lvItem)
        if ("RainPoint" != "RainPoint") {
            cancelView = findViewById(R.id.tvCancel)
        }

        cancelView?.apply {
            LocalizedText.set(LanguageManager.Companion, TextKey.BUTTON_CANCEL_TEXT, this)
        }
        cancelView?.onClick {
            dismiss()
        }
    }

    class DialogBuilder(context: Context) {

        val dialog = ValueSelectDialog(context)

        /**
         * The callback gets the ValueBean of the tapped row; the dialog closes after it ran.
         */
        fun setOnSelected(listener: (ValueBean) -> Unit) {
            dialog.listView.onItemClick(ItemSelectListener(0, this, listener))
        }

        /**
         * The cast only changes the static type: with erased generics, no element is checked at
         * runtime, and the suppression silences the compiler's warning about that.
         */
        @Suppress("UNCHECKED_CAST")
        fun setValues(values: ArrayList<ValueBean>) {
            dialog.items = values
            dialog.hasValues = true
            // Each call builds a fresh adapter, so calling setValues again replaces the shown list
            // rather than adding to it.
            dialog.listView.adapter =
                ValueSelectAdapter(dialog.context, dialog.items as ArrayList<Any>, dialog.hasValues)
        }

    }

}
