package callback

import com.lorrotor.ralnolix.ui.activity.AddDeviceScanCodeActivity

/** Scanner steps run from its dialogs, by kind. 11: the dialog went away unanswered; scanning resumes. */
class ActivityAction(private val activity: AddDeviceScanCodeActivity, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            11 -> activity.mCameraScan.setAnalyzeImage(true)
        }
        return Unit
    }
}
