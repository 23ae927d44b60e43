/*
 * Cancels a pending web file chooser when a dialog closes, but only while the shared flag is set.
 * The action code picks the fragment type for the cast, so it must match the fragment passed in,
 * or the cast throws.
 */
package app.feedback.web

import android.content.DialogInterface
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.FaqFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackCreateFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackFragment
import kotlin.jvm.internal.Ref

internal class FaqDismissListener(private val state: Ref.BooleanRef, private val fragment: BaseFragment, private val action: Int) :
	DialogInterface.OnDismissListener {

	override fun onDismiss(dialog: DialogInterface?) {
		when (action) {
			0 -> {
				// The flag is read through the Ref at dismissal time, so any code holding the same
				// Ref can clear it first to skip the cancel.
				if (state.element) {
					(fragment as FaqFragment).filePathCallback?.onReceiveValue(null)
				}
			}
			
			1 -> {
				if (state.element) {
					(fragment as FeedbackCreateFragment).filePathCallback?.onReceiveValue(null)
				}
			}
			
			else -> {
				if (state.element) {
					(fragment as FeedbackFragment).filePathCallback?.onReceiveValue(null)
				}
			}
		}
	}
}
