/*
 * Enumerates status data-point kinds, each bound to a fixed integer code read through getCode,
 * with the constants also exposed as a Kotlin EnumEntries list in declaration order.
 */
package com.lorrotor.ralnolix.bean;

import app.home.HomeTouchUtils;

import kotlin.enums.EnumEntries;

public enum DpStatusCode {
    CHG(0),
    RAIN(1),
    ALARM(2),
    CHECK(3),
    OTHER(4),
    /**
     * Codes 5 to 7 are skipped, so a code is not a contiguous index into the constants.
     */
    RM_TIME(8),
    TEM(9),
    RH(10),
    PH(11),
    ATMOS(12),
    TOTAL_RAIN(13),
    V_FLOW(14),
    LAST_USAGE(15),
    CURRENT(16),
    POWER(17),
    ENERGY(18),
    DURATION(19),
    WATER_TOTAL(20),
    EVENT_TIME(21),
    TREND(22),
    SENSOR_F(23),
    V_WIND(24),
    ILLUMINANCE(25),
    TOTAL_TODAY(26),
    CO2(27),
    PM25(28),
    VOLTAGE(29),
    WK_STATE(30),
    BAT(31),
    RSSI(32),
    MAX_TEM(33),
    MAX_RH(34),
    MAX_STATE_MOS(35),
    MAX_WIND(36),
    WATER_ZONES(37),
    TS_DET(38),
    STA_VALVE(39),
    STA_JOB(40),
    STA_CALL(41),
    STA_WATER_PS(42),
    HOUR_RAIN(43),
    DAY_RAIN(44),
    WEEK_RAIN(45),
    STA_CUR_FLOW(46),
    MAX_CO2(47),
    MAX_PM25(48),
    STA_LAST_DURATION(49),
    STA_OTHER_TOTAL(50),
    STA_RSSI2(51),
    /**
     * These four reuse codes 33 to 36 of MAX_TEM through MAX_WIND, so a lookup by code alone
     * cannot tell the pairs apart.
     */
    WATER_ZONES1(33),
    WATER_ZONES2(34),
    WATER_ZONES3(35),
    WATER_ZONES4(36);

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final int code;

    DpStatusCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
