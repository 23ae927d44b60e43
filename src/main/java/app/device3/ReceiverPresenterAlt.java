/*
 * Forwards role and isPHome to the base; RegisterCallback uses its view and tag.
 */
package app.device3;

import app.mvp.ViewRef;
import app.presenter.BasePresenter;

public final class ReceiverPresenterAlt extends BasePresenter<ViewRef> {
    public ReceiverPresenterAlt(int role, boolean isPHome) {
        super(role, isPHome);
    }
}
