/*
 * Click handler that toggles whether a plan is hidden at zone level. It sends the bean's MID and
 * port with the inverse of the shared PlanState's on flag to the adapter's RainDelayPlanner, when
 * one is set.
 */
package app.plan;

import android.view.View;

import app.device.handler.RainDelayPlanner;
import com.lorrotor.ralnolix.bean.AlarmBean;
import com.lorrotor.ralnolix.bean.MultiZonePlanBean;
import com.lorrotor.ralnolix.bean.PlanBeanNew;

/**
 * Zone-level toggle. Unlike SubDeviceClickListener, it sends "0" as the sid instead of a sub-device
 * id.
 */
public final class ZoneClickListener implements View.OnClickListener {
    public final int type;
    public final plans.PlanAdapter owner;

    public final Object bean;

    public final PlanState planState;


    /**
     * Type selects the bean class: 0 MultiZonePlanBean, 1 AlarmBean, any other PlanBeanNew; a
     * mismatched bean throws ClassCastException on click.
     */
    public ZoneClickListener(plans.PlanAdapter adapter, Object bean, PlanState list,  int i) {
        this.type = i;
        this.owner = adapter;

        this.bean = bean;


        this.planState = list;


    }


    @Override
    public final void onClick(View view) {
        RainDelayPlanner rainDelayPlanner;
        switch (this.type) {
            case 0:
                rainDelayPlanner = this.owner.getListener();
                // Without a planner the click is ignored and no state changes.
                if (rainDelayPlanner != null) {
                    MultiZonePlanBean bean = (MultiZonePlanBean) this.bean;
                    // With on true the call sends false; the flag itself is not changed here, only
                    // the request is sent.
                    rainDelayPlanner.savePlanHidden(bean.getMID(), "0", bean.getPort(), !planState.isOn());
                    return;
                }
                return;
            case 1:
                rainDelayPlanner = this.owner.getListener();
                if (rainDelayPlanner != null) {
                    AlarmBean alarmBean = (AlarmBean) this.bean;
                    // AlarmBean supplies no port here, so port 0 is sent.
                    rainDelayPlanner.savePlanHidden(alarmBean.getMID(), "0", 0, !planState.isOn());
                    return;
                }
                return;
            default:
                rainDelayPlanner = this.owner.getListener();
                if (rainDelayPlanner != null) {
                    PlanBeanNew bean = (PlanBeanNew) this.bean;
                    rainDelayPlanner.savePlanHidden(bean.getMID(), "0", bean.getPort(), !planState.isOn());
                    return;
                }
                return;
        }
    }
}
