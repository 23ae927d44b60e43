/*
 * Completes a registration step for the presenter. Invoke hides the loading indicator without
 * reading the payload's contents, saves the account given at construction as the last account, and
 * tells the password screen registration succeeded. Both caseId branches do exactly the same.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.ui.fragment.login.RegisterPasswordFragment;

import app.mvp.ViewRef;
import app.base.EmptyMarkerAp;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class PasswordCallback implements Function1 {
    public final int caseId;
    public final RegisterPresenter owner;
    public final String account;

    public PasswordCallback(RegisterPresenter registerPresenter, String account, int caseId) {
        this.caseId = caseId;
        this.owner = registerPresenter;
        // Held from construction and stored on success, not taken from the response.
        this.account = account;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.caseId;
        RegisterPresenter registerPresenter = this.owner;
        // Cast before the switch, so a non-Optional argument throws ClassCastException for every
        // caseId.
        Optional optional = (Optional) obj;
        switch (i) {
            case 0:
                EmptyMarkerAp view = (EmptyMarkerAp) registerPresenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // Saved even when no view is attached; only the view calls depend on the null
                // checks.
                Business.INSTANCE.setLastAccount(this.account);
                EmptyMarkerAp view2 = (EmptyMarkerAp) registerPresenter.view;
                // Requires the view to be RegisterPasswordFragment; another EmptyMarkerAp
                // implementation fails the cast below.
                if (view2 != null) {
                    ((RegisterPasswordFragment) view2).notifyRegisterSuccess();
                }
                return Unit.INSTANCE;
            default:
                EmptyMarkerAp view3 = (EmptyMarkerAp) registerPresenter.view;
                if (view3 != null) {
                    ((BaseMvpFragment) view3).hideLoading();
                }
                Business.INSTANCE.setLastAccount(this.account);
                EmptyMarkerAp view4 = (EmptyMarkerAp) registerPresenter.view;
                if (view4 != null) {
                    ((RegisterPasswordFragment) view4).notifyRegisterSuccess();
                }
                return Unit.INSTANCE;
        }
    }
}
