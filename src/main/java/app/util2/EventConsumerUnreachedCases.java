package app.util2;

import app.ble.BleEventCallback;

// Case blocks moved verbatim out of EventConsumer.accept/invoke: ids no caller constructs (BleService builds 21 with app.ble2.ActionDispatcher), cast to an app.ble.BleEventCallback type not in the tree
class EventConsumerUnreachedCases {
            // Id 23 skips the static read that ids 21 and 22 perform.
            case 23:
                ((BleEventCallback) function1).invoke(obj);
                return;
            case 25:
                BleEventCallback bleEventCallback2 = (BleEventCallback) function1;
                // Ids 25 and above read HeartbeatService.propertyDelegates first, which
                // initializes HeartbeatService if that has not already happened.
                kotlin.reflect.KProperty[] kPropertyArr9 = HeartbeatService.propertyDelegates;
                bleEventCallback2.invoke(obj);
                return;
            case 24:
                ((ActionDispatcher) function1).invoke(obj);
                return;
            // Any id from 26 upward is handled as an ActionDispatcher.
            default:
                ActionDispatcher actionDispatcher3 = (ActionDispatcher) function1;
                kotlin.reflect.KProperty[] kPropertyArr10 = HeartbeatService.propertyDelegates;
                actionDispatcher3.invoke(obj);
                return;
}
