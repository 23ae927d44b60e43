/*
 * Handles the results of SoftUpdatePresenter requests for an HWS388WRFInfoFragment view, usable
 * both as a Kotlin Function1 and as an RxJava Consumer whose accept forwards to invoke. The index
 * chosen at construction selects one handler. Index 0 stores the server time of the last operation
 * and clears the fragment's RSSI-requesting flag, index 2 shows errors except code 4004, and index
 * 3 turns a soft-update result code into a toast and an updating flag before refreshing the
 * fragment. Index 1 and any other index show errors.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.SoftUpdateResultResponse;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFInfoFragment;

import app.mvp.ViewRef;
import app.text.TextReplace;
import app.util2.AppUtils;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SoftUpdateCallback implements Function1, io.reactivex.functions.Consumer {
    @Override
    public final void accept(Object value) {
        // Forwarding lets the same instance be passed to subscribe as an Rx consumer; the Unit
        // result is discarded.
        invoke(value);
    }

    public final int index;
    public final SoftUpdatePresenter owner;

    public SoftUpdateCallback(SoftUpdatePresenter owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.index){
            case 0:
                return onRequestSuccess((Optional) obj);
            case 1:
                return onError((Throwable) obj);
            case 2:
                return onUpdateError((Throwable) obj);
            case 3:
                return onUpdateResult((Optional<SoftUpdateResultResponse>) (Optional) obj);
            default:
                return onError((Throwable) obj);
        }
    }

    private Unit onRequestSuccess(Optional optional) {
        SoftUpdatePresenter presenter = this.owner;
        // Each handler hides loading first, so the indicator is cleared whatever the outcome.
        ViewRef view = (ViewRef) presenter.view;
        if (view != null) {
            ((BaseMvpFragment) view).hideLoading();
        }
        ViewRef view2 = (ViewRef) presenter.view;
        if (view2 != null) {
            // The view must be an HWS388WRFInfoFragment; any other ViewRef view throws
            // ClassCastException. Integer division drops the milliseconds. For example, 12,345,678
            // ms with an offset of -30 gives 12,315.
            HWS388WRFInfoFragment view2Fragment = (HWS388WRFInfoFragment) view2;
            // server time in seconds
            view2Fragment.setLastOperateTime(Business.INSTANCE.getApiTimeDiff() + (System.currentTimeMillis() / 1000));
            // Runs after setLastOperateTime on the same fragment, and only when a view is
            // attached.
            view2Fragment.setRssiRequesting(false);
        }
        return Unit.INSTANCE;
    }

    private Unit onError(Throwable error) {
        SoftUpdatePresenter presenter = this.owner;
        ViewRef view = (ViewRef) presenter.view;
        if (view != null) {
            ((BaseMvpFragment) view).hideLoading();
        }
        if (error instanceof ApiException) {
            ViewRef view2 = (ViewRef) presenter.view;
            if (view2 != null) {
                String displayMessage = ((ApiException) error).getDisplayMessage();
                ((BaseMvpFragment) view2).showMessage(displayMessage);
            }
        } else {
            // Non-API errors are logged with the presenter's tag and replaced by the generic
            // unknown-error text for the user.
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.INSTANCE, presenter.tag);
            ViewRef view3 = (ViewRef) presenter.view;
            if (view3 != null) {
                String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);

                ((BaseMvpFragment) view3).showMessage(text);
            }
        }
        return Unit.INSTANCE;
    }

    private Unit onUpdateError(Throwable error) {
        SoftUpdatePresenter presenter = this.owner;
        ViewRef view = (ViewRef) presenter.view;
        if (view != null) {
            ((BaseMvpFragment) view).hideLoading();
        }
        if (error instanceof ApiException) {
            // A 4004 ApiException is not logged either, because logging happens only on the
            // non-API branch; the user gets no feedback beyond the hidden loading indicator.
            ApiException apiException = (ApiException) error;
            // error code 4004 is not shown to the user
            if (apiException.getCode() != 4004) {
                ViewRef view2 = (ViewRef) presenter.view;
                if (view2 != null) {
                    String displayMessage = apiException.getDisplayMessage();
                    ((BaseMvpFragment) view2).showMessage(displayMessage);
                }
            }
        } else {
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.INSTANCE, presenter.tag);
            ViewRef view3 = (ViewRef) presenter.view;
            if (view3 != null) {
                String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);

                ((BaseMvpFragment) view3).showMessage(text);
            }
        }
        return Unit.INSTANCE;
    }

    private Unit onUpdateResult(Optional<SoftUpdateResultResponse> optional) {
        SoftUpdatePresenter presenter = this.owner;
        ViewRef view = (ViewRef) presenter.view;
        if (view != null) {
            ((BaseMvpFragment) view).hideLoading();
        }
        // getIncludeNull may yield null; then result and progress are both null, and the view
        // still gets a toast and updateView.
        SoftUpdateResultResponse updateResult = optional.getIncludeNull();
        ViewRef view2 = (ViewRef) presenter.view;
        // Every toast here sits inside this null check, so with no view attached the result is
        // dropped without any message.
        if (view2 != null) {
            // Both values are boxed Integers that may be null, so each comparison below checks
            // null before intValue().
            Integer result = updateResult != null ? updateResult.getResult() : null;
            Integer progress = updateResult != null ? updateResult.getProgress() : null;
            // The cast happens before the result check, so a view that is not an
            // HWS388WRFInfoFragment throws even for codes that only show a toast.
            HWS388WRFInfoFragment view2Fragment = (HWS388WRFInfoFragment)view2;
            // result: 0 started, 1 no upgrade, 2 updating, 3 gateway busy, 4 irrigating
            if (result == null || result.intValue() != 0) {
                if (result == null || result.intValue() != 1) {
                    if (result == null || result.intValue() != 2) {
                        if (result == null || result.intValue() != 3) {
                            if (result == null || result.intValue() != 4) {
                                // A null result, including a null response, shows the same success
                                // text as code 0 but leaves updating as it was.
                                if (result == null) {
                                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC));
                                } else {
                                    // Any code outside 0 to 4 clears updating and shows the
                                    // unknown-error text.
                                    view2Fragment.updating = false;
                                    AppUtils.showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                                }
                            } else {
                                // Codes 3 and 4 only show a toast; updating keeps its previous
                                // value.
                                AppUtils.showToast(LocaleText.getText(StringKey.FIRMWARE_UPGRADE_IRRIGATING_HINT));
                            }
                        } else {
                            String text = LocaleText.getText(StringKey.GATEWAY_BUSY);
                            AppUtils.showToast(text);
                        }
                    } else {
                        // For example, progress 45 gives the upgrade text with [progress] replaced
                        // by 45%, progress -20 gives the download text with 20%, progress 0 takes
                        // the download branch as 0%, and a null progress shows the plain updating
                        // text.
                        view2Fragment.updating = true;
                        // positive progress is upgrading, otherwise downloading
                        AppUtils.showToast((progress != null) ? (progress.intValue() > 0) ? TextReplace.replace(LocaleText.getText(StringKey.BLE_UPDATING_UPGARDE_TEXT), "[progress]", progress + "%") : TextReplace.replace(LocaleText.getText(StringKey.BLE_UPDATING_DOWNLOAD_TEXT), "[progress]", Math.abs(progress.intValue()) + "%") : LocaleText.getText(StringKey.UPDATING_TEXT));
                    }
                } else {
                    view2Fragment.updating = false;
                    AppUtils.showToast(LocaleText.getText(StringKey.APP_NO_UPGRADE));
                }
            } else {
                String text2 = LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC);
                AppUtils.showToast(text2);
                view2Fragment.updating = true;
            }
            // updateView runs for every result code after updating has been set, so the fragment
            // redraws from the new flag.
            view2Fragment.updateView();
        }
        return Unit.INSTANCE;
    }
}
