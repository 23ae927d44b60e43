package app.dispatch9

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.ui.adapter.CountryAdapter
import app.util2.Logger2
import com.lorrotor.ralnolix.api.http.response.SmartSceneQueryResponse
import com.lorrotor.ralnolix.smartPlus.ui.activity.SmartRnActivity
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartFragment
import com.lorrotor.ralnolix.ui.fragment.login.CountryListFragment

/**
 * The letter listener of the country list's SideIndexBar (CountryListFragment, kind 12): the list
 * jumps to the first country under the touched letter, as CountryAdapter.indexMap (letter to
 * position) gives it. Before the list has loaded there is no adapter and nothing moves.
 */
class Helper(val target: Any?, val kind: Int) {
    fun onLetterChanged(letter: String) {
        when (kind) {
            12 -> {
                val fragment = target as CountryListFragment
                val adapter = fragment.lvCountry.adapter as? CountryAdapter ?: return
                val position = adapter.indexMap[letter] as Int?
                if (position != null) {
                    fragment.lvCountry.setSelection(position)
                }
            }
        }
    }

    /** The screen this listener belongs to, under the name the scene list's handlers read it by. */
    val host: Any? get() = target

    /**
     * A tapped row of the scene list (SpSmartFragment, kind 23): the scene opens in
     * SmartRnActivity, its id in a Bundle under the "data" extra.
     */
    fun onHandle(view: View, position: Int, item: Any?) {
        when (kind) {
            23 -> {
                val fragment = target as SpSmartFragment
                val scene = item as SmartSceneQueryResponse
                Logger2.logError(fragment.logTag, "id=" + scene.id)
                val bundle = Bundle()
                bundle.putInt("id", scene.id)
                val intent = Intent(fragment.getHostContext(), SmartRnActivity::class.java)
                intent.putExtra("data", bundle)
                fragment.startActivity(intent)
            }
        }
    }
}
