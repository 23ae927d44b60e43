/*
 * Function1 callbacks for a ClientPresenter's share-info request. Kind 0 unwraps an Optional into
 * a DeviceShareInfo, hides the loading indicator and hands the info to the view's onShareInfo.
 * Kinds 1, 2, 3 and any other value treat the input as a Throwable and go through handleError.
 * Every path returns Unit.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.bean.DeviceShareInfo;

import app.base.DeviceShareCallback;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import kotlin.jvm.functions.Function1;

public final class ShareInfoCallback implements Function1 {
    public final int kind;
    public final ClientPresenter presenter;

    public ShareInfoCallback(ClientPresenter presenter, int kind) {
        this.kind = kind;
        this.presenter = presenter;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.kind) {
            case 0: {
                // Unwraps with get, whereas ShareInfoHandler's kind 0 uses getIncludeNull;
                // onShareInfo receives whatever get yields.
                DeviceShareInfo deviceShareInfo = (DeviceShareInfo) ((Optional) p1).get();
                ClientPresenter clientPresenter = this.presenter;
                DeviceShareCallback deviceShareCallback = (DeviceShareCallback) clientPresenter.view;
                if (deviceShareCallback != null) {
                    ((BaseMvpFragment) deviceShareCallback).hideLoading();
                }
                // The view is read again and null-checked, so onShareInfo is skipped when no view
                // is attached.
                DeviceShareCallback deviceShareCallback2 = (DeviceShareCallback) clientPresenter.view;
                if (deviceShareCallback2 != null) {
                    deviceShareCallback2.onShareInfo(deviceShareInfo);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1:
                return handleError((Throwable) p1);
            case 2:
                return handleError((Throwable) p1);
            case 3:
                return handleError((Throwable) p1);
            default:
                return handleError((Throwable) p1);
        }
    }

    /**
     * Hides loading first, then chooses the message. An ApiException shows its display message.
     * Any other Throwable is logged under the presenter's tag, and the view shows the localized
     * unknown-error text.
     */
    private Object handleError(Throwable error) {
        ClientPresenter clientPresenter = this.presenter;
        DeviceShareCallback deviceShareCallback = (DeviceShareCallback) clientPresenter.view;
        if (deviceShareCallback != null) {
            ((BaseMvpFragment) deviceShareCallback).hideLoading();
        }
        if (error instanceof ApiException) {
            DeviceShareCallback deviceShareCallback2 = (DeviceShareCallback) clientPresenter.view;
            if (deviceShareCallback2 != null) {
                ((BaseMvpFragment) deviceShareCallback2).showMessage(((ApiException) error).getDisplayMessage());
            }
        } else {
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, clientPresenter.tag);
            DeviceShareCallback deviceShareCallback2 = (DeviceShareCallback) clientPresenter.view;
            if (deviceShareCallback2 != null) {
                ((BaseMvpFragment) deviceShareCallback2).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
