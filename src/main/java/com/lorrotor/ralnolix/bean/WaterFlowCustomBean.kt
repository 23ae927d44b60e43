/*
 * Parses a hex parameter string into water usage, tank and fee settings, leaving every field at
 * its default when the string is null or too short.
 */
package com.lorrotor.ralnolix.bean

import util.NumberConverter

data class WaterFlowCustomBean(
    var totalWaterUsage: Float = 0.0f,
    var waterTankTotalWater: Float = 0.0f,
    var waterTankWater: Float = 0.0f,
    var waterTankWarning: Float = 0.0f,
    var waterUnit: Int = 0,
    var waterFeeUnit: Int = 0,
    var waterFeePrice: Float = 0.0f
) {
    companion object {
        // Fixed-width hex fields: four 8-digit values, two 2-digit units, then the 8-digit fee price.
        fun getParamBean(param: String?): WaterFlowCustomBean {
            val bean = WaterFlowCustomBean()
            // Under 36 characters nothing is parsed; 36 to 43 characters fill all but the fee
            // price, which stays 0.
            if (param != null && param.length >= 36) {
                // The converted value is scaled to one decimal, so a converted 1234 becomes 123.4.
                bean.totalWaterUsage = NumberConverter.convertLong(param.substring(0, 8).toLong(16)) / 10.0f
                bean.waterTankTotalWater = NumberConverter.convertLong(param.substring(8, 16).toLong(16)) / 10.0f
                bean.waterTankWater = NumberConverter.convertLong(param.substring(16, 24).toLong(16)) / 10.0f
                bean.waterTankWarning = NumberConverter.convertLong(param.substring(24, 32).toLong(16)) / 10.0f
                bean.waterUnit = NumberConverter.convertLong(param.substring(32, 34).toLong(16)).toInt()
                bean.waterFeeUnit = NumberConverter.convertLong(param.substring(34, 36).toLong(16)).toInt()
                if (param.length >= 44) {
                    // The fee price uses two decimals: a converted 1234 becomes 12.34.
                    bean.waterFeePrice = NumberConverter.convertLong(param.substring(36, 44).toLong(16)) / 100.0f
                }
            }
            return bean
        }
    }
}
