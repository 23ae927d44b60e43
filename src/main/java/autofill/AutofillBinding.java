/*
 * Binds a Compose view to the platform autofill service. The constructor stores the view and the
 * callbacks, then looks up AutofillManager from the view's context, so construction fails when the
 * service is missing. The last step hands the view to a helper.
 */
package autofill;

import android.content.Context;
import android.view.autofill.AutofillManager;

import androidx.compose.ui.platform.AndroidComposeView;

public final class AutofillBinding implements AutofillCallbacks {

    public final AutofillManager autofillManager;
    public final AndroidComposeView composeView;

    public final ViewStructureCallbacks callbacks;

    public AutofillBinding(AndroidComposeView composeView, ViewStructureCallbacks callbacks) {

        this.composeView = composeView;
        this.callbacks = callbacks;

        Context context = composeView.getContext();
        AutofillManager manager = context.getSystemService(AutofillManager.class);
        // A null manager ends construction with IllegalStateException, so autofillManager is never
        // null on a built instance.
        if (manager == null) throw new IllegalStateException("Autofill service could not be located.");
        this.autofillManager = manager;
        io.netty.channel.socket.nio.a_2.r(composeView);
   }
}
