/*
 * Drives the device-sharing flow of the SpDeviceManagerPresenter from the result of a share-info
 * request. On success it hides loading and logs the info and its device count. It then opens the
 * share settings screen with the info in a Bundle, or the hint screen when there is no info. The
 * error kinds hide loading and either show an ApiException's display message or log the error and
 * show the localized unknown-error text. Every UI step first checks that the presenter still has a
 * view.
 */
package app.device3;

import android.os.Bundle;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseFragment;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.bean.DeviceShareInfo;
import com.lorrotor.ralnolix.bean.ShareDeviceBean;
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpDeviceManagerFragment;
import com.lorrotor.ralnolix.ui.activity.FragmentActivity;
import com.lorrotor.ralnolix.ui.fragment.device.DeviceShareHintFragment;
import com.lorrotor.ralnolix.ui.fragment.device.DeviceShareSettingsFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;

import java.util.ArrayList;

import app.mvp.ViewRef;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import kotlin.jvm.functions.Function1;

/**
 * One Function1 type serves several callbacks of a SpDeviceManagerPresenter. The kind is fixed at
 * construction and picks the branch. Kind 0 expects an Optional success value; every other kind
 * expects a Throwable.
 */
public final class ShareInfoHandler implements Function1 {
    public final int kind;
    public final SpDeviceManagerPresenter presenter;

    public ShareInfoHandler(SpDeviceManagerPresenter presenter, int kind) {
        this.kind = kind;
        this.presenter = presenter;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.kind) {
            case 0: {
                // getIncludeNull lets the value come out as null, and a null value selects the
                // hint screen below.
                DeviceShareInfo deviceShareInfo = (DeviceShareInfo) ((Optional) p1).getIncludeNull();
                SpDeviceManagerPresenter presenter = this.presenter;
                ViewRef view = (ViewRef) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                ViewRef view2 = (ViewRef) presenter.view;
                if (view2 != null) {
                    // The attached view is assumed to be a SpDeviceManagerFragment; another view
                    // type would throw ClassCastException here.
                    BaseFragment spDeviceManagerFragment = (SpDeviceManagerFragment) view2;
                    String logTag = spDeviceManagerFragment.getTAG();
                    ArrayList<ShareDeviceBean> devices;
                    Integer num;
                    // num stays null when either the info or its device list is null. For example,
                    // info with three devices logs "…, devices size: 3", while null info logs
                    // "null, devices size: null".
                    if (deviceShareInfo != null && (devices = deviceShareInfo.getDevices()) != null) {
                        num = devices.size();
                    } else {
                        num = null;
                    }
                    // Written through logError even on this success path, under the fragment's tag
                    // rather than the presenter's.
                    Logger2.logError(logTag, deviceShareInfo + ", devices size: " + num);
                    // Open the share settings when sharing info exists, otherwise the hint page.
                    if (deviceShareInfo != null) {
                        Bundle bundle = new Bundle();
                        // The info is stored under the key "data", so whatever reads it from the
                        // Bundle must use that exact key.
                        bundle.putParcelable("data", deviceShareInfo);
                        spDeviceManagerFragment.startActivity(QMUIFragmentActivity.intentOf(spDeviceManagerFragment.getHostContext(), FragmentActivity.class, DeviceShareSettingsFragment.class, bundle));
                    } else {
                        // The hint screen gets no Bundle, since there is no info to pass.
                        spDeviceManagerFragment.startActivity(QMUIFragmentActivity.intentOf(spDeviceManagerFragment.getHostContext(), FragmentActivity.class, DeviceShareHintFragment.class, null));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            // Kinds 1, 2 and the default branch run the same error handling; their only difference
            // is the kind the caller chose.
            case 1: {
                Throwable error = (Throwable) p1;
                SpDeviceManagerPresenter presenter = this.presenter;
                ViewRef view = (ViewRef) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // An ApiException carries a user-facing message and is shown as is, without
                // logging.
                if (error instanceof ApiException) {
                    ViewRef view2 = (ViewRef) presenter.view;
                    if (view2 != null) {
                        ((BaseMvpFragment) view2).showMessage(((ApiException) error).getDisplayMessage());
                    }
                } else {
                    // Other errors are logged under the presenter's tag before the generic text is
                    // shown.
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, presenter.tag);
                    ViewRef view2 = (ViewRef) presenter.view;
                    if (view2 != null) {
                        ((BaseMvpFragment) view2).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                Throwable error = (Throwable) p1;
                SpDeviceManagerPresenter presenter = this.presenter;
                ViewRef view = (ViewRef) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (error instanceof ApiException) {
                    ViewRef view2 = (ViewRef) presenter.view;
                    if (view2 != null) {
                        ((BaseMvpFragment) view2).showMessage(((ApiException) error).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, presenter.tag);
                    ViewRef view2 = (ViewRef) presenter.view;
                    if (view2 != null) {
                        ((BaseMvpFragment) view2).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            // Any kind other than 0, 1 or 2 lands here, so its value must be a Throwable.
            default: {
                Throwable error = (Throwable) p1;
                SpDeviceManagerPresenter presenter = this.presenter;
                ViewRef view = (ViewRef) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (error instanceof ApiException) {
                    ViewRef view2 = (ViewRef) presenter.view;
                    if (view2 != null) {
                        ((BaseMvpFragment) view2).showMessage(((ApiException) error).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, presenter.tag);
                    ViewRef view2 = (ViewRef) presenter.view;
                    if (view2 != null) {
                        ((BaseMvpFragment) view2).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
