/*
 * Handles taps on the app configuration screen, with the behaviour picked by the action code given
 * at construction. On confirm, the fragment's pending choices are written to the saved log flag
 * and the shared Business settings. Any cache cleanup happens next, and only then does the restart
 * begin on a background thread.
 */
package app.feedback.web

import app.util2.DeviceModelCache
import app.util2.FileUtils
import app.util2.Preference
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.AppConfigFragment
import java.io.File

/**
 * Action 0 goes back. Any other action saves the log flag, platform and region, then starts
 * RestartTask.
 */
internal class AppConfigClickHandler(private val fragment: AppConfigFragment, private val action: Int) : Function1<Any?, Unit> {

	override fun invoke(it: Any?) {
		when (action) {
			0 -> {
				fragment.popBackStack()
			}
			
			else -> {
				fragment.savedLogFlag = fragment.logFlag
				Business.platform = fragment.platform
				Business.loginIso = "CN"
				// Switching the device test environment invalidates the cached device models
				if (fragment.initialDeviceTest != fragment.deviceTest) {
					// Deletes the product directory and blanks all six stored model version keys,
					// one for each prefix and region pair, so no stored version is left for either
					// environment.
					DeviceModelCache.deleteRecursively(File(FileUtils.getProductDir()))
					var cnModelVer: String by Preference("CN_device_model_ver_2_1", ""); cnModelVer = ""
					var usModelVer: String by Preference("US_device_model_ver_2_1", ""); usModelVer = ""
					var testCnModelVer: String by Preference("test_CN_device_model_ver_2_1", ""); testCnModelVer = ""
					var testUsModelVer: String by Preference("test_US_device_model_ver_2_1", ""); testUsModelVer = ""
					var devCnModelVer: String by Preference("dev_CN_device_model_ver_2_1", ""); devCnModelVer = ""
					var devUsModelVer: String by Preference("dev_US_device_model_ver_2_1", ""); devUsModelVer = ""
				}
				
				Thread(RestartTask(fragment, 0)).start()
			}
		}
	}
}
