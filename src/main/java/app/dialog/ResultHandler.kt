/*
 * Handles an async result according to type, then always runs the Callback2 once. Type 0 expects a
 * View. Type 1 replaces Business.sceneList with a scene query result and posts
 * UPDATE_HOME_FRAGMENT. Type 2 stores a JSONObject as RegionConfig.globalText. Type 3 saves an
 * agreement string in preferences. Any other type expects an InfoDialog. If the argument has the
 * wrong type, the cast throws and the callback does not run.
 */
package app.dialog

import org.greenrobot.eventbus.EventBus

import android.view.View
import app.callback.Callback2
import app.device3.AppInitPresenter
import app.gateway.ViewHelpers
import app.util2.Logger2
import app.util2.Preference
import app.util2.RegionConfig
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.SmartSceneQueryResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.msg.Action
import org.json.JSONObject

class ResultHandler(
    val callback: Callback2,
    val type: Int
) : Function1<Any?, Unit> {

    // 实现invoke方法
    override fun invoke(it: Any?) {
        when (type){
            // 针对不同的场景下，传入不同的泛型参数
            0 -> {
                it as View
                this.callback.invoke()
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val includeNull = (it as Optional<ArrayList<SmartSceneQueryResponse>?>).includeNull
                val sceneList = Business.sceneList
                // The list is cleared before copying, so a null result leaves it empty rather than
                // keeping old scenes.
                sceneList.clear()
                if (includeNull != null) {
                    sceneList.addAll(includeNull)
                }
                // Listeners are told to refresh the home screen before the callback runs, so they
                // see the new sceneList.
                val msg2 = ViewHelpers.newModeMessage("multi")
                msg2.action = Action.UPDATE_HOME_FRAGMENT
                msg2.data1 = "HomeFragment"
                EventBus.getDefault().post(msg2)
                this.callback.invoke()
            }
            2 -> {
                RegionConfig.globalText = (it as JSONObject)
                this.callback.invoke()
                // The log line is written at error level, after the callback has returned.
                Logger2.logError("GlobalTextUtils", "initGlobalText  finish")
            }
            3 -> {
                val agreement = it as String
                val properties = AppInitPresenter.preferenceProperties
                // The sixth entry of preferenceProperties is the property handle that setValue
                // writes through. The key joins SHARE_AREA, "_", SHARE_TARGET and "agree_ver". For
                // example, "eu" and "app" give "eu_appagree_ver".
                val agree_ver = properties[5]
                Preference<String?>(
                    Business.SHARE_AREA + "_" + Business.SHARE_TARGET + "agree_ver",
                    ""
                ).setValue(agree_ver, agreement)
                this.callback.invoke()
            }
            else -> {
                it as InfoDialog
                this.callback.invoke()
            }
        }
    }
}
