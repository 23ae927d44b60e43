/*
 * Callbacks for AppInitPresenter's language-text requests. Cases 0 and 2 read a ResponseBody as a
 * string and pass it to updateText or updateEnglishText. Cases 1, 3, 4 and the default log a
 * failure and move on to a next step. The flag and response captured at construction decide that
 * step: checkAppLanguage, checkEnglishLanguage, or postPendingTask on the SplashActivity view.
 */
package app.device3;

import app.base.EmptyMarkerB;
import app.mvp.ViewRef;
import app.util2.Logger2;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.LangConfigResponse;
import com.lorrotor.ralnolix.ui.activity.SplashActivity;

import kotlin.Unit;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

import okhttp3.ResponseBody;

public final class LangConfigCallback implements Function1 {
    public final int caseIndex;
    /**
     * Chooses the follow-up step in every failure case and is also handed on to updateText and
     * updateEnglishText.
     */
    public final boolean flag;
    /**
     * Passed unchanged to each AppInitPresenter call, so every next step works on the same
     * language configuration.
     */
    public final LangConfigResponse response;
    public final AppInitPresenter owner;

    public LangConfigCallback(AppInitPresenter modelPresenter, boolean flag, LangConfigResponse langConfigResponse, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = modelPresenter;
        this.flag = flag;
        this.response = langConfigResponse;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        AppInitPresenter modelPresenter = this.owner;
        // Cases 0 and 2 expect a ResponseBody; all other cases expect a Throwable, and a wrong
        // type ends in ClassCastException.
        switch (this.caseIndex) {
            case 0:
                String string;
                try {
                    string = ((ResponseBody) obj).string();
                } catch (IOException e) {
                    // rethrow never returns; the throw keyword only lets Java see that string is
                    // assigned on every path that continues.
                    throw LangConfigCallback.<RuntimeException>rethrow(e);
                }
                // Both branches pass the body on; an empty body reaches updateText as the literal
                // empty string.
                if (string.length() > 0) {
                    modelPresenter.updateText(string, this.flag, this.response);
                } else {
                    modelPresenter.updateText("", this.flag, this.response);
                }
                return Unit.INSTANCE;
            case 1:
                Throwable error = (Throwable) obj;
                Logger2.instance.getClass();
                // Only error.getMessage() is passed, so the stack trace is not logged in this
                // case.
                Logger2.logError(modelPresenter.tag, error.getMessage());
                // Example: with flag true the chain continues with checkAppLanguage(response,
                // false); with flag false it ends by posting the SplashActivity's pending task, if
                // a view is attached.
                if (this.flag) {
                    modelPresenter.checkAppLanguage(this.response, false);
                } else {
                    EmptyMarkerB emptyMarkerB = (EmptyMarkerB) ((ViewRef) modelPresenter.view);
                    if (emptyMarkerB != null) {
                        ((SplashActivity) emptyMarkerB).postPendingTask();
                    }
                }
                return Unit.INSTANCE;
            case 2:
                String string2;
                try {
                    string2 = ((ResponseBody) obj).string();
                } catch (IOException e) {
                    throw LangConfigCallback.<RuntimeException>rethrow(e);
                }
                if (string2.length() > 0) {
                    modelPresenter.updateEnglishText(string2, this.flag, this.response);
                } else {
                    modelPresenter.updateEnglishText("", this.flag, this.response);
                }
                return Unit.INSTANCE;
            case 3:
                Throwable error2 = (Throwable) obj;
                Logger2.instance.getClass();
                Logger2.logError(modelPresenter.tag, error2.getMessage());
                // Case 3 and case 4 make the same choice: true moves on to checkEnglishLanguage
                // with false, and false moves on to checkAppLanguage with true. They differ only
                // in how the error is logged.
                if (this.flag) {
                    modelPresenter.checkEnglishLanguage(this.response, false);
                } else {
                    modelPresenter.checkAppLanguage(this.response, true);
                }
                return Unit.INSTANCE;
            case 4:
                Throwable error3 = (Throwable) obj;
                String logTag = modelPresenter.tag;
                // An ApiException gets GatewayHelper.logApiError and anything else gets
                // logThrowable, both under the presenter's tag.
                if (error3 instanceof ApiException) {
                    GatewayHelper.logApiError((ApiException) error3, Logger2.instance, logTag);
                } else {
                    GatewayHelper.logThrowable(error3, Logger2.instance, logTag);
                }
                if (this.flag) {
                    modelPresenter.checkEnglishLanguage(this.response, false);
                } else {
                    modelPresenter.checkAppLanguage(this.response, true);
                }
                return Unit.INSTANCE;
            // The default branch logs like case 4 but takes case 1's next step.
            default:
                Throwable error4 = (Throwable) obj;
                String logTag2 = modelPresenter.tag;
                if (error4 instanceof ApiException) {
                    GatewayHelper.logApiError((ApiException) error4, Logger2.instance, logTag2);
                } else {
                    GatewayHelper.logThrowable(error4, Logger2.instance, logTag2);
                }
                if (this.flag) {
                    modelPresenter.checkAppLanguage(this.response, false);
                } else {
                    EmptyMarkerB emptyMarkerB2 = (EmptyMarkerB) ((ViewRef) modelPresenter.view);
                    if (emptyMarkerB2 != null) {
                        ((SplashActivity) emptyMarkerB2).postPendingTask();
                    }
                }
                return Unit.INSTANCE;
        }
    }

    // passes the checked IOException of ResponseBody.string() on unchanged, as the Kotlin caller expects
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
