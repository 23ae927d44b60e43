package formatter

/** Duration wheels by kind: 1 whole minutes or hours 0-60, 2 minutes or seconds 0-59. */
class DurationFormatter(val kind: Int) : NumberItems({ 0 }, { if (kind == 1) 60 else 59 })
