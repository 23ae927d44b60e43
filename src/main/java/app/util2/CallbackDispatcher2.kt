package app.util2

import org.json.JSONObject

/**
 * Stateless steps picked by [kind]: 0 keeps the loaded English private text table and 1 logs its
 * load error; the dialog button kinds (12, 15, 16, 18, 20, 21, 23, 24, 25, 26) need nothing beyond
 * the dialog closing, which the dialog does itself. 13: the add-device page's Bluetooth hint overlay
 * takes the click so nothing below it gets it (as EventDialogAction 0). 27, 28, 29: posted to the
 * UI thread as a sub-device page starts its one-second step; the page's countdown stays on show.
 */
class CallbackDispatcher2(val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> RegionConfig.englishPrivateText = value as JSONObject
            1 -> Logger2.logError("GlobalTextUtils", "initEnglishPrivateText: " + (value as Throwable).message)
        }
    }
}
