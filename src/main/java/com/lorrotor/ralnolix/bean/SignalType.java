/*
 * Enumerates signal kinds without extra data, exposing them as an EnumEntries list in declaration
 * order.
 */
package com.lorrotor.ralnolix.bean;

import app.home.HomeTouchUtils;

import kotlin.enums.EnumEntries;

public enum SignalType {
    RF,
    BLE,
    WIFI,
    ARF,
    D4G;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
