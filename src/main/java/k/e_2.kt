package k

/** BLE helper object that BleService keeps as bleHelper; no caller uses any member of it. */
class e_2
