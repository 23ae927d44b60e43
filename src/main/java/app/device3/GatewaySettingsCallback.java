/*
 * Turns the outcome of a GatewaySettingsPresenter request into UI feedback, with one instance per
 * request kind, picked by the index given at construction. Each branch hides the loading indicator
 * before any other UI work, then either applies a success result to the GatewaySettingsFragment or
 * reports an error. The view is re-read from presenter.view before each use and null-checked, so
 * with no view attached a branch does no UI work, though a non-API error is still logged. In the
 * error branches an ApiException shows its display message, and anything else goes to
 * GatewayHelper.logThrowable under the presenter's tag before the generic unknown-error text is
 * shown.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.SoftUpdateResultResponse;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewaySettingsFragment;

import contract.GatewaySettingsView;
import app.util2.AppUtils;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import kotlin.jvm.functions.Function1;

/**
 * Holds no mutable state: both fields are final and set only by the constructor, so one instance
 * can serve every emission of its request.
 */
public final class GatewaySettingsCallback implements Function1 {

    // selects which request result this callback handles
    public final int index;

    /**
     * Supplies the view and the log tag; every branch reads presenter.view before any UI work, so
     * a null presenter fails with NullPointerException on the first call.
     */
    public final GatewaySettingsPresenter presenter;

    /**
     * Neither argument is checked. An index outside 0 to 9, negative ones included, lands in the
     * default branch, which treats obj as an error.
     */
    public GatewaySettingsCallback(GatewaySettingsPresenter presenter, int index) {
        this.index = index;
        this.presenter = presenter;
    }

