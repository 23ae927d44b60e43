package app.device3;

// Case blocks moved verbatim out of ActionConsumer2.accept/invoke: indices no caller in the build constructs (HWG004WRFSettingsFragment uses 28), cast to callback types not in the tree
class ActionConsumer2UnreachedCases {
            case 11:
                ((SettingCallback) this.target).invoke(obj);
                return;
            case 13:
                ((SettingCallback) this.target).invoke(obj);
                return;
            case 15:
                ((SettingCallback) this.target).invoke(obj);
                return;
            case 18:
                ((SettingCallback) this.target).invoke(obj);
                return;
            case 19:
                ((SettingCallback) this.target).invoke(obj);
                return;
            case 21:
                ((SettingCallback) this.target).invoke(obj);
                return;
            case 22:
                ((SettingCallback) this.target).invoke(obj);
                return;
            case 23:
                ((UpdateCallback) this.target).invoke(obj);
                return;
            case 24:
                ((UpdateCallback) this.target).invoke(obj);
                return;
            case 25:
                ((UpdateCallback) this.target).invoke(obj);
                return;
            case 26:
                ((UpdateCallback) this.target).invoke(obj);
                return;
            case 27:
                ((UpdateCallback) this.target).invoke(obj);
                return;
            case 20:
                ((TaskCallback) this.target).invoke(obj);
                return;
}
