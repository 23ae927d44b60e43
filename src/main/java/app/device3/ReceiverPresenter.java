/*
 * Adds nothing to the base presenter; role and isPHome pass straight to its constructor.
 */
package app.device3;

import app.mvp.ViewRef;
import app.presenter.BasePresenter;

public final class ReceiverPresenter extends BasePresenter<ViewRef> {
    public ReceiverPresenter(int role, boolean isPHome) {
        super(role, isPHome);
    }
}
