package app.dispatch2

import adapters.RoomDragListener
import adapters.RoomPanelHolder
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterVerifyCodeFragment
import listeners.OnItemClickListener
import panels.DragListener
import panels.PanelHolder
import app.device3.RegisterPresenter
import tasks.TaskState
import app.input.InputCompleteListener

/**
 * Shared delegate whose behaviour depends on [kind]; [target] holds the object
 * each callback works on.
 */
class TaggedDelegate : RoomDragListener, InputCompleteListener, DragListener, OnItemClickListener {

    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }


    override fun onStartDrag(holder: PanelHolder) {
        (target as SpInfoSettingsFragment).panelTouchHelper.startDrag(holder)
    }

    override fun onStartDrag(holder: RoomPanelHolder) {
        (target as RoomSettingsFragment).panelTouchHelper.startDrag(holder)
    }

    override fun onInputComplete() {
        val fragment = target as RegisterVerifyCodeFragment
        val current = fragment.verifyCode
        val view = fragment.codeView
        if (current != view.editContent) {
            fragment.verifyCode = fragment.codeView.editContent
            fragment.verifyTask = (fragment.getPresenter() as RegisterPresenter)
                .checkVerifyCode(0, fragment.verifyCode, fragment.account)
            return
        }
    }

    override fun onInputIncomplete() {
        val fragment = target as RegisterVerifyCodeFragment
        fragment.verifyCode = fragment.codeView.editContent
    }

    override fun onItemClick(position: Int) {
        when (kind) {
            11 -> {
                val fragment = target as RoomSettingsFragment
                val panel = fragment.selectedPanels[position] as DevicePanel
                fragment.selectedPanels.remove(panel)
                fragment.unselectedPanels.add(panel)
                val selectAdapter = fragment.selectAdapter
                val list = fragment.selectedPanels
                selectAdapter.items = list ?: ArrayList()
                selectAdapter.notifyDataSetChanged()
                val unSelectAdapter = fragment.unSelectAdapter
                val list1 = fragment.unselectedPanels
                unSelectAdapter.items = list1 ?: ArrayList()
                unSelectAdapter.notifyDataSetChanged()
                fragment.onPanelUnselected(panel)
                return
            }
            else -> {
                val fragment = target as SpInfoSettingsFragment
                val panel = fragment.selectedPanels[position] as DevicePanel
                fragment.selectedPanels.remove(panel)
                val unselected = fragment.unselectedPanels
                unselected.add(panel)
                val selectAdapter = fragment.selectAdapter
                selectAdapter.items = fragment.selectedPanels
                selectAdapter.notifyDataSetChanged()
                val unSelectAdapter = fragment.unSelectAdapter
                unSelectAdapter.items = unselected
                unSelectAdapter.notifyDataSetChanged()
                fragment.onPanelUnselected(panel)
                return
            }
        }
    }

    fun setException(error: Exception?) {
        val task = target as TaskState
        synchronized(task.lock) {
            if (!task.isComplete) {
                task.isComplete = true
                task.error = error
                (task.lock as java.lang.Object).notifyAll()
                task.dispatchCallbacks()
                return
            }
        }
        throw IllegalStateException("Cannot set the error on a completed task.")
    }

    constructor(kind: Int) {
        this.kind = kind
        target = when (kind) {
            29 -> TaskState()
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
