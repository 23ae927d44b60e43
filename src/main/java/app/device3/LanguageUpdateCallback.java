/*
 * Handles two language results for a LanguageUpdatePresenter. Kind 0 takes an Optional of
 * LogResponse: it hides loading, saves the log flag in a per-user preference, applies the chosen
 * language to the current user and to Business, saves the user, and posts a FirmwareTask. Any
 * other kind takes a BaseResponse whose data is a LangConfigResponse and passes it to
 * updateLanguage, or shows an unknown-error toast when the data is null.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.response.LangConfigResponse;
import com.lorrotor.ralnolix.api.http.response.LogResponse;
import com.lorrotor.ralnolix.api.http.response.base.BaseResponse;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.bean.LanguageBean;
import com.lorrotor.ralnolix.bean.User;

import java.util.NoSuchElementException;

import app.util3.ViewUtils;
import app.base.EmptyMarkerAd;
import app.device.FirmwareTask;
import errors.ExceptionFormatter;
import app.support.AppUtils;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.Preference;
import app.util2.RegionConfig;
import app.util2.StringKey;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class LanguageUpdateCallback implements Function1, io.reactivex.functions.Consumer {
    @Override
    public final void accept(Object value) {
        invoke(value);
    }

    /**
     * Selects between the log-result branch (0) and the language-config branch (everything else).
     */
    public final int kind;
    /**
     * The language the user picked, applied on success in both branches.
     */
    public final LanguageBean language;
    public final LanguageUpdatePresenter presenter;

    public LanguageUpdateCallback(LanguageUpdatePresenter languageUpdatePresenter, LanguageBean languageBean, int kind) {
        this.kind = kind;
        this.presenter = languageUpdatePresenter;
        this.language = languageBean;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Optional optional = (Optional) obj;
                LanguageUpdatePresenter languageUpdatePresenter = this.presenter;
                EmptyMarkerAd languageView = languageUpdatePresenter.view;
                if (languageView != null) {
                    ((BaseMvpFragment) languageView).hideLoading();
                }
                // The preference key is built from the current UID, so each user keeps a separate
                // value.
                Preference preference = new Preference(ViewUtils.concatStrings(Business.INSTANCE.getUID(), "-log_upload"), 0);
                try {
                    // When get() throws NoSuchElementException the error is logged and 0 is stored
                    // instead, so the preference is written in both cases.
                    preference.setValue(LanguageUpdatePresenter.delegatedProperties[2], ((LogResponse) optional.get()).getLog());
                } catch (NoSuchElementException e) {
                    Logger2.log(languageUpdatePresenter.tag, ExceptionFormatter.format(e));
                    preference.setValue(LanguageUpdatePresenter.delegatedProperties[2], 0);
                }
                Business business = Business.INSTANCE;
                User mUser = business.getMUser();
                LanguageBean languageBean = this.language;
                // With no logged-in user, the language still reaches Business, but nothing is
                // saved.
                if (mUser != null) {
                    mUser.setLang(languageBean.getCode());
                }
                business.setLanguageBean(languageBean);
                User mUser2 = business.getMUser();
                if (mUser2 != null) {
                    languageUpdatePresenter.getTextStore().getClass();
                    AppUtils.saveUser(mUser2);
                }
                // The task is posted through RegionConfig.helper rather than run inline, so it
                // runs after this callback returns.
                FirmwareTask task = new FirmwareTask(languageUpdatePresenter, 6);
                RegionConfig.helper.post(() -> { task.run(); return Unit.INSTANCE; });
                return Unit.INSTANCE;
            default:
                // A null response data leads to the toast branch, while a data object of another
                // type throws ClassCastException.
                LangConfigResponse langConfigResponse = (LangConfigResponse) ((BaseResponse) obj).getData();
                LanguageUpdatePresenter languageUpdatePresenter2 = this.presenter;
                if (langConfigResponse != null) {
                    // The final true is passed on to updateLanguage together with the picked
                    // language and the received config.
                    languageUpdatePresenter2.updateLanguage(this.language, langConfigResponse, true);
                } else {
                    EmptyMarkerAd languageView2 = languageUpdatePresenter2.view;
                    if (languageView2 != null) {
                        ((BaseMvpFragment) languageView2).showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
