/*
 * Twelve callbacks on one ViewRef: typed lists of InviteHomeBean and UnreadFeedbackBean, an
 * AgreementUpdate, a QueryWeatherInfo, an untyped status list, a key string, and six no-argument
 * signals. Having no default methods, any implementation must provide all twelve.
 */
package app.base;

import com.lorrotor.ralnolix.bean.AgreementUpdate;
import com.lorrotor.ralnolix.bean.Home;
import com.lorrotor.ralnolix.bean.InviteHomeBean;
import com.lorrotor.ralnolix.bean.UnreadFeedbackBean;
import com.lorrotor.ralnolix.bean.QueryWeatherInfo;

import java.util.ArrayList;

import app.mvp.ViewRef;

/**
 * 分享列表事件回调。
 */
public interface ShareListCallback extends ViewRef {
    void onSharesLoaded(ArrayList<InviteHomeBean> sharedDevices);
    void onAgreementUpdated(AgreementUpdate agreement);
    void onEmpty();
    void onWeatherShown(QueryWeatherInfo weatherData);
    void onSceneLoaded(ArrayList statuses);
    void onKeyChanged(String key);
    void onRetryClick();
    void onReload();
    void onShow();
    void onHide();
    void onRoomsLoaded(ArrayList<UnreadFeedbackBean> roomItems);
    void onRelease();
}
