package app.device3;

// Case blocks moved verbatim out of CallbackConsumer3.accept/invoke: kinds no caller constructs (8 and 10, HomeUpdateAction, which reads a DevicePresenter member that is not in the tree)
class CallbackConsumer3UnreachedCases {
            case 8: {
                ((HomeUpdateAction)callback).invoke(o);
                return;
            }

            case 10: {
                ((HomeUpdateAction)callback).invoke(o);
                return;
            }

}
