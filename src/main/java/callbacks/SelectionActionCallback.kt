package callbacks

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/** Selection action mode that never starts, so a text field shows no cut/copy/paste menu. */
class SelectionActionCallback : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = false

    override fun onDestroyActionMode(mode: ActionMode) {}
}