    /**
     * The index decides what obj must be. Cases 0 and 5 ignore it and case 2 needs an Optional.
     * Every other index, the default included, casts it to Throwable and throws ClassCastException
     * for anything else. Every branch returns kotlin.Unit.INSTANCE.
     */
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Cases 0, 2 and 5 handle successes. Cases 1, 3, 4, 6, 7, 8, 9 and the default handle
        // errors and behave identically, except that 3 and 8 each give ApiException code 4004 its
        // own treatment.
        switch (this.index) {
            // obj is never read here, so any value, null included, gives the same result.
            case 0: {
                GatewaySettingsView view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // Read again instead of reusing view; every access to presenter.view in this class
                // is null-checked on its own.
                GatewaySettingsView target = this.presenter.view;
                if (target != null) {
                    // The cast throws ClassCastException if the attached view implements
                    // GatewaySettingsView but is not a GatewaySettingsFragment.
                    GatewaySettingsFragment fragment = (GatewaySettingsFragment) target;
                    // Integer division drops the milliseconds. For example, 1000999 ms gives 1000,
                    // and with an offset of -5 the stored lastRssiOperateTime is 995.
                    long nowSeconds = System.currentTimeMillis() / 1000;
                    // current time in seconds, corrected by the API clock offset
                    fragment.setLastRssiOperateTime(Business.INSTANCE.getApiTimeDiff() + nowSeconds);
                    // Cleared only after lastRssiOperateTime is written, and only on this success path; no
                    // other case here touches it.
                    fragment.setSubDeviceRequesting(false);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                // The cast runs before hideLoading, so a non-Throwable obj throws and leaves the
                // loading indicator showing. A null obj passes the cast, fails the instanceof test
                // and is handed to logThrowable.
                Throwable e = (Throwable) obj;
                GatewaySettingsView view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // An ApiException shows the server's own display text. Any other Throwable goes to
                // GatewayHelper.logThrowable with the shared logger and presenter tag, and the user sees the generic
                // unknown-error text.
                if (e instanceof ApiException) {
                    GatewaySettingsView target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(((ApiException) e).getDisplayMessage());
                    }
                } else {
                    // Logging sits outside the view check, so it happens even after the view has
                    // gone.
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(e, Logger2.instance, this.presenter.tag);
                    GatewaySettingsView target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                // Like the error casts, this runs before hideLoading; a null obj passes the cast
                // but then makes getIncludeNull throw NullPointerException.
                Optional optional = (Optional) obj;
                GatewaySettingsView view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // A null response makes both num and progress null, so the chain below reaches its
                // null-result branch.
                SoftUpdateResultResponse softUpdateResultResponse = (SoftUpdateResultResponse) optional.getIncludeNull();
                // The view is re-read after hideLoading; every toast and state change below is
                // skipped if it is null.
                GatewaySettingsView target = this.presenter.view;
                if (target != null) {
                    // Stays null when the response is absent or reports no progress; this null is
                    // what picks the plain updating toast for code 2.
                    Integer progress = null;
                    Integer num;
                    if (softUpdateResultResponse != null) {
                        num = softUpdateResultResponse.getResult();
                    } else {
                        num = null;
                    }
                    if (softUpdateResultResponse != null) {
                        progress = softUpdateResultResponse.getProgress();
                    }
                    // Cast only once the view is known to be non-null; a view of another
                    // GatewaySettingsView type throws ClassCastException here.
                    GatewaySettingsFragment fragment = (GatewaySettingsFragment) target;
                    // Codes 0 and 2 set updating, and code 1 and any unlisted code clear it.
                    // Codes 3 and 4 and a null result leave it as it was.
                    if (num != null && num.intValue() == 0) {
                        // For code 0 the toast appears before updating is set; both happen before
                        // refreshView runs at the end of the chain.
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC));
                        fragment.setUpdating(true);
                    } else if (num != null && num.intValue() == 1) {
                        // Code 1 clears updating before its toast, so the refreshView call at the
                        // end sees updating as false.
                        fragment.setUpdating(false);
                        AppUtils.showToast(LocaleText.getText(StringKey.APP_NO_UPGRADE));
                    } else if (num != null && num.intValue() == 2) {
                        fragment.setUpdating(true);
                        // Code 2 picks its toast from progress: null gives the plain updating
                        // text, a positive value the upgrade text, zero or below the download
                        // text.
                        if (progress == null) {
                            AppUtils.showToast(LocaleText.getText(StringKey.UPDATING_TEXT));
                        } else if (progress.intValue() > 0) {
                            String text = LocaleText.getText(StringKey.BLE_UPDATING_UPGARDE_TEXT);
                            StringBuilder sb = new StringBuilder();
                            sb.append(progress);
                            sb.append('%');
                            // For example, progress 42 builds "42%" and puts it in place of the
                            // [progress] placeholder of the upgrade text.
                            AppUtils.showToast(app.text.StringUtils.fillPlaceholder(text, "[progress]", sb.toString()));
                        } else {
                            // a non-positive progress is the download progress
                            String text2 = LocaleText.getText(StringKey.BLE_UPDATING_DOWNLOAD_TEXT);
                            StringBuilder sb2 = new StringBuilder();
                            // Math.abs turns the sign into a plain percentage: -30 gives "30%" and
                            // 0 gives "0%". Integer.MIN_VALUE has no positive counterpart and
                            // would stay negative.
                            sb2.append(Math.abs(progress.intValue()));
                            sb2.append('%');
                            AppUtils.showToast(app.text.StringUtils.fillPlaceholder(text2, "[progress]", sb2.toString()));
                        }
                    } else if (num != null && num.intValue() == 3) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_BUSY));
                    } else if (num != null && num.intValue() == 4) {
                        AppUtils.showToast(LocaleText.getText(StringKey.FIRMWARE_UPGRADE_IRRIGATING_HINT));
                    } else if (num == null) {
                        // A missing result code shows the same started text as code 0.
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC));
                    } else {
                        // Reached by any code other than 0 to 4, for example 7 or -1, which also
                        // shows the unknown-error toast.
                        fragment.setUpdating(false);
                        AppUtils.showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                    // Runs for every result code, after updating has been set for that code.
                    fragment.refreshView();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                // obj must be a Throwable; the cast comes before hideLoading, as in case 1.
                Throwable e = (Throwable) obj;
                GatewaySettingsView view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    // code 4004: the gateway is busy
                    if (apiException.getCode() == 4004) {
                        // For 4004 the busy text replaces the server's own message.
                        GatewaySettingsView target = this.presenter.view;
                        if (target != null) {
                            ((BaseMvpFragment) target).showMessage(LocaleText.getText(StringKey.GATEWAY_BUSY));
                        }
                    } else {
                        // Any other API code shows the server's display message unchanged.
                        GatewaySettingsView target = this.presenter.view;
                        if (target != null) {
                            ((BaseMvpFragment) target).showMessage(apiException.getDisplayMessage());
                        }
                    }
                } else {
                    // Logged even when no view is attached, as in case 1.
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(e, Logger2.instance, this.presenter.tag);
                    GatewaySettingsView target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            // Same contract as case 1: a Throwable is required, and it yields either the
            // ApiException text or a logged generic error.
            case 4: {
                Throwable e = (Throwable) obj;
                GatewaySettingsView view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (e instanceof ApiException) {
                    GatewaySettingsView target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(((ApiException) e).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(e, Logger2.instance, this.presenter.tag);
                    GatewaySettingsView target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            // obj is never read, so any value works.
            case 5: {
                GatewaySettingsView view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // The toast goes through AppUtils rather than the view, yet it is shown only while
                // a view is still attached.
                if (this.presenter.view != null) {
                    AppUtils.showSuccessToast(LocaleText.getText(StringKey.MANUAL_TIMING_SUC_HINT));
                }
                return kotlin.Unit.INSTANCE;
            }
            // Same handling as case 1, with no special result codes.
            case 6: {
                Throwable e = (Throwable) obj;
                GatewaySettingsView view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (e instanceof ApiException) {
                    GatewaySettingsView target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(((ApiException) e).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(e, Logger2.instance, this.presenter.tag);
                    GatewaySettingsView target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            // Identical to cases 1, 4 and 6.
            case 7: {
                Throwable e = (Throwable) obj;
                GatewaySettingsView view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (e instanceof ApiException) {
                    GatewaySettingsView target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(((ApiException) e).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(e, Logger2.instance, this.presenter.tag);
                    GatewaySettingsView target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 8: {
                Throwable e = (Throwable) obj;
                GatewaySettingsView view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // For 4004 the branch ends after hiding loading, whereas case 3 shows the busy
                // text for the same code; non-API errors are still logged and shown.
                if (e instanceof ApiException) {
                    ApiException apiException2 = (ApiException) e;
                    // code 4004 (gateway busy) is not reported here
                    if (apiException2.getCode() != 4004) {
                        GatewaySettingsView target = this.presenter.view;
                        if (target != null) {
                            ((BaseMvpFragment) target).showMessage(apiException2.getDisplayMessage());
                        }
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(e, Logger2.instance, this.presenter.tag);
                    GatewaySettingsView target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            // Identical to case 1.
            case 9: {
                Throwable e = (Throwable) obj;
                GatewaySettingsView view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (e instanceof ApiException) {
                    GatewaySettingsView target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(((ApiException) e).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(e, Logger2.instance, this.presenter.tag);
                    GatewaySettingsView target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            // Taken for any index not listed above, including negative ones; obj must be a
            // Throwable.
            default: {
                Throwable e = (Throwable) obj;
                GatewaySettingsView view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (e instanceof ApiException) {
                    GatewaySettingsView target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(((ApiException) e).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(e, Logger2.instance, this.presenter.tag);
                    GatewaySettingsView target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
