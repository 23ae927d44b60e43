/*
 * Handles the plan type request for AppInitPresenter. Case 0 replaces the plan type list in
 * Business.INSTANCE with the received list, then lets the SplashActivity view go on with
 * checkSession. The default case handles a failure: it calls checkSession for ApiException code 1
 * and shows a load error otherwise. Each view step is skipped when the presenter has no view.
 */
package app.device3;

import app.base.EmptyMarkerB;
import app.mvp.ViewRef;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.ui.activity.SplashActivity;

import kotlin.Unit;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class PlanTypeCallback implements Function1 {
    /**
     * 0 selects the success branch, which takes an Optional; any other value selects the failure
     * branch, which takes a Throwable.
     */
    public final int caseIndex;
    public final AppInitPresenter owner;

    public PlanTypeCallback(AppInitPresenter modelPresenter, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = modelPresenter;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.caseIndex;
        AppInitPresenter modelPresenter = this.owner;
        switch (i) {
            case 0:
                ArrayList arrayList = (ArrayList) ((Optional) obj).getIncludeNull();
                Business business = Business.INSTANCE;
                // The list is cleared before anything is added, so a null result leaves it empty
                // rather than stale. Two responses of three entries each leave three entries, not
                // six.
                business.getPlanTypeList().clear();
                if (arrayList != null) {
                    business.getPlanTypeList().addAll(arrayList);
                }
                // checkSession is called with null on success, the same call that error code 1
                // leads to below.
                EmptyMarkerB emptyMarkerB = (EmptyMarkerB) ((ViewRef) modelPresenter.view);
                if (emptyMarkerB != null) {
                    ((SplashActivity) emptyMarkerB).checkSession(null);
                }
                return Unit.INSTANCE;
            default:
                Throwable error = (Throwable) obj;
                if (error instanceof ApiException) {
                    ApiException apiException = (ApiException) error;
                    // Error code 1 goes to checkSession instead of an error message. Other
                    // codes show the exception's display message.
                    if (apiException.getCode() == 1) {
                        EmptyMarkerB emptyMarkerB2 = (EmptyMarkerB) ((ViewRef) modelPresenter.view);
                        if (emptyMarkerB2 != null) {
                            ((SplashActivity) emptyMarkerB2).checkSession(null);
                        }
                    } else {
                        EmptyMarkerB emptyMarkerB3 = (EmptyMarkerB) ((ViewRef) modelPresenter.view);
                        if (emptyMarkerB3 != null) {
                            String displayMessage = apiException.getDisplayMessage();
                            ((SplashActivity) emptyMarkerB3).onLoadError(displayMessage);
                        }
                    }
                } else {
                    // Non-API failures go to GatewayHelper.logThrowable with the presenter tag, and the view shows the
                    // localized UNKNOWN_ERROR text.
                    GatewayHelper.logThrowable(error, Logger2.instance, modelPresenter.tag);
                    EmptyMarkerB emptyMarkerB4 = (EmptyMarkerB) ((ViewRef) modelPresenter.view);
                    if (emptyMarkerB4 != null) {
                        String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((SplashActivity) emptyMarkerB4).onLoadError(text);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
