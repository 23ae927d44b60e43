/*
 * Turns a message string with light markup into a SpannableStringBuilder for display. Each line
 * after a line break starts with an indicative icon, <rb>…</rb> and <b>…</b> sections become bold
 * coloured text, and [wifi_icon], [wifi2_icon], [power_icon] and [lan_icon] placeholders become
 * ImageSpans. buildIconText runs its passes in a fixed order. The four replace functions are first
 * called with the configured indicative colour for placeholders inside <rb> sections, then with no
 * tint for the rest. Each replace function swaps the placeholder for text of the same length and
 * covers it with the icon span, so indices found earlier in a pass stay valid.
 */
package app.util2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.text.style.TextAppearanceSpan
import display.DensityUtils

object DeviceEventPresenter {
    /**
     * The passes run in order: newline icons, <rb> sections, <b> sections, then leftover
     * placeholders. The tag passes must come before the leftover pass, or placeholders inside <rb>
     * would lose their tint.
     */
    fun buildIconText(context: Context, content: String): SpannableStringBuilder {
        // Each newline gets a "/n" marker after it, the two characters the icon span will later
        // sit on; "A\nB" becomes "A\n/nB".
        val spannable = SpannableStringBuilder(content.replace("\n", "\n/n"))
        // Reading uiConfigBean throws if UiConfigHolder has not been given it yet.
        val color: Int = UiConfigHolder.uiConfigBean.imageStyle.img_indicative_icon.colorBean.argb
        // Every line break is followed by the indicative icon
        var index: Int = spannable.indexOf("\n/n")
        while (index >= 0) {
            // A fresh mutated drawable is made for each icon and given its intrinsic bounds, which
            // an ImageSpan needs in order to draw.
            val indicativeDrawable: Drawable =
                context.resources.getDrawable(2131230918)
                    .mutate()
            indicativeDrawable.setBounds(
                0,
                0,
                indicativeDrawable.intrinsicWidth,
                indicativeDrawable.intrinsicHeight
            )
            val indicativeSpan = ImageSpan(indicativeDrawable, ImageSpan.ALIGN_BASELINE)
            // The two marker characters become two spaces under the span, so "A\n/nB" ends as "A\n
            // B" with the icon drawn over the spaces; the marker is gone, so the next search finds
            // the next newline.
            spannable.replace(index + 1, index + 3, "  ")
            spannable.setSpan(
                indicativeSpan,
                index + 1,
                index + 3,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            index = spannable.indexOf("\n/n")
        }
        // <rb> sections are handled one at a time from the left; each pass removes its own tags,
        // so the next search for "<rb>" finds the next section.
        var startIndex: Int = spannable.indexOf("<rb>")
        // This size is the pixel text size given to TextAppearanceSpan in both the <rb> and <b>
        // passes.
        val size = DensityUtils.toPx(context, 0xf)
        while (startIndex >= 0) {
            // endIndex is the first "</rb>" still in the text; earlier sections have already lost
            // their closing tags.
            val endIndex: Int = spannable.indexOf("</rb>")
            var wifiIconIndex: Int = spannable.indexOf("[wifi_icon]", startIndex)
            // Only placeholders strictly between this <rb> and its </rb> are tinted here. Each
            // replacement keeps the length but changes the text, so the search from startIndex
            // moves on and endIndex stays correct; placeholders outside the section wait for the
            // untinted pass.
            while (wifiIconIndex >= 0 && wifiIconIndex > startIndex && wifiIconIndex < endIndex) {
                replaceWifiIcon(context, spannable, wifiIconIndex, color)
                wifiIconIndex = spannable.indexOf("[wifi_icon]", startIndex)
            }
            var wifi2IconIndex: Int = spannable.indexOf("[wifi2_icon]", startIndex)
            while (wifi2IconIndex >= 0 && wifi2IconIndex > startIndex && wifi2IconIndex < endIndex) {
                replaceWifi2Icon(context, spannable, wifi2IconIndex, color)
                wifi2IconIndex = spannable.indexOf("[wifi2_icon]", startIndex)
            }
            var powerIconIndex: Int = spannable.indexOf("[power_icon]", startIndex)
            while (powerIconIndex >= 0 && powerIconIndex > startIndex && powerIconIndex < endIndex) {
                replacePowerIcon(context, spannable, powerIconIndex, color)
                powerIconIndex = spannable.indexOf("[power_icon]", startIndex)
            }
            var lanIconIndex: Int = spannable.indexOf("[lan_icon]", startIndex)
            while (lanIconIndex >= 0 && lanIconIndex > startIndex && lanIconIndex < endIndex) {
                replaceLanIcon(context, spannable, lanIconIndex, color)
                lanIconIndex = spannable.indexOf("[lan_icon]", startIndex)
            }
            // Without a closing tag the loop stops and the remaining <rb> tag stays in the text as
            // written.
            if (endIndex >= 0) {
                // The bold coloured span covers the text between the tags: for "<rb>Hi</rb>",
                // startIndex 0 and endIndex 6 give a span over 4..6, which is "Hi".
                spannable.setSpan(
                    TextAppearanceSpan(
                        null,
                        Typeface.BOLD,
                        size,
                        ColorStateList.valueOf(color),
                        null
                    ),
                    startIndex + 4,
                    endIndex,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // The closing tag is removed first so startIndex still points at "<rb>"; removing
                // the opening tag then shifts the span left, leaving "Hi" spanned at 0..2.
                spannable.replace(endIndex, endIndex + 5, "")
                spannable.replace(startIndex, startIndex + 4, "")
                startIndex = spannable.indexOf("<rb>")
            } else {
                startIndex = -1
            }
        }
        var textColor: Int
        var boldStart: Int = spannable.indexOf("<b>")
        // <b> sections follow the same scheme with three- and four-character tags and a fixed text
        // colour instead of the configured one.
        while (boldStart >= 0) {
            textColor = Color.parseColor("#17181A")
            val boldEnd: Int = spannable.indexOf("</b>")
            if (boldEnd >= 0) {
                spannable.setSpan(
                    TextAppearanceSpan(
                        null,
                        Typeface.BOLD,
                        size,
                        ColorStateList.valueOf(textColor),
                        null
                    ),
                    boldStart + 3,
                    boldEnd,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // Again the closing tag goes first so that boldStart stays valid.
                spannable.replace(boldEnd, boldEnd + 4, "")
                spannable.replace(boldStart, boldStart + 3, "")
                boldStart = spannable.indexOf("<b>")
            } else {
                boldStart = -1
            }
        }
        // Placeholders still present lie outside every <rb> section and are replaced with untinted
        // icons (color null).
        var wifiIndex: Int = spannable.indexOf("[wifi_icon]")
        while (wifiIndex >= 0) {
            replaceWifiIcon(context, spannable, wifiIndex, null)
            wifiIndex = spannable.indexOf("[wifi_icon]")
        }
        var wifi2Index: Int = spannable.indexOf("[wifi2_icon]")
        while (wifi2Index >= 0) {
            replaceWifi2Icon(context, spannable, wifi2Index, null)
            wifi2Index = spannable.indexOf("[wifi2_icon]")
        }
        var powerIndex: Int = spannable.indexOf("[power_icon]")
        while (powerIndex >= 0) {
            replacePowerIcon(context, spannable, powerIndex, null)
            powerIndex = spannable.indexOf("[power_icon]")
        }
        var lanIndex: Int = spannable.indexOf("[lan_icon]")
        while (lanIndex >= 0) {
            replaceLanIcon(context, spannable, lanIndex, null)
            lanIndex = spannable.indexOf("[lan_icon]")
        }
        return spannable
    }

    /**
     * Replaces the wifi placeholder at [position] with the wifi icon, tinted with [color] if given.
     */
    fun replaceWifiIcon(
        context: Context,
        spannable: SpannableStringBuilder,
        position: Int,
        color: Int?
    ) {
        // mutate() gives this drawable its own state, so the colour filter set below does not
        // carry over to other drawables from the same resource.
        val drawable: Drawable =
            context.resources.getDrawable(2131690033)
                .mutate()
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        if (color != null) {
            drawable.colorFilter = PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
        }
        val wifiSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
        // 11 is the length of "[wifi_icon]" and of its replacement text. Positions after the slot
        // do not move, and the new text no longer matches the placeholder, so the caller's next
        // search moves on.
        val textEnd = position + 11
        spannable.replace(position, textEnd, "[wifi icon]")
        spannable.setSpan(wifiSpan, position, textEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * Replaces the LAN placeholder at [position] with the LAN icon, tinted with [color] if given.
     */
    fun replaceLanIcon(
        context: Context,
        spannable: SpannableStringBuilder,
        position: Int,
        color: Int?
    ) {
        // As in the wifi case, mutate() keeps the tint below on this drawable alone.
        val drawable: Drawable =
            context.resources.getDrawable(2131689735)
                .mutate()
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        if (color != null) {
            drawable.colorFilter = PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
        }
        val lanSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
        // 10 is the length of "[lan_icon]" and of "[lan icon]", so the span covers exactly the
        // placeholder's slot.
        val textEnd = position + 10
        spannable.replace(position, textEnd, "[lan icon]")
        spannable.setSpan(lanSpan, position, textEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * Replaces the power placeholder at [position] with the power icon, tinted with [color] if given.
     */
    fun replacePowerIcon(
        context: Context,
        spannable: SpannableStringBuilder,
        position: Int,
        color: Int?
    ) {
        // mutate() again keeps any tint below on this drawable alone.
        val drawable: Drawable =
            context.resources.getDrawable(2131689823)
                .mutate()
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        if (color != null) {
            drawable.colorFilter = PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
        }
        val powerSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
        // 12 is the length of "[power_icon]" and of "[power icon]", so the text length is
        // unchanged.
        val textEnd = position + 12
        spannable.replace(position, textEnd, "[power icon]")
        spannable.setSpan(powerSpan, position, textEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * Replaces the second wifi placeholder at [position] with its icon, tinted with [color] if given.
     */
    fun replaceWifi2Icon(
        context: Context,
        spannable: SpannableStringBuilder,
        position: Int,
        color: Int?
    ) {
        // mutate() again keeps any tint below on this drawable alone.
        val drawable: Drawable =
            context.resources.getDrawable(2131690027)
                .mutate()
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        if (color != null) {
            drawable.colorFilter = PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
        }
        val wifiSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
        // 12 is the length of "[wifi2_icon]" and of "[wifi2 icon]", so the text length is
        // unchanged and the caller's indices stay valid.
        val textEnd = position + 12
        spannable.replace(position, textEnd, "[wifi2 icon]")
        spannable.setSpan(wifiSpan, position, textEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }
}
