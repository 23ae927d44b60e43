package app.util2

/** The answer byte a BLE device puts first in its reply to a command. */
enum class AnswerCode(val code: Byte) {
    ANSWER_CODE_SUC(0),
    ANSWER_CODE_NEED_AUTH(1),
    ANSWER_CODE_DATA_ERR(2),
    ANSWER_CODE_NONSUPPORT_ORDER(3),
    ANSWER_CODE_LOW_POWER(4),
    ANSWER_CODE_FREQUENT_OPERATION(5),
    ANSWER_CODE_SAME_VER(6),
    ANSWER_CODE_SAME_WORK_MODEL(7),
}
