/*
 * Handles a failed SubDevicePresenter request as a Kotlin one-argument function. invoke takes the
 * Throwable, hides the loading indicator on the attached view, then shows a message. An
 * ApiException supplies its own display message; any other error is passed to
 * GatewayHelper.logThrowable with the presenter's tag and replaced by the localized UNKNOWN_ERROR
 * text. The switchingField set at construction picks a branch, but ids 0, 1, 2 and all other
 * values run identical steps. The presenter's view is read again before each view call, so a view
 * that detaches midway only loses the later UI steps.
 */
package app.device3;

import app.base.AddDeviceCallbackD;
import app.util2.Logger2;
import app.util2.LocaleText;
import app.util2.StringKey;
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Error callback shared by several requests; every id hides loading and shows the error.
public final class StmHelper implements Function1 {

    /**
     * Branch selector fixed at construction; since all four branches match, its value changes
     * nothing observable, and any value outside 0 to 2 falls into the final else.
     */
    public final int switchingField;
    /**
     * Source of the view and tag; its view field may be null when no screen is attached, which
     * each view call below checks first.
     */
    public final SubDevicePresenter controllerPresenter;

    public StmHelper(SubDevicePresenter presenter, int id) {
        this.switchingField = id;
        this.controllerPresenter = presenter;
    }

    /**
     * Takes the failure as Object because Function1 is used raw; p1 must be a Throwable or null,
     * otherwise the cast throws ClassCastException before any UI work. Always returns
     * Unit.INSTANCE, the value a Unit-returning Kotlin function type yields.
     */
    @Override
    public final Object invoke(Object p1) {

        if (this.switchingField == 0) {
            // A null p1 passes this cast, fails the instanceof test below and so takes the logging
            // branch.
            Throwable error = (Throwable) p1;
            Object currentView = this.controllerPresenter.view;
            SubDevicePresenter presenter = this.controllerPresenter;
            // The view is cast to AddDeviceCallbackD and then to BaseMvpFragment, so an attached
            // view that is not a BaseMvpFragment throws ClassCastException here; a null view is
            // skipped.
            AddDeviceCallbackD callback = (AddDeviceCallbackD) currentView;
            if (callback != null) {
                ((BaseMvpFragment) callback).hideLoading();
            }

            // An ApiException shows its own display message. Any other error goes to GatewayHelper.logThrowable with
            // the presenter tag and shows the localized UNKNOWN_ERROR text.
            if (error instanceof ApiException) {
                // Reads presenter.view again instead of reusing callback, so the message goes to
                // whatever view is attached after hideLoading has run.
                currentView = presenter.view;
                AddDeviceCallbackD apiErrorView = (AddDeviceCallbackD) currentView;
                if (apiErrorView != null) {
                    String displayMessage = ((ApiException) error).getDisplayMessage();
                    ((BaseMvpFragment) apiErrorView).showMessage(displayMessage);
                }

            } else {
                Logger2 logger = Logger2.instance;
                String tag = presenter.tag;
                GatewayHelper.logThrowable(error, logger, tag);
                // The view is read again. If it has detached, the message is skipped, but GatewayHelper.logThrowable
                // has already run.
                currentView = presenter.view;
                AddDeviceCallbackD errorView = (AddDeviceCallbackD) currentView;
                if (errorView != null) {
                    String errorText = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                    ((BaseMvpFragment) errorView).showMessage(errorText);
                }
            }

            // Unit.INSTANCE is returned whether or not a view was attached, so the caller cannot
            // tell if a message was shown.
            return Unit.INSTANCE;

        } else if (this.switchingField == 1) {
            Throwable error = (Throwable) p1;
            Object currentView = this.controllerPresenter.view;
            SubDevicePresenter presenter = this.controllerPresenter;
            AddDeviceCallbackD callback = (AddDeviceCallbackD) currentView;
            if (callback != null) {
                ((BaseMvpFragment) callback).hideLoading();
            }

            if (error instanceof ApiException) {
                currentView = presenter.view;
                AddDeviceCallbackD apiErrorView = (AddDeviceCallbackD) currentView;
                if (apiErrorView != null) {
                    String displayMessage = ((ApiException) error).getDisplayMessage();
                    ((BaseMvpFragment) apiErrorView).showMessage(displayMessage);
                }

            } else {
                Logger2 logger = Logger2.instance;
                String tag = presenter.tag;
                GatewayHelper.logThrowable(error, logger, tag);
                currentView = presenter.view;
                AddDeviceCallbackD errorView = (AddDeviceCallbackD) currentView;
                if (errorView != null) {
                    String errorText = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                    ((BaseMvpFragment) errorView).showMessage(errorText);
                }
            }

            return Unit.INSTANCE;
        } else if (this.switchingField == 2) {
            Throwable error = (Throwable) p1;
            Object currentView = this.controllerPresenter.view;
            SubDevicePresenter presenter = this.controllerPresenter;
            AddDeviceCallbackD callback = (AddDeviceCallbackD) currentView;
            if (callback != null) {
                ((BaseMvpFragment) callback).hideLoading();
            }

            if (error instanceof ApiException) {
                currentView = presenter.view;
                AddDeviceCallbackD apiErrorView = (AddDeviceCallbackD) currentView;
                if (apiErrorView != null) {
                    String displayMessage = ((ApiException) error).getDisplayMessage();
                    ((BaseMvpFragment) apiErrorView).showMessage(displayMessage);
                }

            } else {
                Logger2 logger = Logger2.instance;
                String tag = presenter.tag;
                GatewayHelper.logThrowable(error, logger, tag);
                currentView = presenter.view;
                AddDeviceCallbackD errorView = (AddDeviceCallbackD) currentView;
                if (errorView != null) {
                    String errorText = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                    ((BaseMvpFragment) errorView).showMessage(errorText);
                }
            }

            return Unit.INSTANCE;
        } else {
            Throwable error = (Throwable) p1;
            Object currentView = this.controllerPresenter.view;
            SubDevicePresenter presenter = this.controllerPresenter;
            AddDeviceCallbackD callback = (AddDeviceCallbackD) currentView;
            if (callback != null) {
                ((BaseMvpFragment) callback).hideLoading();
            }

            if (error instanceof ApiException) {
                currentView = presenter.view;
                AddDeviceCallbackD apiErrorView = (AddDeviceCallbackD) currentView;
                if (apiErrorView != null) {
                    String displayMessage = ((ApiException) error).getDisplayMessage();
                    ((BaseMvpFragment) apiErrorView).showMessage(displayMessage);
                }

            } else {
                Logger2 logger = Logger2.instance;
                String tag = presenter.tag;
                GatewayHelper.logThrowable(error, logger, tag);
                currentView = presenter.view;
                AddDeviceCallbackD errorView = (AddDeviceCallbackD) currentView;
                if (errorView != null) {
                    String errorText = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                    ((BaseMvpFragment) errorView).showMessage(errorText);
                }
            }

            return Unit.INSTANCE;
        }
    }
}
