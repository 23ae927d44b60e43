/*
 * Bottom sheet for choosing one of three rain-delay lengths (24, 48 or 72 hours) and confirming
 * it. The duration field is the only selection state: each row tap sets it and then calls
 * updateSelectedIcons, which shows the one check icon that matches it. Init calls that same method
 * last, so the default of 24 hours is marked when the dialog opens. Confirmation goes through
 * DialogBuilder, whose listeners read duration at the moment confirm is pressed and then dismiss
 * the dialog.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorrotor.ralnolix.R

import click.onClick

import app.util2.UiConfigHolder

import language.LanguageManager
import app.util2.StringKey as TextKey

import localize.LocalizedText

import app.text.StringUtils


class RainDelaySelectDialog(context: Context): BaseDialog(context) {

    /**
     * Each value maps to one row, as the click handlers and updateSelectedIcons assign them:
     * DURATION_24 to value1, DURATION_48 to value2 and DURATION_72 to value3.
     */
    enum class DelayDuration {
        DURATION_24, DURATION_48, DURATION_72
    }

    private val value1Layout: RelativeLayout
    private val value1Text: TextView
    private val value2Layout: RelativeLayout
    private val value2Text: TextView
    private val value3Layout: RelativeLayout
    private val value3Text: TextView
    private val selected1Icon: ImageView
    private val selected2Icon: ImageView
    private val selected3Icon: ImageView
    private val cancelButton: TextView
    private val confirmButton: TextView
    private val titleView: TextView

    /**
     * This field is public and is read by the confirm listeners. Code that sets it from outside
     * must call updateSelectedIcons afterwards, or the check marks keep showing the old choice.
     */
    var duration = DelayDuration.DURATION_24

    init {
        setContentView(R.layout.dialog_rain_delay)

        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.dialog_animation)
        val params = window?.attributes
        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = params

        value1Layout = findViewById(R.id.rlValue1)
        value1Text = findViewById(R.id.tvValue1)
        value2Layout = findViewById(R.id.rlValue2)
        value2Text = findViewById(R.id.tvValue2)
        value3Layout = findViewById(R.id.rlValue3)
        value3Text = findViewById(R.id.tvValue3)
        selected1Icon = findViewById(R.id.ivSelected1)
        selected2Icon = findViewById(R.id.ivSelected2)
        selected3Icon = findViewById(R.id.ivSelected3)
        cancelButton = findViewById(R.id.btnCancel)
        confirmButton = findViewById(R.id.btnConfirm)
        titleView = findViewById(R.id.tvTitle)

        val color = UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb
        // SRC_IN keeps each icon's shape and alpha but paints it in the theme color; all three
        // icons share this one filter instance.
        val colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        selected1Icon.colorFilter = colorFilter
        selected2Icon.colorFilter = colorFilter
        selected3Icon.colorFilter = colorFilter

        LocalizedText.set(LanguageManager.Companion, TextKey.TERMINATION_OF_RAIN_DELAY, titleView)
        // Each label is the number followed by the localized hour suffix; for example, the second
        // row shows "48" with the TIME_HOUR_S string appended.
        value1Text.text = StringUtils.builderOf("24").append(LanguageManager.getString(TextKey.TIME_HOUR_S))
        value2Text.text = StringUtils.builderOf("48").append(LanguageManager.getString(TextKey.TIME_HOUR_S))
        value3Text.text = StringUtils.builderOf("72").append(LanguageManager.getString(TextKey.TIME_HOUR_S))
        cancelButton.text = LanguageManager.getString(TextKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = LanguageManager.getString(TextKey.BUTTON_CONFIRM_TEXT)

        value1Layout.onClick {
            duration = DelayDuration.DURATION_24
            updateSelectedIcons()
        }
        value2Layout.onClick {
            duration = DelayDuration.DURATION_48
            updateSelectedIcons()
        }
        value3Layout.onClick {
            duration = DelayDuration.DURATION_72
            updateSelectedIcons()
        }
        cancelButton.onClick {
            dismiss()
        }

        // This runs after the listeners are set, so the icons match the initial DURATION_24 before
        // the first tap.
        updateSelectedIcons()
    }

    /**
     * Leaves exactly one check icon visible, and using GONE rather than INVISIBLE means hidden
     * icons take no room in their rows. For example, after the third row is tapped, duration is
     * DURATION_72, so icons 1 and 2 become GONE and icon 3 becomes VISIBLE.
     */
    fun updateSelectedIcons() {
        when (duration) {
            DelayDuration.DURATION_24 -> {
                selected1Icon.visibility = View.VISIBLE
                selected2Icon.visibility = View.GONE
                selected3Icon.visibility = View.GONE
            }
            DelayDuration.DURATION_48 -> {
                selected1Icon.visibility = View.GONE
                selected2Icon.visibility = View.VISIBLE
                selected3Icon.visibility = View.GONE
            }
            DelayDuration.DURATION_72 -> {
                selected1Icon.visibility = View.GONE
                selected2Icon.visibility = View.GONE
                selected3Icon.visibility = View.VISIBLE
            }
            else -> {
                duration = DelayDuration.DURATION_24
                selected1Icon.visibility = View.VISIBLE
                selected2Icon.visibility = View.GONE
                selected3Icon.visibility = View.GONE
            }
        }
    }

    class DialogBuilder(context: Context) {

        val dialog = RainDelaySelectDialog(context)

        /**
         * The block receives the dialog itself rather than a value, so it can read duration and
         * decide whether to dismiss.
         */
        fun setOnConfirmListener(block: (RainDelaySelectDialog) -> Unit) {
            dialog.confirmButton.onClick {
                block.invoke(dialog)
            }
        }

        /** The listener gets the picked duration on confirm; the dialog then closes. */
        fun setListener(listener: (DelayDuration) -> Any?) = setOnConfirmListener {
            listener.invoke(it.duration)
            it.dismiss()
        }
        /**
         * This and the next method are aliases that forward their listener unchanged to
         * setListener.
         */
        fun setCallback(listener: (DelayDuration) -> Any?) = setListener(listener)
        fun setOnItemClickListener(listener: (DelayDuration) -> Any?) = setListener(listener)

    }

}
