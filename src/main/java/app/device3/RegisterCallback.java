/*
 * Handles the results of the register screen's requests for ReceiverPresenterAlt, choosing by
 * caseId whether the argument is a success wrapper or a Throwable. Success ids 0 and 2 hide
 * loading and move on to the verification-code screen with the account the register screen holds.
 * Error id 1 and any other value hide loading and show either the API's display message or, after
 * logging, a generic unknown-error text. The presenter's view is re-read and null-checked before
 * each use, so nothing is shown when no screen is attached.
 */
package app.device3;

import android.os.Bundle;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.ui.fragment.login.RegisterFragment;
import com.lorrotor.ralnolix.ui.fragment.login.RegisterVerifyCodeFragment;

import app.mvp.ViewRef;
import app.base.EmptyMarkerAn;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class RegisterCallback implements Function1 {
    /**
     * 0 and 2 expect an Optional, 1 and every other value a Throwable; a mismatched argument
     * throws ClassCastException at the cast.
     */
    public final int caseId;
    public final ReceiverPresenterAlt owner;

    public RegisterCallback(ReceiverPresenterAlt receiverPresenterAlt, int caseId) {
        this.caseId = caseId;
        this.owner = receiverPresenterAlt;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object response) {
        // Holds the API message in the error branches only.
        String string;
        int i = this.caseId;
        ReceiverPresenterAlt receiverPresenterAlt = this.owner;
        switch (i) {
            case 0:
                Optional optional = (Optional) response;
                EmptyMarkerAn view = (EmptyMarkerAn) receiverPresenterAlt.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                EmptyMarkerAn view2 = (EmptyMarkerAn) receiverPresenterAlt.view;
                if (view2 != null) {
                    // The view must be a RegisterFragment here; another EmptyMarkerAn
                    // implementation fails this cast.
                    RegisterFragment registerFragment = (RegisterFragment) view2;
                    Bundle bundle = new Bundle();
                    // The account comes from the register screen's field, not from the response,
                    // which is not read.
                    bundle.putString("account", registerFragment.account);
                    RegisterVerifyCodeFragment registerVerifyCodeFragment = new RegisterVerifyCodeFragment();
                    // Arguments are attached before startFragment hands the fragment on, the point
                    // by which Android fragments should have them.
                    registerVerifyCodeFragment.setArguments(bundle);
                    registerFragment.startFragment(registerVerifyCodeFragment);
                }
                return Unit.INSTANCE;
            // Error path shared with the default case.
            case 1:
                Throwable error = (Throwable) response;
                EmptyMarkerAn view3 = (EmptyMarkerAn) receiverPresenterAlt.view;
                if (view3 != null) {
                    ((BaseMvpFragment) view3).hideLoading();
                }
                // An ApiException's display message goes to showErrorMessage; any other Throwable
                // is logged under the presenter's tag first, and that logging runs even with no
                // view attached.
                if (error instanceof ApiException) {
                    EmptyMarkerAn view4 = (EmptyMarkerAn) receiverPresenterAlt.view;
                    if (view4 != null) {
                        string = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) view4).showErrorMessage(string);
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2.instance, receiverPresenterAlt.tag);
                    EmptyMarkerAn view5 = (EmptyMarkerAn) receiverPresenterAlt.view;
                    if (view5 != null) {
                        String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) view5).showErrorMessage(text);
                    }
                }
                return Unit.INSTANCE;
            // Same navigation as case 0, building a new fragment and Bundle for this call.
            case 2:
                Optional optional2 = (Optional) response;
                EmptyMarkerAn view6 = (EmptyMarkerAn) receiverPresenterAlt.view;
                if (view6 != null) {
                    ((BaseMvpFragment) view6).hideLoading();
                }
                EmptyMarkerAn view7 = (EmptyMarkerAn) receiverPresenterAlt.view;
                if (view7 != null) {
                    RegisterFragment registerFragment2 = (RegisterFragment) view7;
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("account", registerFragment2.account);
                    RegisterVerifyCodeFragment registerVerifyCodeFragment2 = new RegisterVerifyCodeFragment();
                    registerVerifyCodeFragment2.setArguments(bundle2);
                    registerFragment2.startFragment(registerVerifyCodeFragment2);
                }
                return Unit.INSTANCE;
            // Covers caseId 3 and above or negative, handled exactly like case 1.
            default:
                Throwable error2 = (Throwable) response;
                EmptyMarkerAn view8 = (EmptyMarkerAn) receiverPresenterAlt.view;
                if (view8 != null) {
                    ((BaseMvpFragment) view8).hideLoading();
                }
                if (error2 instanceof ApiException) {
                    EmptyMarkerAn view9 = (EmptyMarkerAn) receiverPresenterAlt.view;
                    if (view9 != null) {
                        string = ((ApiException) error2).getDisplayMessage();
                        ((BaseMvpFragment) view9).showErrorMessage(string);
                    }
                } else {
                    // Logged before the generic text is looked up and shown.
                    GatewayHelper.logThrowable(error2, Logger2.instance, receiverPresenterAlt.tag);
                    EmptyMarkerAn view10 = (EmptyMarkerAn) receiverPresenterAlt.view;
                    if (view10 != null) {
                        String text2 = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) view10).showErrorMessage(text2);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
