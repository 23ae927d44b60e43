/*
 * Click handler, in Kotlin function form, that opens RnActivity on the plan list route for one
 * main device. invoke receives the clicked View, builds a bundle with the device's MID and the
 * route name, puts it in an intent extra named "data" and starts the activity from the adapter's
 * context.
 */
package app.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrotor.ralnolix.bean.MainDevice;
import com.lorrotor.ralnolix.ui.activity.RnActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.bundle.BundleUtils;

public final class PlanRouteClickListener implements Function1 {
    public final int type;
    public final plans.PlanAdapter owner;
    public final MainDevice device;


    /**
     * The int argument is stored as type, which picks the branch in invoke.
     */
    public PlanRouteClickListener(MainDevice mainDevice, plans.PlanAdapter planListAdapter, int i) {
        this.type = i;
        this.device = mainDevice;
        this.owner = planListAdapter;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                // The argument is cast to View, so invoke must be called with the clicked view.
                Bundle bundle = BundleUtils.newBundle((View) obj, "it");
                bundle.putString("MID", this.device.getMid());
                bundle.putString("routeName", "PlanList");
                plans.PlanAdapter owner = this.owner;
                Intent intent = new Intent(owner.getContext(), RnActivity.class);
                intent.putExtra("data", bundle);
                owner.getContext().startActivity(intent);
                break;
            // Any type other than 0 runs the same steps as case 0.
            default:
                Bundle defaultBundle = BundleUtils.newBundle((View) obj, "it");
                defaultBundle.putString("MID", this.device.getMid());
                defaultBundle.putString("routeName", "PlanList");
                plans.PlanAdapter defaultOwner = this.owner;
                Intent defaultIntent = new Intent(defaultOwner.getContext(), RnActivity.class);
                defaultIntent.putExtra("data", defaultBundle);
                defaultOwner.getContext().startActivity(defaultIntent);
                break;
        }
        // Function1 needs a return value; Unit.INSTANCE stands for none.
        return Unit.INSTANCE;
    }
}
