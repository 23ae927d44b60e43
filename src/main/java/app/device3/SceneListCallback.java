/*
 * Handles results for a RalnolixRequestHandler whose view is an SpSmartFragment. Kind 0 takes an
 * Optional holding a scene list and copies it into both the Business scene list and the fragment's
 * list before rebuilding the fragment's list UI. The remaining kinds take a Throwable and toast
 * either the API display message or, after logging under the presenter's tag, a localized
 * unknown-error text. Kinds 1 and default also hide loading, while kind 2 does not.
 */
package app.device3;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartFragment;

import java.util.ArrayList;

import app.mvp.ViewRef;
import app.presenter.BasePresenter;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class SceneListCallback implements Function1 {
    /**
     * 0 is the list success path, 1 and 2 are error paths, and every other value uses the default
     * error path.
     */
    public final int kind;
    public final RalnolixRequestHandler owner;

    public SceneListCallback(RalnolixRequestHandler ralnolixRequestHandler, int kind) {
        this.kind = kind;
        this.owner = ralnolixRequestHandler;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // getIncludeNull may yield null; both lists are then cleared and left empty.
                ArrayList arrayList = (ArrayList) ((Optional) obj).getIncludeNull();
                Business business = Business.INSTANCE;
                // Clearing before adding makes this a full replacement, so scenes missing from the
                // new result are dropped.
                business.getSceneList().clear();
                if (arrayList != null) {
                    business.getSceneList().addAll(arrayList);
                }
                // Business is updated even when no view is attached; only the fragment update is
                // skipped.
                ViewRef spSmartView = (ViewRef) this.owner.view;
                if (spSmartView != null) {
                    // Assumes the attached view is an SpSmartFragment; any other view type throws
                    // ClassCastException.
                    SpSmartFragment spSmartFragment = (SpSmartFragment) spSmartView;
                    ArrayList sceneList = spSmartFragment.getSceneList();
                    sceneList.clear();
                    if (arrayList != null) {
                        sceneList.addAll(arrayList);
                    }
                    // The recycler view is set up before updateSceneList runs, in that order.
                    spSmartFragment.initRecyclerView();
                    spSmartFragment.updateSceneList();
                }
                return Unit.INSTANCE;
            case 1:
                // Kind 1 hides the loading indicator before showing the error.
                Throwable error = (Throwable) obj;
                BasePresenter basePresenter = this.owner;
                ViewRef view = (ViewRef) basePresenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (error instanceof ApiException) {
                    ApiException apiException = (ApiException) error;
                    ViewRef view2 = (ViewRef) basePresenter.view;
                    if (view2 != null) {
                        ((BaseMvpFragment) view2).showToast(apiException.getDisplayMessage());
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2.INSTANCE, basePresenter.tag);
                    ViewRef view3 = (ViewRef) basePresenter.view;
                    if (view3 != null) {
                        ((BaseMvpFragment) view3).showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return Unit.INSTANCE;
            case 2:
                Throwable error2 = (Throwable) obj;
                // Kind 2 leaves the loading indicator as it is and only reports the error.
                boolean isApiError = error2 instanceof ApiException;
                BasePresenter basePresenter2 = this.owner;
                if (isApiError) {
                    ApiException apiException2 = (ApiException) error2;
                    ViewRef view4 = (ViewRef) basePresenter2.view;
                    if (view4 != null) {
                        ((BaseMvpFragment) view4).showToast(apiException2.getDisplayMessage());
                    }
                } else {
                    // Non-API errors are logged before the generic text is shown, as in the other
                    // error kinds.
                    GatewayHelper.logThrowable(error2, Logger2.INSTANCE, basePresenter2.tag);
                    ViewRef view5 = (ViewRef) basePresenter2.view;
                    if (view5 != null) {
                        ((BaseMvpFragment) view5).showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return Unit.INSTANCE;
            // Matches kind 1 in behaviour: hide loading, then toast.
            default:
                Throwable error3 = (Throwable) obj;
                BasePresenter basePresenter3 = this.owner;
                ViewRef view6 = (ViewRef) basePresenter3.view;
                if (view6 != null) {
                    ((BaseMvpFragment) view6).hideLoading();
                }
                if (error3 instanceof ApiException) {
                    ApiException apiException3 = (ApiException) error3;
                    ViewRef view7 = (ViewRef) basePresenter3.view;
                    if (view7 != null) {
                        ((BaseMvpFragment) view7).showToast(apiException3.getDisplayMessage());
                    }
                } else {
                    GatewayHelper.logThrowable(error3, Logger2.INSTANCE, basePresenter3.tag);
                    ViewRef view8 = (ViewRef) basePresenter3.view;
                    if (view8 != null) {
                        ((BaseMvpFragment) view8).showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
