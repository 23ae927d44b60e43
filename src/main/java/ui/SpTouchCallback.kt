package ui

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.http.response.SmartSceneQueryResponse
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
import utils.ViewUtils

/**
 * Swipe of a scene row on the smart-scene tab (kind 0): the row's scene name is shown with cancel
 * and delete, and delete removes the scene (app.ble2.ActionDispatcher kind 7).
 */
class SpTouchCallback(val fragment: SpSmartFragment, val kind: Int) : ViewUtils() {
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: ViewHolder): Int = 1

    override fun onDrawItem(view: QMUIRVItemSwipeAction, viewHolder: ViewHolder, state: QMUISwipeAction) {
        val position = viewHolder.bindingAdapterPosition
        if (position < 0 || position >= fragment.sceneList.size) return
        val scene = fragment.sceneList[position] as SmartSceneQueryResponse
        HintDialog.DialogBuilder(fragment.getHostContext())
            .setMessage(scene.sceneName)
            .setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), null)
            .setPositiveButton(LocaleText.getText(StringKey.BUTTON_DELETE_TEXT), app.ble2.ActionDispatcher(7, fragment, scene))
            .show()
    }
}
