/*
 * Click handler that toggles whether a plan is hidden for one sub-device. On click it asks the
 * owning adapter for its RainDelayPlanner and, if one is set, sends the bean's MID and port, the
 * sub-device's sid and the inverse of the shared PlanState's on flag. With no planner the click
 * does nothing. The type chosen at construction decides which bean class the stored object is read
 * as.
 */
package app.plan;

import android.view.View;

import app.device.handler.RainDelayPlanner;
import com.lorrotor.ralnolix.bean.MultiZonePlanBean;
import com.lorrotor.ralnolix.bean.PlanBeanMW;
import com.lorrotor.ralnolix.bean.PlanBeanNew;
import com.lorrotor.ralnolix.bean.SubDevice;
import com.lorrotor.ralnolix.bean.TimerBean;

public final class SubDeviceClickListener implements View.OnClickListener {
    public final int type;
    public final plans.PlanAdapter owner;

    public final Object bean;

    public final SubDevice subDevice;

    public final PlanState planState;


    /**
     * The bean must match type: 0 PlanBeanNew, 1 PlanBeanMW, 2 MultiZonePlanBean, any other
     * TimerBean; a mismatch throws ClassCastException on click.
     */
    public SubDeviceClickListener(plans.PlanAdapter adapter, Object bean, SubDevice sub, PlanState list, int i) {
        this.type = i;
        this.owner = adapter;

        this.bean = bean;

        this.subDevice = sub;
        this.planState = list;


    }


    @Override
    public final void onClick(View view) {
        RainDelayPlanner rainDelayPlanner;
        switch (this.type) {
            case 0:
                // The planner is fetched on each click, not at construction, so one set on the
                // adapter later still receives the call.
                rainDelayPlanner = this.owner.getListener();
                if (rainDelayPlanner != null) {
                    PlanBeanNew bean = (PlanBeanNew) this.bean;
                    // isOn is read at click time, so a row shown as on (true) sends false, and
                    // once the state is updated the next click sends true.
                    rainDelayPlanner.savePlanHidden(bean.getMID(), subDevice.getSid(), bean.getPort(), !planState.isOn());
                    return;
                }
                return;
            case 1:
                rainDelayPlanner = this.owner.getListener();
                if (rainDelayPlanner != null) {
                    PlanBeanMW bean = (PlanBeanMW) this.bean;
                    rainDelayPlanner.savePlanHidden(bean.getMID(), subDevice.getSid(), bean.getPort(), !planState.isOn());
                    return;
                }
                return;
            case 2:
                rainDelayPlanner = this.owner.getListener();
                if (rainDelayPlanner != null) {
                    MultiZonePlanBean multiZonePlanBean = (MultiZonePlanBean) this.bean;
                    rainDelayPlanner.savePlanHidden(
                            multiZonePlanBean.getMID(),
                            subDevice.getSid(),
                            multiZonePlanBean.getPort(),
                            !planState.isOn() ? true : false
                    );
                    return;
                }
                return;
            default:
                rainDelayPlanner = this.owner.getListener();
                if (rainDelayPlanner != null) {
                    TimerBean timerBean = (TimerBean) this.bean;
                    rainDelayPlanner.savePlanHidden(timerBean.getMID(), subDevice.getSid(), timerBean.getPort(), !planState.isOn());
                    return;
                }
                return;
        }
    }
}
