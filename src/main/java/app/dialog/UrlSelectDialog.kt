/*
 * Centred dialog, sized to 52% of the screen in each direction, that lists urlList with selectData
 * marked. The adapter is built in show, not in init, so urlList and selectData must be set before
 * the first show or the lateinit read throws. Each show builds a fresh adapter and hands it
 * selectListener as its extra. Back presses and outside touches cancel it.
 */
package app.dialog

import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.ActionRunnable
import app.ui.adapter.MultiModeAdapter
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.UrlData
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

class UrlSelectDialog(context: Context) : BaseDialog(context) {
    lateinit var adapter: MultiModeAdapter
    val recyclerView: RecyclerView
    lateinit var selectData: UrlData
    var selectListener: ActionRunnable<*, *>? = null
    lateinit var urlList: ArrayList<*>

    init {
        setContentView(R.layout.layout_dialog_url_select)
        window?.setGravity(Gravity.CENTER)
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(metrics)
        val params = window?.attributes
        // A 1080×1920 display gives 561×998 pixels, since toInt truncates 561.6 and 998.4.
        params?.width = (metrics.widthPixels * 0.52).toInt()
        params?.height = (metrics.heightPixels * 0.52).toInt()
        window?.setAttributes(params)
        recyclerView = findViewById(R.id.recycler_multi)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    override fun show() {
        val layout = LinearLayoutManager(context)
        recyclerView.layoutManager = layout
        adapter = MultiModeAdapter(
            context,
            urlList, selectData
        )
        recyclerView.adapter = adapter
        adapter.extra = selectListener
        super.show()
    }
}
