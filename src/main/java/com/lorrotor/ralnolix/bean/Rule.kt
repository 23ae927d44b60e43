package com.lorrotor.ralnolix.bean

/**
 * type holds one of the codes below, compared as strings.
 */
data class Rule(
    var key: String = "",
    var value: String = "",
    var type:String=""
) {
    companion object{
        const val TYPE_WORK_MODE="1"//工作模式
        const val TYPE_CTRL_MODE="2"
        const val TYPE_WATER_QUANTITY="3"//出水量
        const val TYPE_TIME_SECOND="4"//时间 单位：秒
        const val TYPE_TIME_HOUR="5"//时间 单位：小时
        const val TYPE_POWER_USAGE="6"//耗电量
        const val TYPE_TEMPERATURE="7"//温度
        const val TYPE_OnOffLine_STATUS="8"//离线在线状态
        const val TYPE_OPERATOR="9"
        const val TYPE_HUMIDITY="10"//湿度
        const val TYPE_EXCEPTION="11"//异常
        const val TYPE_CO2="12"//CO2浓度
        const val TYPE_POWER_COST="13"//电费
        const val TYPE_POWER="14"//总电量
        const val TYPE_VALVE_FAILURE="15"//阀门故障
        const val TYPE_VALVE_STATUS="16"//阀门状态
        const val TYPE_VOLTAGE="20"//电压
    }
}
