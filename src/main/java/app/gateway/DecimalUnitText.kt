package app.gateway

import java.math.BigDecimal

/** A decimal amount followed by its unit, e.g. 2.6 and "gal" give "2.6gal" (like prefixedMessage for whole amounts). */
fun decimalWithUnit(value: BigDecimal, unit: String?): String = value.toPlainString() + unit
