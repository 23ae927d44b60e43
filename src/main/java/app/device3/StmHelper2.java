/*
 * Routes results and failures of DeviceStatusPresenter requests through one Kotlin Function1,
 * choosing the handling by the switchingField given at construction. Success ids unwrap an
 * Optional: id 0 stores the device list for the current home in HomeStore and Business, syncs
 * status of enabled main devices and then loads smart scenes, while id 5 and the default pass
 * shares or rooms to the view. Failure ids 2 and 8 only log, 4 calls onEmpty and logs, and 1, 6, 7
 * and 9 show either the ApiException display message or, after logging, UNKNOWN_ERROR, with 7 and
 * 9 first posting a heartbeat reset. Id 3 takes a Boolean, calls onHide and refreshes Business sub
 * info. View calls are skipped while presenter.view is null, but logging and Business updates
 * still run.
 */
package app.device3;

import app.base.ShareListCallback;
import app.controller.settings.DeferredAction;
import app.support.AppUtils;
import app.text.UiHelpers;
import app.util2.Logger2;
import app.util2.LocaleText;
import app.util2.StringKey;
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.bean.Home;
import com.lorrotor.ralnolix.msg.Action;
import com.lorrotor.ralnolix.msg.EventMsg;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// One callback class for several presenter results; switchingField selects which one.
public final class StmHelper2 implements Function1 {

    /**
     * Selects the case in invoke; values 0 to 9 have their own case, and any other value,
     * including negatives, takes the default rooms path, which casts p1 to Optional.
     */
    public final int switchingField;
    /**
     * Supplies the view, the tag and the syncDeviceStatus and loadSmartScenes calls used by id 0;
     * its view may be null.
     */
    public final DeviceStatusPresenter controllerPresenter;

    public StmHelper2(DeviceStatusPresenter presenter, int id) {
        this.switchingField = id;
        this.controllerPresenter = presenter;
    }

