package app.callback3

import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.http.response.SmartSceneQueryResponse
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartManageFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

/**
 * A list screen's answer to a row action. Kind 27 (scene management): the scene's name is shown
 * with cancel and delete; delete removes the scene (app.ble2.ActionDispatcher kind 8).
 */
class AdapterCallback(val fragment: Any, val kind: Int) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        val manage = fragment as SpSmartManageFragment
        val scene = item as SmartSceneQueryResponse
        HintDialog.DialogBuilder(manage.getHostContext())
            .setMessage(scene.sceneName)
            .setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), null)
            .setPositiveButton(LocaleText.getText(StringKey.BUTTON_DELETE_TEXT), app.ble2.ActionDispatcher(8, manage, scene))
            .show()
    }
}
