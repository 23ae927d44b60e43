/*
 * Click handler that dismisses the given TransparentSetDialog for either value of type.
 */
package app.dialog

import android.view.View
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog

class DismissClickListener(
    val dialog: TransparentSetDialog,
    val type: Int
) : Function1<View, Unit> {

    // 实现Function1接口的invoke方法，处理点击事件
    override fun invoke(it: View) {
        // Both branches do the same thing, so the type value does not change the result.
        when (this.type){
            0 -> {
                TransparentSetDialog.NONE
                this.dialog.dismiss()
            }
            else -> {
                TransparentSetDialog.NONE
                this.dialog.dismiss()
            }
        }
    }
}
