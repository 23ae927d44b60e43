package app.util2;

import app.ble.BleEventCallback;

// Case blocks moved verbatim out of EventConsumer.accept/invoke: ids no caller constructs, reading HeartbeatService.propertyDelegates, which the tree does not hold (25 also casts to an app.ble.BleEventCallback type not in the tree)
class EventConsumerUnreachedCases {
            case 25:
                BleEventCallback bleEventCallback2 = (BleEventCallback) function1;
                // Ids 25 and above read HeartbeatService.propertyDelegates first, which
                // initializes HeartbeatService if that has not already happened.
                kotlin.reflect.KProperty[] kPropertyArr9 = HeartbeatService.propertyDelegates;
                bleEventCallback2.invoke(obj);
                return;
            // Any id from 26 upward is handled as an ActionDispatcher.
            default:
                ActionDispatcher actionDispatcher3 = (ActionDispatcher) function1;
                kotlin.reflect.KProperty[] kPropertyArr10 = HeartbeatService.propertyDelegates;
                actionDispatcher3.invoke(obj);
                return;
}
