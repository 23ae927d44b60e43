/*
 * Shows a centered, cancelable list dialog sized to 52% of the screen's width and height. It lists
 * listData in a RecyclerView through MultiModeAdapter, with selectData as the current choice. The
 * adapter is created in show(), so each show rebuilds it from the current fields and passes
 * selectListener as its extra.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.MultiModeAdapter
import com.lorrotor.ralnolix.bean.UrlData
import com.lorrotor.ralnolix.R
import java.util.ArrayList

class WebSelectDialog(context: Context) : BaseDialog(context) {
    /**
     * selectData and listData must be assigned before show(). Otherwise it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectData: UrlData
    /**
     * Handed to the adapter as extra on each show, and may stay null.
     */
    var selectListener: Any? = null
    lateinit var listData: ArrayList<*>
    lateinit var adapter: MultiModeAdapter
    val recyclerView: RecyclerView
    init {
        setContentView(R.layout.dialog_web_select)
        window?.setGravity(Gravity.CENTER)
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        val lp = window?.attributes
        lp?.width = (0.52 * outMetrics.widthPixels).toInt()
        lp?.height = (0.52 * outMetrics.heightPixels).toInt()
        window?.attributes = lp
        recyclerView = findViewById(R.id.lvType)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

    }

    override fun show() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Reassigning the fields after show doesn't reach this adapter until show runs again.
        adapter = MultiModeAdapter(context, listData, selectData)
        recyclerView.adapter = adapter
        adapter.extra = selectListener
        super.show()
    }

    class DialogBuilder(mContext: Context) {
        /**
         * Only constructs the dialog, and its fields are set on dialog directly.
         */
        val dialog = WebSelectDialog(mContext)
    }
}
