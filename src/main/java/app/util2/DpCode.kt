package app.util2

/**
 * Property (setting) data-point codes of a device model, matched against RecDeviceDpModel.dpCode
 * where dpType is 0 (DpStatusCode holds the status codes).
 */
enum class DpCode(val code: Int) {
    TIME(0),
    VER(1),
    P_CODE(2),
    MODEL_CODE(3),
    PORT_NUM(4),
    BAT(5),
    ALARM(6),
    UNITS(7),
    RF_POWER(8),
    P_NET_INFO(9),
    P_WIFI_PWD(10),
    P_WARNING_VALUE(11),
    W_TIMER(12),
    W_PUMP(13),
    W_PLAN_PER(14),
    WATER_PLAN(15),
    AUTO_WATER(16),
    M_W_TIMER(17),
    M_W_PLAN(18),
    OTHERS(19)
}
