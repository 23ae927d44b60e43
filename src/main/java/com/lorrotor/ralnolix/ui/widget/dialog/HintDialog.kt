/*
 * Offers a centred hint dialog with a title, a text and cancel and confirm buttons, plus a builder
 * that configures it alongside a separate InfoDialog. Both dialogs are created lazily on first
 * access. Most setters write the same text and click handlers into both, but some touch only one
 * of them. create and show return the InfoDialog, while build returns the HintDialog after
 * attaching a one-shot alignment of its text. Every button handler here dismisses its own dialog
 * after running the listener, if there is one.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import app.dialog.InfoDialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorInt
import com.lorrotor.ralnolix.R
import click.ClickUtils as ViewListenerBinder
import app.util2.StringKey
import language.StringManager as StringProvider

class HintDialog(context: Context) : BaseDialog(context) {
    private val titleView : TextView
    private val hintView : TextView
    private val cancelButton : TextView
    private val confirmButton : TextView
    private val divider : View

    var index : Int = 0
    var hint : String = ""
    var confirmOnly : Boolean = false

    init {
        setContentView(R.layout.dialog_hint)
        window?.run {
            setGravity(Gravity.CENTER)
        }
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params

        titleView = findViewById(R.id.tvTitle)
        hintView = findViewById(R.id.tvHint)
        cancelButton = findViewById(R.id.btnCancel)
        divider = findViewById(R.id.vLine)
        confirmButton = findViewById(R.id.btnConfirm)

        cancelButton.text = StringProvider.getString(StringKey.BUTTON_CANCEL_TEXT)

        ViewListenerBinder.setOnClick(cancelButton) { dismiss() }
    }

    class DialogBuilder(private val context: Context) {
        /**
         * Created on first access, so any setter that touches hintDialog builds it, even if only
         * the InfoDialog is shown later.
         */
        val hintDialog: HintDialog by lazy { HintDialog(context) }

        /**
         * The confirm dialog (InfoDialog) that create and show return; build returns the hint
         * dialog. Callers mix the setters of both forms, so the text and button setters fill both
         * dialogs and whichever one is shown carries them.
         */
        val dialog: InfoDialog by lazy { InfoDialog(context) }

        fun setMessage(text: String?): DialogBuilder {
            dialog.infoTextView.text = text
            hintDialog.hintView.text = text
            dialog.infoTextView.text = text
            return this
        }

        /** The listener gets the dialog and the button; the dialog closes after it returns. */
        fun setPositiveButton(text: String?, listener: ((Any?, Any?) -> Unit)?): DialogBuilder {
            // The InfoDialog's button gets a plain click listener, while the HintDialog's goes
            // through ViewListenerBinder.
            dialog.confirmButton.text = text
            dialog.confirmButton.setOnClickListener { view ->
                listener?.invoke(dialog, view)
                dialog.dismiss()
            }
            hintDialog.confirmButton.text = text
            ViewListenerBinder.setOnClick(hintDialog.confirmButton) { view ->
                listener?.invoke(dialog, view)
                hintDialog.dismiss()
            }
            return this
        }

        fun setConfirmButton(text: String?, listener: ((Any?, Any?) -> Unit)?): DialogBuilder = setPositiveButton(text, listener)

        /** The listener forms that take the dialog alone. */
        fun setPositiveButton(text: String?, listener: (InfoDialog) -> Any?): DialogBuilder = setPositiveButton(text) { d, _ -> listener(d as InfoDialog) }
        /**
         * Same as above for the cancel buttons, through the two-argument setNegativeButton.
         */
        fun setNegativeButton(text: String?, listener: (InfoDialog) -> Any?): DialogBuilder = setNegativeButton(text) { d, _ -> listener(d as InfoDialog) }
        fun setConfirmButton(text: String?, listener: (InfoDialog) -> Any?): DialogBuilder = setPositiveButton(text, listener)
        /** The cancel button and a confirm button in the given colour, as the add-device pages call them. */
        fun setCancelButton(text: String?, listener: (InfoDialog) -> Any?): DialogBuilder = setNegativeButton(text, listener)
        /**
         * The colour applies only to the InfoDialog's confirm button; setConfirmActionWithColor is
         * the HintDialog counterpart.
         */
        fun setConfirmButton(text: String?, @ColorInt color: Int, listener: (InfoDialog) -> Any?): DialogBuilder {
            dialog.confirmButton.setTextColor(color)
            return setPositiveButton(text, listener)
        }
        fun setColoredButton(text: String?, @ColorInt color: Int, listener: (InfoDialog) -> Any?): DialogBuilder = setConfirmButton(text, color, listener)
        /** The confirm dialog's OK / action button, as the scanner calls it. */
        fun setOkButton(text: String?, listener: (InfoDialog) -> Any?): DialogBuilder = setPositiveButton(text, listener)
        fun setActionButton(text: String?, listener: (InfoDialog) -> Any?): DialogBuilder = setPositiveButton(text, listener)
        /** The confirm button's text; that button then only closes the dialog. */
        var confirmText: CharSequence?
            get() = dialog.confirmButton.text
            set(value) {
                // Replaces any earlier confirm listener with a plain dismiss, and only on the
                // InfoDialog.
                dialog.confirmButton.text = value
                dialog.confirmButton.setOnClickListener { dialog.dismiss() }
            }
        /** The left (negative) and right (positive) buttons under the names some pages call them by. */
        fun setLeftButton(text: String?, listener: (InfoDialog) -> Any?): DialogBuilder = setNegativeButton(text, listener)
        fun setRightButton(text: String?, listener: (InfoDialog) -> Any?): DialogBuilder = setPositiveButton(text, listener)
        /** The second (ignore / exit) button beside confirm, as the upgrade prompt calls it. */
        fun setButton(text: String?, listener: (InfoDialog) -> Any?): DialogBuilder = setNegativeButton(text, listener)

        /**
         * Mirrors setPositiveButton for the cancel buttons of both dialogs, again passing the
         * InfoDialog and the clicked view to the listener.
         */
        fun setNegativeButton(text: String?, listener: ((Any?, Any?) -> Unit)?): DialogBuilder {
            dialog.cancelButton.text = text
            dialog.cancelButton.setOnClickListener { view ->
                listener?.invoke(dialog, view)
                dialog.dismiss()
            }
            hintDialog.cancelButton.text = text
            ViewListenerBinder.setOnClick(hintDialog.cancelButton) { view ->
                listener?.invoke(dialog, view)
                hintDialog.dismiss()
            }
            return this
        }

        /** The hint a guest gets instead of a change: the guest text and a confirm button that closes it. */
        fun setGuestHint(): DialogBuilder = setMessage(StringProvider.getString(StringKey.HOME_GUEST_HINT))
            .setPositiveButton(StringProvider.getString(StringKey.BUTTON_CONFIRM_TEXT), null)

        /** The guest hint under the name the settings pages call it by. */
        fun setGuestMode(): DialogBuilder = setGuestHint()
        /**
         * The guest hint passes a null listener, and because the handlers call listener?.invoke,
         * its confirm button only dismisses.
         */
        fun setCloseOnly(): DialogBuilder = setGuestHint()

        /** Asks a guest to complete the account: the button opens completion (GuestCompleteHandler 0), cancel closes. */
        fun setGuestComplete(): DialogBuilder = setMessage(StringProvider.getString(StringKey.HOME_GUEST_HINT))
            .setNegativeButton(StringProvider.getString(StringKey.BUTTON_CANCEL_TEXT), null)
            .setPositiveButton(StringProvider.getString(StringKey.BUTTON_GO_COMPLETE_TEXT)) { _: Any?, view: Any? ->
                app.dialog.GuestCompleteHandler(this, 0).invoke(view as View)
            }

        /** The message text as a property: setting it is setMessage. */
        @set:JvmName("setMessageText")
        var message: String?
            get() = dialog.infoTextView.text?.toString()
            set(value) { setMessage(value) }

        /** Centres the message in whichever dialog is shown. */
        fun setCenterMessage(): DialogBuilder {
            // This centres the message for both dialogs, whereas create(true) centres only the
            // InfoDialog's.
            dialog.infoTextView.gravity = Gravity.CENTER
            hintDialog.hintView.gravity = Gravity.CENTER
            return this
        }

        /**
         * Only the InfoDialog's cancelable flag changes; the HintDialog keeps its own.
         */
        fun setCancelable(cancelable: Boolean): DialogBuilder {
            dialog.setCancelable(cancelable)
            return this
        }

        /** The configured confirm dialog; [center] centres the message. */
        fun create(center: Boolean): InfoDialog {
            // With center set to false the gravity is left as it is, so an earlier
            // setCenterMessage still holds.
            if (center) dialog.infoTextView.gravity = Gravity.CENTER
            return dialog
        }

        /**
         * Shows the InfoDialog with center set to false; the HintDialog is never shown through
         * this path.
         */
        fun show(): InfoDialog = create(false).also { it.show() }
        fun setCancelAction(
            text: String?,
            listener: (View) -> Unit
        ): DialogBuilder {
            // The listener receives each dialog's text view, not the button: hintView for the
            // HintDialog and infoTextView for the InfoDialog.
            hintDialog.cancelButton.text = text
            ViewListenerBinder.setOnClick(hintDialog.cancelButton) {
                listener.invoke(hintDialog.hintView)
                hintDialog.dismiss()
            }
            dialog.cancelButton.text = text
            dialog.cancelButton.setOnClickListener {
                listener.invoke(dialog.infoTextView)
                dialog.dismiss()
            }
            return this
        }
        fun setConfirmAction(
            text: String?,
            listener: (View) -> Unit
        ): DialogBuilder {
            hintDialog.confirmButton.text = text
            ViewListenerBinder.setOnClick(hintDialog.confirmButton) {
                listener.invoke(hintDialog.hintView)
                hintDialog.dismiss()
            }
            dialog.confirmButton.text = text
            dialog.confirmButton.setOnClickListener {
                listener.invoke(dialog.infoTextView)
                dialog.dismiss()
            }
            return this
        }
        fun setConfirmActionWithColor(
            text: String?,
            @ColorInt color: Int,
            listener: ((View) -> Unit)?
        ): DialogBuilder {
            // Only the HintDialog is configured here, unlike setConfirmAction, which fills both
            // dialogs.
            hintDialog.confirmButton.text = text
            hintDialog.confirmButton.setTextColor(color)
            ViewListenerBinder.setOnClick(hintDialog.confirmButton) {
                listener?.invoke(hintDialog.hintView)
                hintDialog.dismiss()
            }
            return this
        }
        fun setConfirmOnly(
            text: String?
        ): DialogBuilder {
            // Sets the flag and hides cancel and its divider on the HintDialog only; its confirm
            // button then just dismisses.
            hintDialog.confirmOnly = true
            hintDialog.cancelButton.visibility = View.GONE
            hintDialog.divider.visibility = View.GONE
            hintDialog.confirmButton.text = text
            ViewListenerBinder.setOnClick(hintDialog.confirmButton) {
                hintDialog.dismiss()
            }
            return this
        }
        /** The one-button form of the confirm dialog: cancel and its divider are hidden; the listener gets the dialog. */
        fun setSingleButton(text: String?, listener: (InfoDialog) -> Any?): DialogBuilder {
            // Hides the InfoDialog's cancel button and divider before wiring confirm; the
            // HintDialog keeps both of its buttons.
            dialog.cancelButton.visibility = View.GONE
            dialog.divider.visibility = View.GONE
            return setPositiveButton(text, listener)
        }
        /**
         * Both setSingleButton overloads take a String and a one-parameter function, which erase
         * to the same JVM signature, so this one needs its own JVM name.
         */
        @JvmName("setSingleButtonForView")
        fun setSingleButton(
            text: String?,
            listener: (View) -> Unit = {}
        ): DialogBuilder {
            hintDialog.cancelButton.visibility = View.GONE
            hintDialog.divider.visibility = View.GONE
            hintDialog.confirmButton.text = text
            ViewListenerBinder.setOnClick(hintDialog.confirmButton) {
                listener.invoke(hintDialog.hintView)
                hintDialog.dismiss()
            }
            return this
        }
        fun setTitle(
            text: String
        ): DialogBuilder {
            hintDialog.titleView.text = text
            dialog.titleTextView.text = text
            // An empty title hides both title views, so setTitle("") removes the header; any other
            // text shows it.
            if(text.isNotEmpty()) {
                hintDialog.titleView.visibility = View.VISIBLE
                dialog.titleTextView.visibility = View.VISIBLE
            } else {
                hintDialog.titleView.visibility = View.GONE
                dialog.titleTextView.visibility = View.GONE
            }
            return this
        }
        fun setContent(
            text: String
        ): DialogBuilder {
            // Only the HintDialog gets this text; setMessage fills both dialogs.
            hintDialog.hintView.text = text
            return this
        }
        fun build(center : Boolean) : HintDialog {
            hintDialog.hintView.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed on the first call, so the alignment is applied only once.
                        hintDialog.hintView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Up to two lines are always centred. Three or more lines are left-aligned
                        // unless center is true, in which case the gravity stays as it was: three
                        // lines with center false give LEFT.
                        if(hintDialog.hintView.lineCount > 2) {
                            if(!center) {
                                hintDialog.hintView.gravity = Gravity.LEFT
                            }
                        } else {
                            hintDialog.hintView.gravity = Gravity.CENTER
                        }
                    }
                }
            )
            return hintDialog
        }
    }
}
