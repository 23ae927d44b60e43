/*
 * Combines two filters in sequence. test passes only when both pass, and skips the second once the
 * first fails. apply feeds the first filter's output into the second.
 */
package app.filter

import app.target.FilterTarget
import app.bundle.BundleUtils

/**
 * Chained filter.
 */
class ChainedFilter(val first: Filter, val second: Filter) : Filter {
  override fun test(target: FilterTarget): Boolean {
    return first.test(target) && second.test(target)
  }

  override fun apply(target: Any): Any {
    return second.apply(first.apply(target))
  }

  override fun equals(other: Any?): Boolean {
    return if(other is ChainedFilter && first == other.first && second == other.second)
      true
    else
      false
  }

  override fun hashCode(): Int {
    // Equality and hash both depend on position, so swapping first and second gives a different
    // hash.
    return first.hashCode() + 31 * second.hashCode()
  }

  override fun toString(): String {
    return BundleUtils.appendWithSuffix(StringBuilder("["), apply("") as String, ']')
  }
}
