package app.util2

import java.math.BigDecimal
import java.math.RoundingMode

/** A reading as the cards show it: one decimal, rounded half up (21.45f → "21.5"). */
fun Float.formatDecimal(): String = BigDecimal(toString()).setScale(1, RoundingMode.HALF_UP).toString()
