package app.controller.callbacks

import android.os.Bundle
import app.ui.adapter.PlanSelectListener
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment

/**
 * 计划选择回调：校验家庭权限和设备状态后打开计划设置页面。
 */
class PlanSettingsCallback(val fragment: TiCoreControllerPortPlanFragment) :
    PlanSelectListener {

    /**
     * 处理计划选择。
     *
     * 校验家庭权限与设备可用性，然后带上计划参数打开计划设置页面。
     *
     * @param index 计划索引
     * @param planBeanNew 计划数据对象
     */
    override fun onPlanSelected(index: Int, planBeanNew: PlanBeanNew) {
        // 家庭权限校验：owner 为 1 或 rightCode 为 1 时才继续
        if ((Business.mHome == null || Business.mHome!!.owner != 1)
            && (Business.mHome == null || Business.mHome!!.rightCode == null || Business.mHome!!.rightCode != 1)
        ) {
            // Returns without any message, unlike the device check below. An owner value of 1
            // passes no matter what rightCode is, and a null mHome always returns here.
            return
        }

        // 设备可用性验证
        if (fragment.mainDevice == null || fragment.mainDevice!!.enabled == null || fragment.mainDevice!!.enabled != 1) {
            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            return
        }

        // 创建计划参数包
        val bundle = Bundle()
        // These argument keys are set only after both checks pass, so the settings page never
        // opens for a disabled device.
        bundle.putString("MID", fragment.mainDeviceId) // 主设备 ID
        bundle.putInt("addr", fragment.address) // 设备地址
        bundle.putInt("port", fragment.port) // 端口
        bundle.putString("iot_id", fragment.iotId) // IoT ID
        bundle.putInt("planIndex", index) // 计划索引
        // planBeanNew is passed as it is, together with the fragment's enabled
        // value.
        bundle.putString("data", PlanBeanNew.getParamByPlan(planBeanNew, fragment.enabled)) // 计划数据

        // 创建计划设置页面
        val planSettingsFragment = BlePlanSettingsFragment()
        planSettingsFragment.arguments = bundle

        // 打开计划设置页面
        fragment.startFragment(planSettingsFragment)
    }
}
