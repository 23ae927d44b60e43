package app.feedback.web

import app.util2.DeviceModelCache
import app.util2.FileUtils
import app.util2.Preference
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.AppConfigFragment
import java.io.File

/**
 * Action 0 only calls g1. Any other action saves the log flag, platform and region, then starts
 * DeviceInfo2.
 */
internal class AppConfigClickHandler(private val fragment: AppConfigFragment, private val action: Int) : Function1<Any?, Unit> {

	override fun invoke(it: Any?) {
		when (action) {
			0 -> {
				fragment.popBackStack()
			}
			
			else -> {
				fragment.logFlagPref.setValue(AppConfigFragment.PROPERTIES[0], fragment.logFlag)
				Business.platform = fragment.platform
				// loginIso is set to "CN" whatever platform was chosen.
				Business.loginIso = "CN"
				// Switching the device test environment invalidates the cached device models
				if (fragment.initialDeviceTest != fragment.deviceTest) {
					DeviceModelCache.deleteRecursively(File(FileUtils.getProductDir()))
					// The product directory is deleted and all six region and environment
					// model-version keys are emptied together.
					Preference("CN_device_model_ver_2_1", "").setValue(AppConfigFragment.PROPERTIES[1], "")
					Preference("US_device_model_ver_2_1", "").setValue(AppConfigFragment.PROPERTIES[2], "")
					Preference("test_CN_device_model_ver_2_1", "").setValue(AppConfigFragment.PROPERTIES[3], "")
					Preference("test_US_device_model_ver_2_1", "").setValue(AppConfigFragment.PROPERTIES[4], "")
					Preference("dev_CN_device_model_ver_2_1", "").setValue(AppConfigFragment.PROPERTIES[5], "")
					Preference("dev_US_device_model_ver_2_1", "").setValue(AppConfigFragment.PROPERTIES[6], "")
				}
				
				// The new thread starts only after the preferences above are written.
				Thread(DeviceInfo2(fragment, 0)).start()
			}
		}
	}
}
