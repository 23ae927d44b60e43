package app.device3;

import com.lorrotor.ralnolix.ui.widget.VerifyCodeView.VerifyCodeView;

// Case blocks moved verbatim out of DeviceUpdateCallback.accept/invoke: indices 0 and 4 that nothing constructs (FragmentCallbackHandler uses 1 and 2); they call onSuccess on a view contract that is not in the tree (WORKFLOW 9)
class DeviceUpdateCallbackUnreachedCases {
            // Loading is hidden before onSuccess. onSuccess runs only while presenter.view is
            // still attached; otherwise the result is dropped.
            case 0: {
                VerifyCodeView view = (VerifyCodeView) this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                VerifyCodeView target = (VerifyCodeView) this.presenter.view;
                if (target != null) {
                    target.onSuccess();
                }
                return kotlin.Unit.INSTANCE;
            }
            // Same success handling as case 0: hide loading, then call onSuccess if a view is
            // attached.
            case 4: {
                VerifyCodeView view = (VerifyCodeView) this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                VerifyCodeView target = (VerifyCodeView) this.presenter.view;
                if (target != null) {
                    target.onSuccess();
                }
                return kotlin.Unit.INSTANCE;
            }
}
