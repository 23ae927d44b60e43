/*
 * Success handler for a ResetPasswordPresenter request: it hides loading, stores the captured
 * account as Business's last account, and calls onReset on the view. Both index values run
 * identical code.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.base.ResetCallback;
import app.presenter.BasePresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SetLastAccountCallback implements Function1 {
    public final int index;
    public final ResetPasswordPresenter owner;
    /**
     * The account captured when the callback is built; it is saved only from this success path,
     * never at construction.
     */
    public final String account;

    public SetLastAccountCallback(ResetPasswordPresenter owner, String account, int index) {
        this.index = index;
        this.owner = owner;
        this.account = account;
    }

    @Override
    public final Object invoke(Object obj) {
        int caseIndex = index;
        // The payload is cast to Optional<Void> and not read further; a non-Optional argument
        // throws ClassCastException here.
        Optional<Void> optional = (Optional<Void>) obj;
        switch (caseIndex){
            case 0: {
                BasePresenter presenter = this.owner;
                String account2 = account;
                ResetCallback view = (ResetCallback) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // setLastAccount runs before onReset and outside any view check, so the account is
                // stored even when the view is null.
                Business.INSTANCE.setLastAccount(account2);
                ResetCallback view2 = (ResetCallback) presenter.view;
                if (view2 != null) {
                    view2.onReset();
                }
                return Unit.INSTANCE;
            }
            default: {
                BasePresenter presenter = this.owner;
                String account2 = account;
                ResetCallback view = (ResetCallback) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // Same order as case 0: store the account first, then notify the view.
                Business.INSTANCE.setLastAccount(account2);
                ResetCallback view2 = (ResetCallback) presenter.view;
                if (view2 != null) {
                    view2.onReset();
                }
                return Unit.INSTANCE;
            }
        }
    }

}
