/*
 * Turns the results of the presenter's gateway requests into screen updates: invoke receives
 * either a response wrapper or a Throwable, and caseId decides how it is read. Every path first
 * hides the loading indicator, then works on the view the presenter holds, re-reading that field
 * before each use and skipping the step when it is null. Success cases record an RSSI check time,
 * show a timing hint, or map a firmware update result to a toast and the updating flag. Error
 * cases, bar one skipped code, show the API message or log and show a generic error.
 */
package app.device3;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.SoftUpdateResultResponse;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment;

import app.text.TextReplace;
import app.mvp.ViewRef;
import contract.GatewaySettingsView;
import app.util2.AppUtils;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class GatewayUpdateCallback2 implements Function1 {
    /**
     * Picks the branch in invoke; 0 to 10 have their own cases and every other value runs the
     * update-result handling in default.
     */
    public final int caseId;
    /**
     * Supplies the view, checked for null at each use, and the log tag used for unexpected errors.
     */
    public final GatewayUpdatePresenter owner;

    public GatewayUpdateCallback2(GatewayUpdatePresenter gatewayUpdatePresenter, int caseId) {
        this.caseId = caseId;
        this.owner = gatewayUpdatePresenter;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object response) {
        // Shared across branches for the message text; each branch assigns it before reading it.
        String string;
        int i = this.caseId;
        GatewayUpdatePresenter gatewayUpdatePresenter = this.owner;
        // Each case casts the argument to the type its request emits; passing a success value to
        // an error id, or the reverse, fails with ClassCastException.
        switch (i) {
            case 0:
                Optional optional = (Optional) response;
                GatewaySettingsView view = (GatewaySettingsView) gatewayUpdatePresenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // Read again from the presenter instead of reusing the reference above, with its
                // own null check.
                GatewaySettingsView view2 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                if (view2 != null) {
                    // Requires the view to be the HWG004WRF settings screen; any other
                    // GatewaySettingsView implementation throws ClassCastException here.
                    HWG004WRFSettingsFragment hWG004WRFSettingsFragment = (HWG004WRFSettingsFragment) view2;
                    // Converts to whole seconds by integer division and adds the server time
                    // difference: 12_345 ms with a difference of -3 gives 12 - 3 = 9.
                    long currentTimeMillis = System.currentTimeMillis() / 1000;
                    hWG004WRFSettingsFragment.setRssiCheckTime(Business.INSTANCE.getApiTimeDiff() + currentTimeMillis);
                    // Runs after the check time is set, so the flag goes false only once the new
                    // time is in place.
                    hWG004WRFSettingsFragment.setRssiRequestSent(false);
                }
                // Every branch returns Unit.INSTANCE; the Function1 result carries no data.
                return Unit.INSTANCE;
            // Error path shared, step for step, by cases 1 to 5 and 8 to 10: an ApiException shows
            // its own display message, while any other Throwable is logged under the presenter's
            // tag and replaced by the localized unknown-error text.
            case 1:
                Throwable error = (Throwable) response;
                GatewaySettingsView view3 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                if (view3 != null) {
                    ((BaseMvpFragment) view3).hideLoading();
                }
                // Only ApiException supplies a display message here; other Throwable types are
                // logged and not shown raw.
                if (error instanceof ApiException) {
                    GatewaySettingsView view4 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view4 != null) {
                        string = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) view4).showError(string);
                    }
                } else {
                    // Logged before the generic text is shown, and logged even if no view is
                    // attached.
                    GatewayHelper.logThrowable(error, Logger2.instance, gatewayUpdatePresenter.tag);
                    GatewaySettingsView view5 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view5 != null) {
                        // The text is looked up only when a view exists to show it.
                        String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) view5).showError(text);
                    }
                }
                return Unit.INSTANCE;
            // Same as case 1: loading hidden, then the API message or a logged generic error.
            case 2:
                Throwable error2 = (Throwable) response;
                GatewaySettingsView view6 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                if (view6 != null) {
                    ((BaseMvpFragment) view6).hideLoading();
                }
                if (error2 instanceof ApiException) {
                    GatewaySettingsView view7 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view7 != null) {
                        string = ((ApiException) error2).getDisplayMessage();
                        ((BaseMvpFragment) view7).showError(string);
                    }
                } else {
                    GatewayHelper.logThrowable(error2, Logger2.instance, gatewayUpdatePresenter.tag);
                    GatewaySettingsView view8 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view8 != null) {
                        String text2 = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) view8).showError(text2);
                    }
                }
                return Unit.INSTANCE;
            // Same as case 1: loading hidden, then the API message or a logged generic error.
            case 3:
                Throwable error3 = (Throwable) response;
                GatewaySettingsView view9 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                if (view9 != null) {
                    ((BaseMvpFragment) view9).hideLoading();
                }
                if (error3 instanceof ApiException) {
                    GatewaySettingsView view10 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view10 != null) {
                        string = ((ApiException) error3).getDisplayMessage();
                        ((BaseMvpFragment) view10).showError(string);
                    }
                } else {
                    GatewayHelper.logThrowable(error3, Logger2.instance, gatewayUpdatePresenter.tag);
                    GatewaySettingsView view11 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view11 != null) {
                        String text3 = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) view11).showError(text3);
                    }
                }
                return Unit.INSTANCE;
            // Same as case 1: loading hidden, then the API message or a logged generic error.
            case 4:
                Throwable error4 = (Throwable) response;
                GatewaySettingsView view12 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                if (view12 != null) {
                    ((BaseMvpFragment) view12).hideLoading();
                }
                if (error4 instanceof ApiException) {
                    GatewaySettingsView view13 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view13 != null) {
                        string = ((ApiException) error4).getDisplayMessage();
                        ((BaseMvpFragment) view13).showError(string);
                    }
                } else {
                    GatewayHelper.logThrowable(error4, Logger2.instance, gatewayUpdatePresenter.tag);
                    GatewaySettingsView view14 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view14 != null) {
                        String text4 = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) view14).showError(text4);
                    }
                }
                return Unit.INSTANCE;
            // Same as case 1: loading hidden, then the API message or a logged generic error.
            case 5:
                Throwable error5 = (Throwable) response;
                GatewaySettingsView view15 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                if (view15 != null) {
                    ((BaseMvpFragment) view15).hideLoading();
                }
                if (error5 instanceof ApiException) {
                    GatewaySettingsView view16 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view16 != null) {
                        string = ((ApiException) error5).getDisplayMessage();
                        ((BaseMvpFragment) view16).showError(string);
                    }
                } else {
                    GatewayHelper.logThrowable(error5, Logger2.instance, gatewayUpdatePresenter.tag);
                    GatewaySettingsView view17 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view17 != null) {
                        String text5 = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) view17).showError(text5);
                    }
                }
                return Unit.INSTANCE;
            // Success for the manual timing request: no payload is read, only the hint is shown.
            case 6:
                Optional optional2 = (Optional) response;
                GatewaySettingsView view18 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                if (view18 != null) {
                    ((BaseMvpFragment) view18).hideLoading();
                }
                // The message goes through AppUtils rather than the view, yet it is still shown
                // only while a view is attached.
                if (((GatewaySettingsView) gatewayUpdatePresenter.view) != null) {
                    AppUtils.showMessage(LocaleText.getText(StringKey.MANUAL_TIMING_SUC_HINT));
                }
                return Unit.INSTANCE;
            case 7:
                Throwable error6 = (Throwable) response;
                GatewaySettingsView view19 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                if (view19 != null) {
                    ((BaseMvpFragment) view19).hideLoading();
                }
                // An ApiException with the skipped code still has its loading hidden above; every
                // other code shows its message, and non-API errors take the usual log-and-generic
                // path.
                if (error6 instanceof ApiException) {
                    // Cast once so the code check and the message come from the same exception.
                    ApiException apiException = (ApiException) error6;
                    // error code 4004 is not shown to the user
                    if (apiException.getCode() != 4004) {
                        GatewaySettingsView view20 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                        if (view20 != null) {
                            string = apiException.getDisplayMessage();
                            ((BaseMvpFragment) view20).showError(string);
                        }
                    }
                } else {
                    GatewayHelper.logThrowable(error6, Logger2.instance, gatewayUpdatePresenter.tag);
                    GatewaySettingsView view21 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view21 != null) {
                        String text6 = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) view21).showError(text6);
                    }
                }
                return Unit.INSTANCE;
            // Same as case 1: loading hidden, then the API message or a logged generic error.
            case 8:
                Throwable error7 = (Throwable) response;
                GatewaySettingsView view22 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                if (view22 != null) {
                    ((BaseMvpFragment) view22).hideLoading();
                }
                if (error7 instanceof ApiException) {
                    GatewaySettingsView view23 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view23 != null) {
                        string = ((ApiException) error7).getDisplayMessage();
                        ((BaseMvpFragment) view23).showError(string);
                    }
                } else {
                    GatewayHelper.logThrowable(error7, Logger2.instance, gatewayUpdatePresenter.tag);
                    GatewaySettingsView view24 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view24 != null) {
                        String text7 = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) view24).showError(text7);
                    }
                }
                return Unit.INSTANCE;
            // Same as case 1: loading hidden, then the API message or a logged generic error.
            case 9:
                Throwable error8 = (Throwable) response;
                GatewaySettingsView view25 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                if (view25 != null) {
                    ((BaseMvpFragment) view25).hideLoading();
                }
                if (error8 instanceof ApiException) {
                    GatewaySettingsView view26 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view26 != null) {
                        string = ((ApiException) error8).getDisplayMessage();
                        ((BaseMvpFragment) view26).showError(string);
                    }
                } else {
                    GatewayHelper.logThrowable(error8, Logger2.instance, gatewayUpdatePresenter.tag);
                    GatewaySettingsView view27 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view27 != null) {
                        String text8 = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) view27).showError(text8);
                    }
                }
                return Unit.INSTANCE;
            // Same as case 1: loading hidden, then the API message or a logged generic error.
            case 10:
                Throwable error9 = (Throwable) response;
                GatewaySettingsView view28 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                if (view28 != null) {
                    ((BaseMvpFragment) view28).hideLoading();
                }
                if (error9 instanceof ApiException) {
                    GatewaySettingsView view29 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view29 != null) {
                        string = ((ApiException) error9).getDisplayMessage();
                        ((BaseMvpFragment) view29).showError(string);
                    }
                } else {
                    GatewayHelper.logThrowable(error9, Logger2.instance, gatewayUpdatePresenter.tag);
                    GatewaySettingsView view30 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                    if (view30 != null) {
                        String text9 = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) view30).showError(text9);
                    }
                }
                return Unit.INSTANCE;
            // Handles the firmware update result for any caseId outside 0 to 10.
            default:
                Optional optional3 = (Optional) response;
                GatewaySettingsView view31 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                if (view31 != null) {
                    ((BaseMvpFragment) view31).hideLoading();
                }
                // The payload may be absent; a null response leaves both result and progress null,
                // which takes the null-result branch below.
                SoftUpdateResultResponse softUpdateResultResponse = (SoftUpdateResultResponse) optional3.getIncludeNull();
                GatewaySettingsView view32 = (GatewaySettingsView) gatewayUpdatePresenter.view;
                // Nothing is shown when no view is attached, not even the toasts, since every
                // toast below is inside this check.
                if (view32 != null) {
                    Integer result;
                    if (softUpdateResultResponse != null) {
                        result = softUpdateResultResponse.getResult();
                    } else {
                        result = null;
                    }
                    // Progress is only used to build the text for result code 2.
                    Integer progress = softUpdateResultResponse != null ? softUpdateResultResponse.getProgress() : null;
                    // Cast once here; this branch also needs the view to be the HWG004WRF settings
                    // screen.
                    HWG004WRFSettingsFragment hWG004WRFSettingsFragment2 = (HWG004WRFSettingsFragment) view32;
                    // Result codes map as: 0 success toast and updating on; 1 no-upgrade toast and
                    // updating off; 2 updating on with a progress toast; 3 busy toast; 4
                    // irrigating hint; null success toast; any other number updating off with the
                    // unknown-error toast. Codes 3, 4 and null leave the updating flag as it was.
                    if (result == null || result.intValue() != 0) {
                        if (result == null || result.intValue() != 1) {
                            if (result == null || result.intValue() != 2) {
                                if (result == null || result.intValue() != 3) {
                                    if (result == null || result.intValue() != 4) {
                                        // A missing result is reported with the same success text
                                        // as code 0 but does not set the updating flag.
                                        if (result == null) {
                                            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC));
                                        } else {
                                            hWG004WRFSettingsFragment2.setUpdating(false);
                                            AppUtils.showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                                        }
                                    } else {
                                        AppUtils.showToast(LocaleText.getText(StringKey.FIRMWARE_UPGRADE_IRRIGATING_HINT));
                                    }
                                } else {
                                    // Code 3 does not change the updating flag.
                                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_BUSY));
                                }
                            } else {
                                hWG004WRFSettingsFragment2.setUpdating(true);
                                // a positive progress is the upgrade step, otherwise the download step
                                if (progress == null) {
                                    // With no progress value only the generic updating text is
                                    // shown.
                                    string = LocaleText.getText(StringKey.UPDATING_TEXT);
                                } else if (progress.intValue() > 0) {
                                    // The "[progress]" placeholder is replaced with the value and
                                    // a percent sign: 45 gives "45%".
                                    string = TextReplace.replace(LocaleText.getText(StringKey.BLE_UPDATING_UPGARDE_TEXT), "[progress]", progress + "%");
                                } else {
                                    // Zero or negative values are shown by magnitude: -30 becomes
                                    // "30%", and 0 shows the download text with "0%".
                                    string = TextReplace.replace(LocaleText.getText(StringKey.BLE_UPDATING_DOWNLOAD_TEXT), "[progress]", Math.abs(progress.intValue()) + "%");
                                }
                                AppUtils.showToast(string);
                            }
                        } else {
                            // Code 1 turns updating off before the no-upgrade toast.
                            hWG004WRFSettingsFragment2.setUpdating(false);
                            AppUtils.showToast(LocaleText.getText(StringKey.APP_NO_UPGRADE));
                        }
                    } else {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC));
                        hWG004WRFSettingsFragment2.setUpdating(true);
                    }
                    // Refresh runs after every result branch, so the screen reflects the updating
                    // flag just set.
                    hWG004WRFSettingsFragment2.refreshUi();
                }
                return Unit.INSTANCE;
        }
    }
}
