package callbacks

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/**
 * The selection action mode of NullMenuEditText: it never starts, so no cut/copy/paste bar shows.
 */
class SelectionActionCallback : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false

    override fun onDestroyActionMode(mode: ActionMode?) {}
}
