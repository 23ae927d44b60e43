/*
 * Makes a text span clickable, with behavior chosen by kind. Kinds 0 and 1 run the Callback2 held
 * in target and draw underlined in a color resolved from the host ValveDurationDialog's theme. Any
 * other kind treats target as an OpenSourceSoftware, opens its url in a viewing activity through
 * the host OpenSourceAdapter's context and draws underlined in theme_color. The casts tie kind to
 * the passed types: a mismatched target or host throws ClassCastException on click or on draw.
 */
package app.dialog

import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import app.callback.Callback2
import app.util2.ColorKey
import errors.ErrorResult
import theme.ThemeResolver
import app.ui.adapter.OpenSourceAdapter
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.OpenSourceSoftware

/**
 * 可点击的文字：类型0、1调用回调，其他类型打开开源软件的链接
 */
class LinkSpan(val kind: Int, val target: Any, val host: Any) : ClickableSpan() {

    override fun onClick(widget: View) {
        when (kind) {
            0 -> (target as Callback2).invoke()
            1 -> (target as Callback2).invoke()
            else -> {
                val item = target as OpenSourceSoftware
                val intent = Intent().apply {
                    action = Intent.ACTION_VIEW
                    data = Uri.parse(item.url)
                    // FLAG_ACTIVITY_NEW_TASK is required when the adapter's context is not an
                    // Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                (host as OpenSourceAdapter).context.startActivity(intent)
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        when (kind) {
            0 -> {
                // super applies the default link color and underline first; both are then
                // overwritten here.
                super.updateDrawState(ds)
                val ctx = (host as ValveDurationDialog).context
                val colorKey = ColorKey.APP_BACKGROUND_COLOR
                val value = TypedValue()
                // 颜色键对应的主题属性
                val attr = when (colorKey.ordinal) {
                    0 -> R.attr.app_background_color
                    1 -> R.attr.app_background_color_disable
                    2 -> R.attr.app_color_key_2
                    3 -> R.attr.app_color_key_3
                    else -> throw ErrorResult()
                }
                // The attribute resolves into value, and the color is read by the resourceId
                // stored there.
                val colorVal = ThemeResolver.resolveAttr(ctx, attr, value, true).getColor(value.resourceId)
                ds.color = colorVal
                ds.isUnderlineText = true
            }
            1 -> {
                super.updateDrawState(ds)
                val ctx = (host as ValveDurationDialog).context
                val colorKey = ColorKey.APP_BACKGROUND_COLOR
                val value = TypedValue()
                // 颜色键对应的主题属性
                val attr = when (colorKey.ordinal) {
                    0 -> R.attr.app_background_color
                    1 -> R.attr.app_background_color_disable
                    2 -> R.attr.app_color_key_2
                    3 -> R.attr.app_color_key_3
                    else -> throw ErrorResult()
                }
                val colorVal = ThemeResolver.resolveAttr(ctx, attr, value, true).getColor(value.resourceId)
                ds.color = colorVal
                ds.isUnderlineText = true
            }
            else -> {
                super.updateDrawState(ds)
                ds.color = (host as OpenSourceAdapter).context.resources.getColor(R.color.theme_color)
                ds.isUnderlineText = true
            }
        }
    }
}
