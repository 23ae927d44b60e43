package app.ui.adapter;

import com.lorrotor.ralnolix.bean.PlanBeanNew;

/**
 * Listener for plan item callbacks.
 */
public interface PlanSelectListener {

    /**
     * Receives both the list position and the plan object.
     */
    void onPlanSelected(int position, PlanBeanNew plan);
}
