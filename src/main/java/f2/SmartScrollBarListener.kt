package f2

import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.smartPlus.ui.widget.smartScrollBar.SmartScrollBar

/** The list scroll listener: kind 1 moves the bound SmartScrollBar's thumb. */
class SmartScrollBarListener(private val target: Any, private val kind: Int) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        (target as SmartScrollBar).invalidate()
    }
}
