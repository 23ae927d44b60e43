package app.plan

import android.view.MotionEvent
import android.view.View
import app.device2.ProductModels
import app.device3.DeviceCommandPresenter
import app.device3.SubDeviceCommandPresenter
import app.ui.adapter.PlanListItemHolder
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.AlarmBean
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.TimerBean

// Case of PlanSwitchTouchListener2.onTouch that nothing in the app reaches: kind 7 (the else branch) is
// built only by app.ui.adapter.PlanListAdapter, which is built nowhere; it rests on names the tree does
// not hold (app.ui.adapter.plans.PlanAdapter). Moved out verbatim.
            else -> {
                // In this branch the constructor arguments hold other types: viewHolder is the
                // plan bean and viewType is the adapter from app.ui.adapter.
                val planItemHolder2 =
                    this.horizontalRecyclerBaseAdapter2 as PlanListItemHolder
                val planBeanNew = this.viewHolder as PlanBeanNew
                val planListAdapter2 =
                    this.viewType as app.ui.adapter.plans.PlanAdapter
                if (motionEvent.action == 1) {
                    val takeOn8 = !planItemHolder2.enabledCheckBox.isChecked
                    val newPlanBean = planBeanNew.copy()
                    newPlanBean.takeOn = takeOn8
                    // These two values are set on the copy explicitly from the original.
                    newPlanBean.tempMaxProtectTime = planBeanNew.tempMaxProtectTime
                    newPlanBean.tempWaterVolume = planBeanNew.tempWaterVolume
                    AppUtils.vibrate2(planListAdapter2.context)
                    val onPlanMethodsListener6 = planListAdapter2.clickListener
                    if (onPlanMethodsListener6 != null) {
                        // The binding position is used as the index into the fragment's planList,
                        // so the row order must match that list.
                        val position = planItemHolder2.getBindingPosition()
                        val tileHeaderFragment4 =
                            onPlanMethodsListener6.fragment
                        val mainDevice4 = tileHeaderFragment4.mainDevice
                        val enabled4 = mainDevice4?.enabled
                        // The enabled check comes before the online check. A disabled gateway
                        // shows the hint; an offline device just stops here.
                        if (enabled4 != null && enabled4.toInt() == 1) {
                            if (!tileHeaderFragment4.checkDeviceOnline()) {
                                return true
                            } else if (tileHeaderFragment4.planList.size > position) {
                                // The fragment's own list is changed in place before sending,
                                // because the whole list is encoded into one parameter.
                                tileHeaderFragment4.planList[position] = newPlanBean
                                val subDevice4 = tileHeaderFragment4.subDevice
                                if (subDevice4 != null) {
                                    val subDev3 =
                                        subDevice4.copy()
                                    // The plan list is encoded according to the fragment's
                                    // firmware flag and written to the fragment's port only.
                                    subDev3.setPlanParamByPort(
                                        PlanBeanNew.getParamByPlans(
                                            tileHeaderFragment4.planList,
                                            tileHeaderFragment4.hasNewSoftVer
                                        ),
                                        tileHeaderFragment4.port
                                    )
                                    val hid = Business.mHome?.hid ?: ""
                                    (tileHeaderFragment4.presenter as SubDeviceCommandPresenter).subscribeCommand(
                                        tileHeaderFragment4.addr,
                                        hid,
                                        tileHeaderFragment4.mainDeviceId,
                                        tileHeaderFragment4.iotId,
                                        subDev3.param
                                    )
                                }
                            } else {
                                // A position past the end of planList means the list changed under
                                // the row, so the UI is refreshed instead.
                                tileHeaderFragment4.refreshUi()
                            }
                        } else {
                            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        }
                    }
                }
                return true
            }