    /**
     * The expected type of p1 depends on the id: Optional for 0, 5 and the default, Boolean for 3,
     * Throwable for the rest; a mismatch throws ClassCastException at the first cast. Every case
     * returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object p1) {

        switch (this.switchingField) {
            case 0: {
                Optional result = (Optional) p1;
                DeviceStatusPresenter controller = this.controllerPresenter;

                ShareListCallback view = (ShareListCallback) controller.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // The list is taken from the Optional before any emptiness check; the HomeStore
                // write and both list decisions below use this value.
                ArrayList deviceList = (ArrayList) result.get();
                Business aire2Manager = Business.INSTANCE;
                // The current home is saved through AppUtils only when Business has one; getMHome
                // is read again below rather than reused.
                Home curHome = aire2Manager.getMHome();
                if (curHome != null) {
                    AppUtils.saveHome(curHome);
                }

                Home idHome = aire2Manager.getMHome();
                // A missing home or hid falls back to an empty string, so saveDevicesForHome never
                // receives a null key.
                String homOrFamId = idHome != null ? idHome.getHid() : null;
                if (homOrFamId == null) {
                    homOrFamId = "";
                }
                HomeStore.saveDevicesForHome(homOrFamId, deviceList);
                // First decision, on the list itself: non-null and non-empty sets it, otherwise
                // the Business list is cleared.
                if (deviceList != null && !deviceList.isEmpty()) {
                    aire2Manager.setDeviceList(deviceList);
                } else {
                    aire2Manager.getDeviceList().clear();
                }
                // Second decision, on the Optional, runs after the first, so when the two disagree
                // its choice is applied last; for example, if result.isEmpty() is false while
                // deviceList is an empty ArrayList, clear() runs first and then setDeviceList
                // receives that empty list.
                if (result.isEmpty()) {
                    aire2Manager.getDeviceList().clear();
                } else {
                    aire2Manager.setDeviceList(deviceList);
                }

                Logger2.log((String) controller.tag, "setSubInfo3");
                // Sub info is refreshed after the list update and whether or not a view is
                // attached.
                aire2Manager.setSubInfo();
                Collection enabledMainDevices = aire2Manager.getEnabledMainDeviceList();
                // Status sync needs both a non-empty enabled main device list and an attached
                // view; the list is fetched again for the call rather than reusing
                // enabledMainDevices.
                if (enabledMainDevices != null && !enabledMainDevices.isEmpty() && controller.view != null) {
                    controller.syncDeviceStatus(aire2Manager.getEnabledMainDeviceList());
                }

                // Smart scenes load even when the view is detached, and DeferredAction id 4
                // carries the presenter and the same deviceList.
                controller.loadSmartScenes(new DeferredAction(4, controller, deviceList));
                return Unit.INSTANCE;
            }
            case 1: {
                Throwable it = (Throwable) p1;
                Object currentView = controllerPresenter.view;
                DeviceStatusPresenter presenter = controllerPresenter;
                ShareListCallback callback = (ShareListCallback) currentView;
                // An ApiException shows its own display text. Any other throwable goes to GatewayHelper.logThrowable
                // with the presenter tag, and the localized UNKNOWN_ERROR text is shown.
                if (it instanceof ApiException) {
                    // This path uses the view read at entry, whereas the fallback reads
                    // presenter.view again; unlike ids 6, 7 and 9, no loading or release call is
                    // made on the view first.
                    ShareListCallback apiErrorView = callback;
                    if (apiErrorView != null) {
                        String displayMessage = ((ApiException) it).getDisplayMessage();
                        ((BaseMvpFragment) apiErrorView).showMessage(displayMessage);
                    }
                } else {
                    Logger2 deviceTag = Logger2.instance;
                    String deviceTag1 = (String) presenter.tag;
                    GatewayHelper.logThrowable(it, deviceTag, deviceTag1);

                    currentView = presenter.view;
                    ShareListCallback errorView = (ShareListCallback) currentView;
                    if (errorView != null) {
                        String errorText = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) errorView).showMessage(errorText);
                    }
                }

                return Unit.INSTANCE;
            }
            case 2: {
                Throwable it = (Throwable) p1;
                DeviceStatusPresenter presenter = this.controllerPresenter;
                // Logs with the presenter tag and makes no view call, so the screen is not told of
                // this failure.
                GatewayHelper.logThrowable(it, Logger2.instance, (String) presenter.tag);
                return Unit.INSTANCE;
            }
            case 3: {
                // The Boolean is cast but never read, so true and false take the same steps; a
                // non-Boolean p1 still throws here.
                Boolean it = (Boolean) p1;
                Object currentView = controllerPresenter.view;
                DeviceStatusPresenter presenter = controllerPresenter;
                ShareListCallback callback = (ShareListCallback) currentView;
                if (callback != null) {
                    callback.onHide();
                }

                String deviceTag1 = (String) presenter.tag;
                Logger2.log(deviceTag1, "setSubInfo1");
                Business aire2Manager = Business.INSTANCE;
                // Runs after onHide and regardless of whether a view was attached.
                aire2Manager.setSubInfo();
                return Unit.INSTANCE;
            }
            case 4: {
                Throwable it = (Throwable) p1;
                Object currentView = controllerPresenter.view;
                DeviceStatusPresenter presenter = controllerPresenter;
                ShareListCallback callback = (ShareListCallback) currentView;
                if (callback != null) {
                    // onEmpty runs before GatewayHelper.logThrowable, and only while a view is attached.
                    callback.onEmpty();
                }

                // No message is shown for this failure; the only effects are onEmpty and the log
                // entry.
                Logger2 deviceTag = Logger2.instance;
                String deviceTag1 = (String) presenter.tag;
                GatewayHelper.logThrowable(it, deviceTag, deviceTag1);
                return Unit.INSTANCE;
            }
            case 5: {
                Optional it = (Optional) p1;

                // The list is read from the Optional without an isEmpty check and handed to
                // onSharesLoaded as is; with no view attached it is dropped.
                ArrayList shareList = (ArrayList) it.get();
                Object currentView = controllerPresenter.view;

                ShareListCallback callback = (ShareListCallback) currentView;
                if (callback != null) {
                    callback.onSharesLoaded(shareList);
                }

                return Unit.INSTANCE;
            }
            case 6: {
                Throwable it = (Throwable) p1;
                Object currentView = controllerPresenter.view;
                DeviceStatusPresenter presenter = controllerPresenter;
                ShareListCallback callback = (ShareListCallback) currentView;
                if (callback != null) {
                    // onRelease is called before the message, and both are skipped while no view
                    // is attached, though logging still runs.
                    callback.onRelease();
                }

                if (it instanceof ApiException) {
                    currentView = presenter.view;
                    ShareListCallback apiErrorView = (ShareListCallback) currentView;
                    if (apiErrorView != null) {
                        String displayMessage = ((ApiException) it).getDisplayMessage();
                        ((BaseMvpFragment) apiErrorView).showMessage(displayMessage);
                    }
                } else {
                    Logger2 deviceTag = Logger2.instance;
                    String deviceTag1 = (String) presenter.tag;
                    GatewayHelper.logThrowable(it, deviceTag, deviceTag1);

                    currentView = presenter.view;
                    ShareListCallback errorView = (ShareListCallback) currentView;
                    if (errorView != null) {
                        String errorText = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) errorView).showMessage(errorText);
                    }
                }
                return Unit.INSTANCE;
            }
            case 7: {
                Throwable error = (Throwable) p1;
                // The heartbeat reset event is posted first and before any view check, so it is
                // posted even when no screen is attached.
                EventMsg heartMsg1 = GatewayHelper.createEventMsg("HeartbeatService");
                UiHelpers.setActionAndPost(heartMsg1, Action.RESET_HEART_BEAT, heartMsg1);
                Object view = controllerPresenter.view;
                DeviceStatusPresenter it = controllerPresenter;
                ShareListCallback callback = (ShareListCallback) view;
                if (callback != null) {
                    // onSceneLoaded receives null in place of a scene result and runs before
                    // hideLoading.
                    callback.onSceneLoaded(null);
                }
                callback = (ShareListCallback) it.view;
                if (callback != null) {
                    ((BaseMvpFragment) callback).hideLoading();
                }

                if (error instanceof ApiException) {
                    view = it.view;
                    callback = (ShareListCallback) view;
                    if (callback != null) {
                        String displayMessage = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) callback).showMessage(displayMessage);
                    }
                } else {
                    // Only non-ApiException errors reach GatewayHelper.logThrowable; an ApiException shows its display
                    // message instead.
                    GatewayHelper.logThrowable(
                            error,
                            Logger2.instance,
                            (String) it.tag);

                    view = it.view;
                    callback = (ShareListCallback) view;
                    if (callback != null) {
                        String msg = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) callback).showMessage(msg);
                    }
                }

                return Unit.INSTANCE;
            }
            case 8: {
                Throwable it = (Throwable) p1;
                DeviceStatusPresenter presenter = this.controllerPresenter;
                // Like id 2, this passes the error to GatewayHelper.logThrowable only and makes no view call.
                GatewayHelper.logThrowable(it, Logger2.instance, (String) presenter.tag);
                return Unit.INSTANCE;
            }
            case 9: {
                Throwable error = (Throwable) p1;
                EventMsg heartMsg1 = GatewayHelper.createEventMsg("HeartbeatService");
                UiHelpers.setActionAndPost(heartMsg1, Action.RESET_HEART_BEAT, heartMsg1);
                Object view = controllerPresenter.view;
                DeviceStatusPresenter it = controllerPresenter;
                ShareListCallback callback = (ShareListCallback) view;
                if (callback != null) {
                    ((BaseMvpFragment) callback).hideLoading();
                }
                callback = (ShareListCallback) it.view;
                if (callback != null) {
                    // onReload follows hideLoading here, the reverse of the order id 7 uses for
                    // onSceneLoaded.
                    callback.onReload();
                }
                if (error instanceof ApiException) {
                    view = it.view;
                    callback = (ShareListCallback) view;
                    if (callback != null) {
                        String displayMessage = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) callback).showMessage(displayMessage);
                    }
                } else {
                    GatewayHelper.logThrowable(
                            error,
                            Logger2.instance,
                            (String) it.tag);

                    view = it.view;
                    callback = (ShareListCallback) view;
                    if (callback != null) {
                        String msg = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) callback).showMessage(msg);
                    }
                }

                return Unit.INSTANCE;
            }
            default: {
                Optional it = (Optional) p1;

                // Reached for id 10 and any other id outside 0 to 9; the room list from the
                // Optional goes to onRoomsLoaded unchecked and is dropped when no view is
                // attached.
                ArrayList spaceList = (ArrayList) it.get();
                Object currentView = controllerPresenter.view;

                ShareListCallback callback = (ShareListCallback) currentView;
                if (callback != null) {
                    callback.onRoomsLoaded(spaceList);
                }

                return Unit.INSTANCE;
            }
        }
    }
}
