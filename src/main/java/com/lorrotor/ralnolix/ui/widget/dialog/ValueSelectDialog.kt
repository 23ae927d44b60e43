package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView

import com.lorrotor.ralnolix.R

import adapter.ValueSelectAdapter

import click.onClick
import app.ext.onItemClick

import java.util.ArrayList

import app.util2.StringKey as TextKey
import language.LanguageManager

import localize.LocalizedText

class ValueSelectDialog(context: Context) : BaseDialog(context) {

    private val listView: ListView
    private var cancelView: TextView? = null

    var values = arrayListOf<ValueSelectAdapter.Item>()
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

        // cancelView is nullable, so the label and the dismiss click apply only when the view was
        // looked up above.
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
         * The callback gets only the row position. Mapping it back to an entry in values is up to
         * the caller.
         */
        fun setOnItemClickListener(block: (position: Int) -> Unit) {
            dialog.listView.onItemClick { position ->
                block.invoke(position)
            }
        }

        /**
         * Stores the list, sets hasValues to true and builds a fresh adapter on every call, so
         * calling it again replaces the previous items.
         */
        fun setItems(values: ArrayList<ValueSelectAdapter.Item>) {
            dialog.values = values
            dialog.hasValues = true
            dialog.listView.adapter =
                ValueSelectAdapter(dialog.context, dialog.values, dialog.hasValues)
        }

    }

}
