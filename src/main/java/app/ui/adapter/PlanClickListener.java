/*
 * Callback that receives a clicked plan together with its list position.
 */
package app.ui.adapter;

import com.lorrotor.ralnolix.bean.PlanBeanNew;

public interface PlanClickListener {
    void onPlanClicked(int position, PlanBeanNew planBeanNew);
}
