/*
 * Forwards callbacks from several listener interfaces to the object held in target, casting it to
 * the type each callback expects, so a mismatched target throws ClassCastException. Drag callbacks
 * start a drag through the fragment's touch helper. Input callbacks keep the stored code in step
 * with the code view and start verification. onItemClick moves a panel between two lists, with
 * kind choosing the fragment type. setException completes a task with an error, and the
 * one-argument constructor creates that task.
 */
package app.dispatch2

import app.plan.PanelViewHolder
import app.plan.PlanItemListener
import app.ui.adapter.CompactViewHolder
import app.ui.adapter.HolderItemListener
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterVerifyCodeFragment
import app.device3.AccountVerifyPresenter
import concurrent.Task
import app.input.InputCompleteListener

/**
 * Shared delegate whose behaviour depends on [kind]; [target] holds the object
 * each callback works on.
 */
class TaggedDelegate : HolderItemListener, InputCompleteListener, PlanItemListener {

    /**
     * In onItemClick, 11 selects the RoomSettingsFragment branch and any other value the
     * SpInfoSettingsFragment branch; in the one-argument constructor only 29 is accepted.
     */
    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }


    override fun onPlanSelected(holder: PanelViewHolder) {
        (target as SpInfoSettingsFragment).panelTouchHelper.startDrag(holder)
    }

    override fun onHolderBound(holder: CompactViewHolder) {
        (target as RoomSettingsFragment).panelTouchHelper.startDrag(holder)
    }

    override fun onInputComplete() {
        val fragment = target as RegisterVerifyCodeFragment
        val current = fragment.inputCode
        val view = fragment.codeView
        // Verification starts only when the view content differs from the stored code, so a
        // repeated completion with unchanged content sends no second request.
        if (current != view.editContent) {
            fragment.inputCode = fragment.codeView.editContent
            fragment.disposable = (fragment.getPresenter() as AccountVerifyPresenter)
                .verifyCode(0, fragment.inputCode, fragment.account)
            return
        }
    }

    override fun onInputIncomplete() {
        val fragment = target as RegisterVerifyCodeFragment
        // Storing partial content here gives onInputComplete its value to compare against.
        fragment.inputCode = fragment.codeView.editContent
    }

    override fun onItemClick(position: Int) {
        when (kind) {
            11 -> {
                val fragment = target as RoomSettingsFragment
                // position indexes selectedPanels, so an out-of-range value throws before anything
                // is moved.
                val panel = fragment.selectedPanels[position] as DevicePanel
                fragment.selectedPanels.remove(panel)
                fragment.unassignedPanels.add(panel)
                val selectAdapter = fragment.selectAdapter
                // Both adapters are given the updated lists and redrawn, with an empty list
                // standing in if a list is null.
                selectAdapter.panels = fragment.selectedPanels ?: ArrayList()
                selectAdapter.notifyDataSetChanged()
                val unSelectAdapter = fragment.unSelectAdapter
                unSelectAdapter.panels = fragment.unassignedPanels ?: ArrayList()
                unSelectAdapter.notifyDataSetChanged()
                fragment.updateSelection(panel)
                return
            }
            else -> {
                val fragment = target as SpInfoSettingsFragment
                val panel = fragment.selectedPanels[position] as DevicePanel
                fragment.selectedPanels.remove(panel)
                val unselected = fragment.unselectedPanels
                unselected.add(panel)
                val selectAdapter = fragment.selectAdapter
                selectAdapter.panels = fragment.selectedPanels
                selectAdapter.notifyDataSetChanged()
                val unSelectAdapter = fragment.unSelectAdapter
                unSelectAdapter.panels = unselected
                unSelectAdapter.notifyDataSetChanged()
                fragment.togglePanelSelection(panel)
                return
            }
        }
    }

    fun setException(error: Exception?) {
        val task = target as Task<*>
        // isDone is checked and set under task.lock, so only the first call completes the task;
        // notifyAll wakes threads waiting on that lock.
        synchronized(task.lock) {
            if (!task.isDone) {
                task.isDone = true
                task.error = error
                (task.lock as java.lang.Object).notifyAll()
                task.notifyListeners()
                return
            }
        }
        // Reached only when the task was already done.
        throw IllegalStateException("Cannot set the error on a completed task.")
    }

    constructor(kind: Int) {
        this.kind = kind
        // For example, kind 11 throws IllegalArgumentException with the message "kind 11".
        target = when (kind) {
            29 -> Task<Any?>()
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
