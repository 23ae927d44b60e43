/*
 * Handles the replies to AddSubDevicePresenter's requests, one instance per mode. Modes 0 and 2
 * take a throwable, while mode 1 and every other mode take an Optional success value. Each path
 * first hides the loading indicator, then reports to the presenter's view, reading it again before
 * every call so a null view only skips calls. Mode 1 passes the search response's time to
 * onBaseCode, the fallback success path calls onBaseEvent, mode 0 shows a plain error, and mode 2
 * maps known ApiException codes to localized hints. accept forwards to invoke so the object also
 * works as an RxJava Consumer.
 */
package app.device3;

import app.base.BaseDeviceCallback;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.SearchDeviceResponse;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class DeviceSearchHandler implements Function1, io.reactivex.functions.Consumer {
    @Override
    public final void accept(Object value) {
        invoke(value);
    }

    /**
     * Picks the branch and so the expected item type: 0 and 2 need a Throwable, while 1 and any
     * other value need an Optional.
     */
    public final int mode;
    public final AddSubDevicePresenter owner;

    public DeviceSearchHandler(AddSubDevicePresenter subDevicePresenter8, int mode) {
        this.mode = mode;
        this.owner = subDevicePresenter8;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.mode) {
            // Generic error path: server text for an ApiException, otherwise logged generic text.
            case 0:
                Throwable throwable = (Throwable) obj;
                AddSubDevicePresenter presenter = this.owner;
                BaseDeviceCallback view = (BaseDeviceCallback) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (throwable instanceof ApiException) {
                    BaseDeviceCallback view2 = (BaseDeviceCallback) presenter.view;
                    if (view2 != null) {
                        ((BaseMvpFragment) view2).showMessage(((ApiException) throwable).getDisplayMessage());
                    }
                } else {
                    GatewayHelper.logThrowable(throwable, Logger2.instance, presenter.tag);
                    BaseDeviceCallback view3 = (BaseDeviceCallback) presenter.view;
                    if (view3 != null) {
                        ((BaseMvpFragment) view3).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return Unit.INSTANCE;
            case 1:
                Optional result = (Optional) obj;
                AddSubDevicePresenter subDevicePresenter8 = this.owner;
                BaseDeviceCallback baseMvpFragment = (BaseDeviceCallback) subDevicePresenter8.view;
                if (baseMvpFragment != null) {
                    ((BaseMvpFragment) baseMvpFragment).hideLoading();
                }
                // The cast requires the Optional to hold a SearchDeviceResponse; its time value is
                // passed on unchanged.
                SearchDeviceResponse count = (SearchDeviceResponse) result.get();
                BaseDeviceCallback baseDeviceCallback = (BaseDeviceCallback) subDevicePresenter8.view;
                if (baseDeviceCallback != null) {
                    // onBaseCode receives the time only after loading is hidden, through a fresh
                    // read of the view.
                    baseDeviceCallback.onBaseCode(count.getTime());
                }
                return Unit.INSTANCE;
            // Error path for the search itself, where the ApiException code picks the message.
            case 2:
                Throwable message = (Throwable) obj;
                AddSubDevicePresenter presenter2 = this.owner;
                BaseDeviceCallback callback = (BaseDeviceCallback) presenter2.view;
                if (callback != null) {
                    ((BaseMvpFragment) callback).hideLoading();
                }
                if (message instanceof ApiException) {
                    ApiException error = (ApiException) message;
                    // Code 1 shows the gateway-busy text and code 3 the unsupported-device text.
                    // Code 4 shows the generic unknown-error text instead of the server's message,
                    // and a code such as 7 falls to default and shows the server's display
                    // message.
                    switch (error.getCode()) {
                        case 1:
                            BaseDeviceCallback view4 = (BaseDeviceCallback) presenter2.view;
                            if (view4 != null) {
                                ((BaseMvpFragment) view4).showMessage(LocaleText.getText(StringKey.GATEWAY_BUSY));
                                break;
                            }
                            // Each case breaks whether or not a view exists, so codes never fall
                            // through to the next message.
                            break;
                        case 2:
                            BaseDeviceCallback view5 = (BaseDeviceCallback) presenter2.view;
                            if (view5 != null) {
                                ((BaseMvpFragment) view5).showMessage(LocaleText.getText(StringKey.SUB_DEVICE_SIZE_MAX_HINT));
                                break;
                            }
                            break;
                        case 3:
                            BaseDeviceCallback view6 = (BaseDeviceCallback) presenter2.view;
                            if (view6 != null) {
                                ((BaseMvpFragment) view6).showMessage(LocaleText.getText(StringKey.SUB_DEVICE_UNSUPPORTED_DEVICE));
                                break;
                            }
                            break;
                        case 4:
                            BaseDeviceCallback view7 = (BaseDeviceCallback) presenter2.view;
                            if (view7 != null) {
                                ((BaseMvpFragment) view7).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                                break;
                            }
                            break;
                        default:
                            BaseDeviceCallback view8 = (BaseDeviceCallback) presenter2.view;
                            if (view8 != null) {
                                ((BaseMvpFragment) view8).showMessage(error.getDisplayMessage());
                                break;
                            }
                            break;
                    }
                } else {
                    // Only non-ApiException throwables are logged here; mapped codes are shown
                    // without a log entry.
                    GatewayHelper.logThrowable(message, Logger2.instance, presenter2.tag);
                    BaseDeviceCallback view9 = (BaseDeviceCallback) presenter2.view;
                    if (view9 != null) {
                        ((BaseMvpFragment) view9).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return Unit.INSTANCE;
            // Success path for mode 3 and any other unlisted mode; after loading is hidden, the
            // view gets onBaseEvent.
            default:
                Optional result2 = (Optional) obj;
                AddSubDevicePresenter subDevicePresenter82 = this.owner;
                BaseDeviceCallback baseMvpFragment2 = (BaseDeviceCallback) subDevicePresenter82.view;
                if (baseMvpFragment2 != null) {
                    ((BaseMvpFragment) baseMvpFragment2).hideLoading();
                }
                BaseDeviceCallback baseDeviceCallback2 = (BaseDeviceCallback) subDevicePresenter82.view;
                if (baseDeviceCallback2 != null) {
                    baseDeviceCallback2.onBaseEvent();
                }
                return Unit.INSTANCE;
        }
    }
}
