package app.device3;

// Case blocks moved verbatim out of SwitchConsumer3.accept/invoke: kinds no caller constructs (callers use 12-27), cast to a SubscribeAction type not in the tree
class SwitchConsumer3UnreachedCases {
            case 28: ((SubscribeAction) this.action).invoke(obj); break;
            // Kinds above 28, and negative ones, all land here and expect a SubscribeAction.
            default: ((SubscribeAction) this.action).invoke(obj); break;
}
