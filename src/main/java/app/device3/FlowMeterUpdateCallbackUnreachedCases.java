package app.device3;

// Case blocks moved verbatim out of FlowMeterUpdateCallback.accept/invoke: the default branch, which nothing constructs (RenameDialogAction builds kind 0); it calls onParamUpdated, which the AddDeviceCallback views do not have
class FlowMeterUpdateCallbackUnreachedCases {
            default:
                LogTag companion2 = subDevicePresenter.companion;
                AddDeviceCallback addDeviceCallback3 = (AddDeviceCallback) ((ViewRef) subDevicePresenter.view);
                if (addDeviceCallback3 != null) {
                    ((BaseMvpFragment) addDeviceCallback3).hideLoading();
                }
                ParamVerResponse paramVerResponse2 = (ParamVerResponse) optional.get();
                Business business2 = Business.INSTANCE;
                Home mHome2 = business2.getMHome();
                // Same one-version-behind rule as case 0.
                boolean versionMatches2 = false;
                if (mHome2 != null) {
                    Long homeVersion2 = mHome2.getHomeVersion();
                    long previousVersion2 = paramVerResponse2.getHomeVersion() - 1L;
                    versionMatches2 = homeVersion2 != null && homeVersion2.longValue() == previousVersion2;
                }
                if (!versionMatches2) {
                    newModeMessage = GatewayHelper.createEventMsg("HomeFragment");
                    action = Action.UPDATE_HOME;
                } else {
                    SubDevice subDevice2 = this.device;
                    String mid2 = subDevice2.getMid();
                    if (mid2 == null) {
                        mid2 = "";
                    }
                    MainDevice mainDevice2 = business2.getMainDevice(mid2);
                    if (mainDevice2 != null) {
                        // In this case the captured name string is written as the sub-device's
                        // param.
                        subDevice2.setParam(this.name);
                        mainDevice2.setSubDevice(subDevice2);
                        companion2.getClass();
                        AppUtils.saveMainDevice(mainDevice2);
                        business2.updateMainDevice(mainDevice2);
                    }
                    Home updateHomeParamVer2 = GatewayHelper.updateHomeParamVer(paramVerResponse2, business2);
                    if (updateHomeParamVer2 != null) {
                        companion2.getClass();
                        AppUtils.saveHome(updateHomeParamVer2);
                    }
                    newModeMessage = ViewHelpers.newModeMessage("multi");
                    action = Action.UPDATE_HOME_FRAGMENT;
                }
                UiHelpers.setActionAndPost(newModeMessage, action, newModeMessage);
                AddDeviceCallback addDeviceCallback4 = (AddDeviceCallback) ((ViewRef) subDevicePresenter.view);
                if (addDeviceCallback4 != null) {
                    // onParamUpdated takes no value; the view must read the param elsewhere.
                    addDeviceCallback4.onParamUpdated();
                }
                return Unit.INSTANCE;
}
