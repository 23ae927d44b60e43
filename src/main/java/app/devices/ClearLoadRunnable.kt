package app.devices

import android.app.Activity
import android.app.Dialog
import android.widget.ImageView
import app.home.DialogHolder
import com.lorrotor.ralnolix.R

/**
 * Hides the React screen's load screen (the dialog kept in DialogHolder) on the UI thread. The
 * kinds (3: HomeTouchUtils.hideLoadScreen; 4, 5, 6: a control command's reply, success or timeout) do the same.
 * Kind 2 (the React screens' onCreate, with their activity) shows it instead while the bundle loads.
 */
class ClearLoadRunnable(private val kind: Int) : Runnable {
    private var activity: Activity? = null

    constructor(activity: Activity, kind: Int) : this(kind) {
        this.activity = activity
    }

    override fun run() {
        if (kind == 2) {
            val host = activity ?: return
            if (host.isFinishing || DialogHolder.dialog?.isShowing == true) return
            val image = ImageView(host)
            image.setImageResource(R.drawable.ic_device_loading)
            val dialog = Dialog(host)
            dialog.setContentView(image)
            dialog.setCancelable(false)
            dialog.show()
            DialogHolder.dialog = dialog
            DialogHolder.imageView = image
            return
        }
        val dialog = DialogHolder.dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        DialogHolder.dialog = null
        DialogHolder.imageView = null
    }
}
