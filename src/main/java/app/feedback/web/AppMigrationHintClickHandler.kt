/*
 * Handles taps on the migration hint screen: action 0 goes back, 1 dismisses the hint, and any
 * other action opens a store listing in a new task.
 */
package app.feedback.web

import android.content.Intent
import android.net.Uri
import com.lorrotor.ralnolix.ui.fragment.AppMigrationHintFragment
import kotlin.system.exitProcess

internal class AppMigrationHintClickHandler(
	private val fragment: AppMigrationHintFragment,
	private val action: Int
) : Function1<Any?, Unit> {

	override fun invoke(it: Any?) {
		when (action) {
			0 -> {
				fragment.popBackStack()
			}
			
			1 -> {
				// An empty upgradeConfig ends the process; exitProcess does not return, so the pop
				// below runs only when a config is present.
				if (fragment.upgradeConfig == "") {
					exitProcess(0)
				}
				fragment.popBackStack()
			}
			
			else -> {
				val url = Uri.parse("https://play.google.com/store/apps/details?id=com.lorrotor.app")
				val intent = Intent(Intent.ACTION_VIEW, url)
				intent.action = Intent.ACTION_VIEW
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				fragment.startActivity(intent)
			}
		}
	}
}
