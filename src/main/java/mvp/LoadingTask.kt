package mvp

import com.lorrotor.ralnolix.base.BaseRnActivity

/** Posted by the React screen's module: kind 1 shows the screen's loading dialog, kind 0 hides it. */
class LoadingTask(private val activity: BaseRnActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) activity.tipDialog?.show() else activity.tipDialog?.dismiss()
    }
}
