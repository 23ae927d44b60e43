/*
 * Provides a centred text-entry dialog and a builder that configures an InputDialog's field and
 * buttons. EditDialog's init inflates the layout, binds the views and keeps an optional clear
 * button's visibility in step with the field's focus and text. DialogBuilder works on its own
 * InputDialog: its setters write the hint, text, title, filters and button actions into that
 * dialog, and the many alias methods forward to a few core ones. Each filter setter replaces the
 * field's whole filter array, so whichever one is called last decides which filters apply.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.lorrotor.ralnolix.R
import click.ClickUtils as ViewListenerBinder
import app.util2.StringKey
import language.StringManager as StringProvider
import k6.CharFilter
import app.dialog.InputDialog

class EditDialog(context: Context) : BaseDialog(context) {
    private val nameView : TextView
    private val editText : EditText
    /** The text field under the name the handlers read it by. */
    val inputField: EditText get() = editText
    private val cancelButton : TextView
    private val confirmButton : TextView
    private val divider : View
    /**
     * Nullable, and every use below goes through ?., so the dialog still works without a clear
     * button.
     */
    private var clearButton : ImageButton? = null

    init {
        setContentView(R.layout.dialog_edit)
        window?.run {
            setGravity(Gravity.CENTER)
        }
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params

        nameView = findViewById(R.id.tvName)
        editText = findViewById(R.id.editText)
        cancelButton = findViewById(R.id.btnCancel)
        confirmButton = findViewById(R.id.btnConfirm)
        divider = findViewById(R.id.line)
        if("Verdant" != "Verdant") {
            clearButton = findViewById(R.id.btnClear)
        }

        cancelButton.text = StringProvider.getString(StringKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = StringProvider.getString(StringKey.BUTTON_CONFIRM_TEXT)

        ViewListenerBinder.setOnClick(cancelButton) { dismiss() }

        // While the field has focus, the clear button shows only if there is text; losing focus
        // always hides it.
        editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if(hasFocus) {
                clearButton?.visibility = if(editText.text.isEmpty()) View.INVISIBLE else View.VISIBLE
            } else {
                clearButton?.visibility = View.INVISIBLE
            }
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit; for example, deleting the last character makes s empty and
                // hides the button.
                clearButton?.visibility = if(s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Clearing the field fires onTextChanged with empty text, which hides the button again.
        clearButton?.let {
            ViewListenerBinder.setOnClick(it) {
                editText.text.clear()
            }
        }
    }

    /**
     * Builds the input dialog (app.dialog.InputDialog, the same title/field/cancel/confirm dialog
     * under the name the confirm handlers cast to).
     */
    class DialogBuilder(context: Context) {
        val dialog: InputDialog = InputDialog(context)
        val inputDialog: InputDialog get() = dialog
        /**
         * The setSeparator filter reads this on every edit, so changing it takes effect without
         * reinstalling the filter; null lets all input through.
         */
        private var separator: Char? = null
        /**
         * The listener runs first and the dialog then closes, whether or not a listener was given.
         */
        fun setCancelAction(
            text: String?,
            listener: (() -> Unit)?
        ) {
            dialog.cancelButton.text = text
            ViewListenerBinder.setOnClick(dialog.cancelButton) {
                listener?.invoke()
                dialog.dismiss()
            }
        }
        /**
         * Hands the listener the dialog and the field's current text, then dismisses, so unlike
         * setPositiveButton the listener cannot keep the dialog open.
         */
        fun setConfirmAction(
            text: String?,
            listener: ((InputDialog, String) -> Unit)?
        ) {
            dialog.confirmButton.text = text
            ViewListenerBinder.setOnClick(dialog.confirmButton) {
                listener?.invoke(dialog, dialog.inputField.text.toString())
                dialog.dismiss()
            }
        }

        fun setNotCancelable() {
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
        }

        /**
         * Hints longer than 29 characters are drawn at 12 dp across their whole length: a
         * 30-character hint gets the AbsoluteSizeSpan, while a 29-character one keeps the plain
         * text at the default size.
         */
        fun setHint(hint : String) {
            dialog.inputField.hint = hint
            if(hint.length > 29)
            {
                val ss = SpannableString(hint)
                val ass = AbsoluteSizeSpan(12, true)
                ss.setSpan(ass, 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                dialog.inputField.hint = SpannableString(ss)
            }
        }

        /**
         * Moves the cursor to the end of the new text; for example, "abc" leaves the selection at
         * index 3.
         */
        fun setText(newText : String) {
            dialog.inputField.setText(newText)
            dialog.inputField.setSelection(dialog.inputField.text.length)
        }

        /** The hint, the field's focus and the preset text under the names the handlers use. */
        @JvmName("applyInputHint")
        fun setInputHint(hint: String) = setHint(hint)
        /**
         * A null value becomes an empty string, so a null preset clears the field.
         */
        fun setInputText(newText: String?) = setText(newText ?: "")
        /**
         * The builder's one step without arguments is setNotCancelable; the handlers call it under
         * these names. limitLength is the 50-character cap of setInputFilters alone.
         */
        fun initInput() = setNotCancelable()
        fun setInputEnabled() = initInput()
        fun initEditor() = initInput()
        fun prepareInput() = initInput()
        fun applyDefaults() = initInput()
        fun setupInput() = initInput()
        fun setClearable() = initInput()
        fun setNameInputMode() = initInput()
        fun setMessage(hint: String) = setHint(hint)
        /**
         * Writes InputDialog's titleText directly rather than forwarding to another setter.
         */
        fun setTitle(title: String?) { dialog.titleText.text = title }
        fun setValue(newText: String?) = setInputText(newText)
        fun setDefaultValue(newText: String?) = setInputText(newText)
        fun setInitialValue(newText: String?) = setInputText(newText)
        fun setInitialText(newText: String?) = setInputText(newText)
        fun setContent(newText: String?) = setInputText(newText)
        fun configureInput() = initInput()
        fun setNoInput() = initInput()
        fun applyInputStyle() = initInput()
        fun selectInput() = initInput()
        /** The hint and the preset text as properties, as the auto-add page sets them. */
        var inputHint: String
            get() = dialog.inputField.hint?.toString() ?: ""
            set(value) = setHint(value)
        /**
         * Reads and writes go straight to the field. The inputHint property's setter takes the JVM
         * name setInputHint, which is why the function of that name is published as
         * applyInputHint.
         */
        var inputData: String
            get() = dialog.inputField.text.toString()
            set(value) = setText(value)
        /** The cancel button with a step to run before the dialog closes. */
        fun setNegativeButton(text: String?, listener: app.callback.Callback2?) = setCancelAction(text) { listener?.invoke() }
        fun prepare() = initInput()
        fun setSingleLine() = initInput()
        fun setMultiLine() = initInput()
        fun setSelectAllOnFocus() = initInput()
        fun showClearButton() = initInput()
        /**
         * Replaces the filters with a single 50-character cap, dropping any separator filter or
         * CharFilter set earlier.
         */
        fun limitLength() { dialog.inputField.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50)) }

        /**
         * The field's text is stored joined by [char] (port descriptions "a|b|c"), so the
         * character cannot be typed; clearSeparator lifts that again.
         */
        fun setSeparator(char: Char) {
            separator = char
            // Only the inserted range source[start, end) is checked: returning null keeps the
            // input, and any other value replaces it. With '|' as the separator, pasting "a|b"
            // inserts "ab", while typing "x" is kept as it is.
            dialog.inputField.filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
                val sep = separator
                if (sep == null || source.subSequence(start, end).indexOf(sep) < 0) null
                else source.subSequence(start, end).toString().replace(sep.toString(), "")
            })
        }
        /**
         * The filter stays installed but now reads null, so it lets all input through.
         */
        fun clearSeparator() {
            separator = null
        }

        /** The listener gets the dialog and the text as it stands; it closes the dialog itself. */
        fun setPositiveButton(text: String?, listener: (InputDialog, String) -> Any?) {
            dialog.confirmButton.text = text
            // Nothing here dismisses, so the dialog stays open until the listener closes it, and a
            // listener can reject the text and keep the user editing.
            ViewListenerBinder.setOnClick(dialog.confirmButton) {
                listener(dialog, dialog.inputField.text.toString())
            }
        }
        fun setConfirmButton(text: String?, listener: (InputDialog, String) -> Any?) = setPositiveButton(text, listener)
        fun setButton(text: String?, listener: (InputDialog, String) -> Any?) = setPositiveButton(text, listener)
        fun setConfirmListener(text: String?, listener: (InputDialog, String) -> Any?) = setPositiveButton(text, listener)

        /**
         * Sets CharFilter's allowed characters from the vararg and adds the 50-character cap,
         * replacing any earlier filters; the filters run in array order.
         */
        fun setInputFilters(vararg allowed: Char) {
            val filters = arrayOf<InputFilter>(
                CharFilter().apply {
                    this.allowed = allowed.toTypedArray()
                },
                InputFilter.LengthFilter(50)
            )
            dialog.inputField.filters = filters
        }
    }
}
