/*
 * Handles errors from DeviceUpgradeHelper requests: it takes the failure as its only argument and
 * always returns Unit. Most types only log the error under the helper's tag, using the API-error
 * logger for an ApiException and the generic logger otherwise. Types 3 and 4 also tell the user,
 * showing the API's display message or a generic unknown-error text.
 */
package app.util2;

import com.lorrotor.ralnolix.api.http.exception.ApiException;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;

import kotlin.jvm.functions.Function1;

public final class BooleanCallback implements Function1 {
    public final int type;
    public final DeviceUpgradeHelper helper;

    public BooleanCallback(DeviceUpgradeHelper deviceUpgradeHelper, int i) {
        this.type = i;
        this.helper = deviceUpgradeHelper;
    }

    @Override
    public final Object invoke(Object p0) {
        String tag;
        Throwable error;
        switch (this.type) {
            case 0:
            case 1:
            case 2:
            case 5:
                tag = this.helper.getTag();
                // The argument must be a Throwable; anything else fails here with a
                // ClassCastException.
                error = (Throwable) p0;
                if (error instanceof ApiException) {
                    GatewayHelper.logApiError((ApiException) error, Logger2.INSTANCE, tag);
                    return kotlin.Unit.INSTANCE;
                }
                GatewayHelper.logThrowable(error, Logger2.INSTANCE, tag);
                return kotlin.Unit.INSTANCE;
            case 3:
            case 4:
                Throwable p02 = (Throwable) p0;
                if (p02 instanceof ApiException) {
                    // An ApiException is shown to the user but not logged, while every other error
                    // is both logged and reported with the localized unknown-error text.
                    AppUtils.showToast(((ApiException) p02).getDisplayMessage());
                } else {
                    GatewayHelper.logThrowable(p02, Logger2.INSTANCE, this.helper.getTag());
                    AppUtils.showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                }
                return kotlin.Unit.INSTANCE;
            default:
                tag = this.helper.getTag();
                error = (Throwable) p0;
                if (error instanceof ApiException) {
                    GatewayHelper.logApiError((ApiException) error, Logger2.INSTANCE, tag);
                    return kotlin.Unit.INSTANCE;
                }
                GatewayHelper.logThrowable(error, Logger2.INSTANCE, tag);
                return kotlin.Unit.INSTANCE;
        }
    }
}
