/*
 * Collects stateless helpers shared by many screens: theme styling that reads image and font
 * styles from UiConfigHolder's current config and hands them to TextStyleUtils, lookup of views by
 * id inside a fragment, layout inflation, small text and string builders, an ordinal mapping, and
 * a close routine for AutoCloseable and ExecutorService objects. The config is fetched on every
 * styling call rather than cached, so each helper applies whatever config is current at that
 * moment.
 */
package app.text2

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.util2.Logger2
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.UiConfigBean
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpMeFragment
import com.lorrotor.ralnolix.ui.fragment.AboutFragment
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.MeFragment
import com.lorrotor.ralnolix.ui.fragment.SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.WeatherForecastFragment
import com.lorrotor.ralnolix.ui.widget.NullMenuEditText
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

object ViewUtils {

    /**
     * Tints with the config's img_important_icon, and applyButtonStyle does the same for any
     * ImageView.
     */
    fun applyImportantIcon(imageView: ImageButton) {
        TextStyleUtils.applyColorFilter(imageView, UiConfigHolder.getUiConfig().imageStyle.img_important_icon)
    }

    fun applyThemeIcon(imageView: ImageView) {
        TextStyleUtils.applyColorFilter(imageView, UiConfigHolder.getUiConfig().imageStyle.img_theme)
    }

    fun applyAuxiliaryIcon(imageView: ImageView) {
        TextStyleUtils.applyColorFilter(imageView, UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon)
    }

    /**
     * Passes the caller's bean, together with the config's img_theme_disable, to
     * TextStyleUtils.applyButtonStateTint.
     */
    fun applyDisabledButtonStyle(button: Button, bean: UiConfigBean.ImageBean) {
        TextStyleUtils.applyButtonStateTint(button, bean, UiConfigHolder.getUiConfig().imageStyle.img_theme_disable)
    }

    /**
     * Returns the ARGB int of the img_theme colour; getImageTheme returns that same bean whole.
     */
    fun getThemeColor(): Int {
        return UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
    }

    fun getImageTheme(): UiConfigBean.ImageBean {
        return UiConfigHolder.getUiConfig().imageStyle.img_theme
    }

    /** The fragment's view with this id; name is the decompiler's expression text and is not read. */
    fun findView(fragment: androidx.fragment.app.Fragment, viewId: Int, name: String): View =
        fragment.requireView().findViewById<View>(viewId)!!

    fun applyButtonStyle(imageView: ImageView) {
        TextStyleUtils.applyColorFilter(imageView, UiConfigHolder.getUiConfig().imageStyle.img_important_icon)
    }

    /**
     * Uses level_3_content, the same font style that applyLevel3ContentFont applies.
     */
    fun applyTextStyle(textView: TextView) {
        TextStyleUtils.applyFontStyle(textView, UiConfigHolder.getUiConfig().fontStyle.level_3_content)
    }

    fun applyNavigationTitleFont(textView: TextView) {
        TextStyleUtils.applyFontStyle(textView, UiConfigHolder.getUiConfig().fontStyle.navigation_title)
    }

    fun applyMainTitleFont(textView: TextView) {
        TextStyleUtils.applyFontStyle(textView, UiConfigHolder.getUiConfig().fontStyle.main_title)
    }

    fun applyLevel1TitleFont(textView: TextView) {
        TextStyleUtils.applyFontStyle(textView, UiConfigHolder.getUiConfig().fontStyle.level_1_title)
    }

    fun applyLevel3TitleFont(textView: TextView) {
        TextStyleUtils.applyFontStyle(textView, UiConfigHolder.getUiConfig().fontStyle.level_3_title)
    }

    fun applyLevel4SubInfoFont(textView: TextView) {
        TextStyleUtils.applyFontStyle(textView, UiConfigHolder.getUiConfig().fontStyle.level_4_sub_information)
    }

    fun applyLevel4TitleFont(textView: TextView) {
        TextStyleUtils.applyFontStyle(textView, UiConfigHolder.getUiConfig().fontStyle.level_4_title)
    }

    fun applyLevel5TitleFont(textView: TextView) {
        TextStyleUtils.applyFontStyle(textView, UiConfigHolder.getUiConfig().fontStyle.level_5_title)
    }

    fun applyLevel3ContentFont(textView: TextView) {
        TextStyleUtils.applyFontStyle(textView, UiConfigHolder.getUiConfig().fontStyle.level_3_content)
    }

    /**
     * layoutId must be non-null, because the !! throws NullPointerException. If attachToRoot is
     * true and container is non-null, LayoutInflater returns the container rather than the
     * inflated layout.
     */
    fun inflateLayout(layoutId: Int?, inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean, layoutName: String): View {
        return inflater.inflate(layoutId!!, container, attachToRoot)
    }


