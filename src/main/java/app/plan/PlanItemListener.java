/*
 * Callbacks from plan list rows: a selected row's holder, or a clicked position.
 */
package app.plan;

public interface PlanItemListener {
    void onPlanSelected(PanelViewHolder holder);
    void onItemClick(int position);

}
