/*
 * Installing this callback blocks the action mode, for example the text-selection toolbar.
 */
package app.home;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/** Action mode callback that refuses to create an action mode. */
public final class EmptyActionModeCallback implements ActionMode.Callback {

  @Override
  public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
    // Returning false here makes Android cancel the action mode, so the other callbacks are not
    // reached for it.
    return false;
  }

  @Override
  public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return false;
  }

  @Override
  public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    return false;
  }

  @Override
  public final void onDestroyActionMode(ActionMode mode) {}
}