    /**
     * This finder and those below search the fragment's view tree by id. requireView throws
     * IllegalStateException when the fragment has no view, either before onCreateView or after
     * onDestroyView.
     */
    fun findSpInfoView(fragment: SpInfoFragment, viewId: Int, layoutName: String): View {
        return fragment.requireView().findViewById(viewId)
    }

    fun findSpMeView(fragment: SpMeFragment, viewId: Int, layoutName: String): View {
        return fragment.requireView().findViewById(viewId)
    }

    fun findAboutView(fragment: AboutFragment, viewId: Int, layoutName: String): View {
        return fragment.requireView().findViewById(viewId)
    }

    fun findHomeView(fragment: HomeFragment, viewId: Int, layoutName: String): View {
        return fragment.requireView().findViewById(viewId)
    }

    fun findMeView(fragment: MeFragment, viewId: Int, layoutName: String): View {
        return fragment.requireView().findViewById(viewId)
    }

    fun findSettingsView(fragment: SettingsFragment, viewId: Int, layoutName: String): View {
        return fragment.requireView().findViewById(viewId)
    }

    fun findWeatherForecastView(fragment: WeatherForecastFragment, viewId: Int, layoutName: String): View {
        return fragment.requireView().findViewById(viewId)
    }

    /**
     * Counts the characters in the field's current text, spaces included.
     */
    fun getTextLength(editText: EditText, paramName: String): Int {
        return editText.text.length
    }

    /**
     * Places the caret after the last character, so "abc" gives position 3.
     */
    fun moveCursorToEnd(editText: NullMenuEditText) {
        editText.setSelection(editText.text.length)
    }

    /**
     * Throws NullPointerException when either the device or its name is null.
     */
    fun getDeviceName(device: SubDevice?): String {
        return device!!.name!!
    }

    fun buildUriString(
        prefix: String,
        number: Int,
        separator: String,
        uri: Uri,
        logger: Logger2
    ): String {
        // Concatenates the parts in order and renders uri through toString, so prefix "id", number
        // 7 and separator "/" give "id7/" followed by the uri.
        return StringBuilder()
            .append(prefix)
            .append(number)
            .append(separator)
            .append(uri)
            .toString()
    }

    /**
     * Works like inflateLayout, but builds the inflater from context and takes a non-null id.
     */
    fun inflateView(context: Context, layoutId: Int, container: ViewGroup?, attachToRoot: Boolean, layoutName: String): View {
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(layoutId, container, attachToRoot)
    }

    /**
     * Maps ordinals 0 to 8 onto 1 to 9, so 4 gives 5; any other value, such as 9 or -1, throws
     * IllegalArgumentException.
     */
    fun ordinalToCode(ordinal: Int): Int {
        return when (ordinal) {
            0 -> 1
            1 -> 2
            2 -> 3
            3 -> 4
            4 -> 5
            5 -> 6
            6 -> 7
            7 -> 8
            8 -> 9
            else -> throw IllegalArgumentException("Unknown enum value: $ordinal")
        }
    }

    // Closes the resource; an executor is shut down and awaited, keeping the interrupt flag.
    @Throws(Exception::class)
    fun closeQuietly(closeable: Any) {
        // AutoCloseable is tested first, and an argument of any other type throws
        // IllegalArgumentException.
        when (val target: Any = closeable) {
            is AutoCloseable -> target.close()
            is ExecutorService -> {
                // The shared common pool is left alone, since ForkJoinPool ignores shutdown on it.
                if (target === ForkJoinPool.commonPool()) {
                    return
                }
                var terminated = target.isTerminated
                if (!terminated) {
                    target.shutdown()
                    var interrupted = false
                    // Waits in one-day slices until the executor ends. The first interrupt
                    // escalates to shutdownNow, and later interrupts are absorbed.
                    while (!terminated) {
                        try {
                            terminated = target.awaitTermination(1L, TimeUnit.DAYS)
                        } catch (e: InterruptedException) {
                            if (!interrupted) {
                                target.shutdownNow()
                                interrupted = true
                            }
                        }
                    }
                    // Restores the interrupt status the loop swallowed, so callers still see it.
                    if (interrupted) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Appends the four values in argument order, so 2, "x", 5, "y" add "2x5y".
     */
    fun appendAll(builder: StringBuilder, big: Int, littleBig: String, big1: Int, big2: String) {
        builder.append(big)
        builder.append(littleBig)
        builder.append(big1)
        builder.append(big2)
    }

}
