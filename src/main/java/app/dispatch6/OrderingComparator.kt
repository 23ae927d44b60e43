/*
 * Picks one ordering rule by kind and takes that rule's context from source: a base comparator,
 * another OrderingComparator, a target Rational, a Spanned text or a MaterialButtonToggleGroup.
 * compare casts source and both elements to the types the chosen branch expects, so a mismatch
 * throws ClassCastException. Several rules chain tie-breakers and move to the next key only when
 * the earlier key returns 0.
 */
package app.dispatch6

import android.text.Spannable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.Rational
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import helpers.ComparisonUtils
import semantics.FeatureHolder
import java.util.Comparator

class OrderingComparator(val source: Any, val kind: Int) : Comparator<Any?> {
    override fun compare(o: Any?, o1: Any?): Int {
        when (kind) {
            0 -> {
                // Source decides first. Only an exact tie falls back to node elevation and then
                // drawOrder, both ascending, so equal elevations with drawOrder 1 and 3 give -1.
                var compare: Int = (source as Comparator<in Any?>).compare(o, o1)
                if (compare == 0) {
                    val node = (o as FeatureHolder).node
                    val node1 = (o1 as FeatureHolder).node
                    compare = if (node.elevation() == node1.elevation()) {
                        node.drawOrder().compareTo(node1.drawOrder())
                    } else {
                        node.elevation().compareTo(node1.elevation())
                    }
                }
                return compare
            }
            1 -> {
                // The nested OrderingComparator's whole rule runs first, and a tie is then settled
                // by FeatureHolder id.
                val compare: Int = (source as OrderingComparator).compare(o, o1)
                return if (compare == 0) ComparisonUtils.compareValues((o as FeatureHolder).id, (o1 as FeatureHolder).id) else compare
            }
            2 -> {
                val rational: Rational = o as Rational
                val rational1: Rational = o1 as Rational
                val sourceRatio: Rational = source as Rational
                var f: Float = rational.floatValue()
                var floatValue: Float = sourceRatio.floatValue()
                // Closeness is the smaller ratio divided by the larger, so it lies in (0,1] and
                // reaches 1 only when the ratio equals source.
                val closeness: Float = (if (f > floatValue) floatValue / f else f / floatValue)
                f = rational1.floatValue()
                floatValue = sourceRatio.floatValue()
                // The arguments are swapped so the sort runs by descending closeness: with source
                // 4/3, 16/9 gives 0.75 and 3/2 gives about 0.889, so 3/2 sorts first.
                return (if (f > floatValue) floatValue / f else f / floatValue).compareTo(closeness)
            }
            3 -> {
                // Only null elements are accepted; any other element fails the cast.
                if (o != null) {
                    throw ClassCastException()
                }
                if (o1 != null) {
                    throw ClassCastException()
                }
                val spanned: Spanned = source as Spannable
                val spanStart: Int = spanned.getSpanStart(null)
                val spanStart2: Int = spanned.getSpanStart(null)
                return spanStart.compareTo(spanStart2)
            }
            4 -> {
                val clickableSpan: ClickableSpan = o as ClickableSpan
                val clickableSpan2: ClickableSpan = o1 as ClickableSpan
                // Spans are ordered by their start position in source, earliest first.
                return ComparisonUtils.compareValues((source as Spanned).getSpanStart(clickableSpan), source.getSpanStart(clickableSpan2))
            }
            else -> {
                val materialButton: MaterialButton = o as MaterialButton
                val materialButton2: MaterialButton = o1 as MaterialButton
                val group: MaterialButtonToggleGroup = source as MaterialButtonToggleGroup
                // Boolean order puts false before true, so buttons with o false come first, then
                // unpressed before pressed, then lower child index in the group.
                var compareTo: Int = java.lang.Boolean.valueOf(materialButton.o).compareTo(java.lang.Boolean.valueOf(materialButton2.o))
                if (compareTo == 0) {
                    compareTo = java.lang.Boolean.valueOf(materialButton.isPressed).compareTo(java.lang.Boolean.valueOf(materialButton2.isPressed))
                    if (compareTo == 0) {
                        compareTo = java.lang.Integer.valueOf(group.indexOfChild(materialButton)).compareTo(group.indexOfChild(materialButton2))
                    }
                }
                return compareTo
            }
        }
    }
}
