/*
 * Records a language version for AppInitPresenter and moves on to its next step. Depending on
 * flag, it stores either the public or the private language version from the LangConfigResponse.
 * The public version goes to publicStore and the private one to privateStore, each under a key
 * property taken from AppInitPresenter.preferenceProperties. Case 0 then continues with
 * checkEnglishLanguage or checkAppLanguage. The default case continues with checkAppLanguage or
 * posts the SplashActivity's pending task.
 */
package app.device3;

import app.base.EmptyMarkerB;
import app.mvp.ViewRef;
import app.util2.Preference;

import com.lorrotor.ralnolix.api.http.response.LangConfig;
import com.lorrotor.ralnolix.api.http.response.LangConfigResponse;
import com.lorrotor.ralnolix.ui.activity.SplashActivity;

import kotlin.Unit;

import kotlin.reflect.KProperty;

import kotlin.jvm.functions.Function1;

public final class LangVersionCallback implements Function1 {
    public final int caseIndex;
    public final boolean flag;
    public final LangConfigResponse response;
    public final AppInitPresenter owner;
    /**
     * Written only when flag is true.
     */
    public final Preference publicStore;
    /**
     * Written only when flag is false.
     */
    public final Preference privateStore;

    public LangVersionCallback(boolean flag, LangConfigResponse langConfigResponse, AppInitPresenter modelPresenter, Preference preference, Preference preference2, int caseIndex) {
        this.caseIndex = caseIndex;
        this.flag = flag;
        this.response = langConfigResponse;
        this.owner = modelPresenter;
        this.publicStore = preference;
        this.privateStore = preference2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int version;
        int i = this.caseIndex;
        Boolean bool = (Boolean) obj;
        switch (i) {
            case 0:
                // Entries 5 and 6 of AppInitPresenter.preferenceProperties select the stored keys here, and 7
                // and 8 in the default case. Reordering that array changes which preference is
                // written.
                KProperty[] kPropertyArr = AppInitPresenter.preferenceProperties;
                if (this.flag) {
                    Preference preference = this.publicStore;
                    KProperty property = kPropertyArr[5];
                    // getPublicLang is dereferenced without a null check, so this path needs a
                    // public language entry in the response.
                    version = this.response.getPublicLang().getVersion();
                    preference.setValue(property, Integer.valueOf(version));
                    AppInitPresenter modelPresenter = this.owner;
                    LangConfigResponse langConfigResponse = this.response;
                    // In case 0 the public path moves on to the English check with false, while
                    // the private path below moves on to checkAppLanguage with true.
                    modelPresenter.checkEnglishLanguage(langConfigResponse, false);
                } else {
                    Preference preference2 = this.privateStore;
                    KProperty property2 = kPropertyArr[6];
                    LangConfig privateLang = this.response.getPrivateLang();
                    // A missing private language entry is stored as -1; for example, a response
                    // without privateLang writes -1 under property 6 before checkAppLanguage runs.
                    version = privateLang != null ? privateLang.getVersion() : -1;
                    preference2.setValue(property2, Integer.valueOf(version));
                    AppInitPresenter modelPresenter2 = this.owner;
                    LangConfigResponse langConfigResponse2 = this.response;
                    modelPresenter2.checkAppLanguage(langConfigResponse2, true);
                }
                return Unit.INSTANCE;
            default:
                KProperty[] kPropertyArr2 = AppInitPresenter.preferenceProperties;
                if (this.flag) {
                    Preference preference3 = this.publicStore;
                    KProperty property3 = kPropertyArr2[7];
                    version = this.response.getPublicLang().getVersion();
                    preference3.setValue(property3, Integer.valueOf(version));
                    AppInitPresenter modelPresenter3 = this.owner;
                    LangConfigResponse langConfigResponse3 = this.response;
                    modelPresenter3.checkAppLanguage(langConfigResponse3, false);
                } else {
                    Preference preference4 = this.privateStore;
                    KProperty property4 = kPropertyArr2[8];
                    LangConfig privateLang2 = this.response.getPrivateLang();
                    version = privateLang2 != null ? privateLang2.getVersion() : -1;
                    preference4.setValue(property4, Integer.valueOf(version));
                    // Last step of the private path in the default case: the SplashActivity's
                    // pending task is posted, or nothing happens if the view is gone.
                    EmptyMarkerB emptyMarkerB = (EmptyMarkerB) ((ViewRef) this.owner.view);
                    if (emptyMarkerB != null) {
                        ((SplashActivity) emptyMarkerB).postPendingTask();
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
