/*
 * Mutable per-row plan state whose fields are set directly; click listeners read isOn and send its
 * inverse.
 */
package app.plan;

import com.lorrotor.ralnolix.bean.AllPlanBean;

public final class PlanState {
    public AllPlanBean allPlanBean;
    public int index;
    public boolean on;

    public PlanState() {
    }
    public final AllPlanBean getAllPlanBean() {
        return this.allPlanBean;
    }
    public final boolean isOn() {
        return this.on;
    }
}
