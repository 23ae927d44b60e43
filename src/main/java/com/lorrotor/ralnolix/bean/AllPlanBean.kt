/*
 * Pairs an untyped data payload with an integer tag so readers can tell which kind of entry it
 * holds.
 */
package com.lorrotor.ralnolix.bean

data class AllPlanBean(
    var data: Any = Any(),
    var dataType: Int = TYPE_PLAN,
) {
    /**
     * Tags are the distinct values 1 through 7, and a new instance defaults to TYPE_PLAN.
     */
    companion object {
        const val TYPE_PLAN = 1
        const val TYPE_TIMER = 2
        const val TYPE_ALARM = 3
        const val TYPE_MULTI_ZONE_PLAN = 4
        const val TYPE_LOCAL_PLAN = 5
        const val TYPE_MAIN_MULTI_ZONE_PLAN = 6
        const val TYPE_MW_TIMER = 7
    }
}
