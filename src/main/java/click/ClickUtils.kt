package click

import android.view.View
import android.widget.AdapterView
import app.react.ClickListener
import app.util3.ViewUtils

/**
 * Click listeners through the app's shared 500 ms double-click filter (ClickListener kind 2).
 * The names are the several forms callers use.
 */
object ClickUtils {
    @JvmStatic fun setOnClick(view: View, listener: (View) -> Any?) = view.setOnClickListener(ClickListener(listener, 2))
    @JvmStatic fun setClick(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setClickAction(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setClickListener(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setOnClickAction(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setOnClickHandler(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setOnClickListener(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setOnClickSafe(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setOnSafeClickListener(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setOnSingleClick(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setOnSingleClickListener(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setSafeClickListener(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun bindClick(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setOnItemClick(view: AdapterView<*>, listener: Any) = ViewUtils.setItemClickListener(view, listener)
    @JvmStatic fun setOnSingleItemClick(view: AdapterView<*>, listener: Any) = ViewUtils.setItemClickListener(view, listener)
    @JvmStatic fun bindItemClick(view: AdapterView<*>, listener: Any) = ViewUtils.setItemClickListener(view, listener)
}

/** view.onClick(listener): the same filtered click as [ClickUtils.setOnClick]. */
fun View.onClick(listener: (View) -> Any?) = ClickUtils.setOnClick(this, listener)

/** view.setOnSingleClickListener(listener): the same filtered click as [ClickUtils.setOnClick]. */
fun View.setOnSingleClickListener(listener: (View) -> Any?) = ClickUtils.setOnClick(this, listener)

/** A filtered click on view, or none when listener is null. */
fun setClickListenerOrClear(view: View, listener: ((View) -> Any?)?) {
    if (listener == null) view.setOnClickListener(null) else ClickUtils.setOnClick(view, listener)
}

/** The same filtered click as an extension (the form the flow meter settings page calls). */
fun View.clickWithTrigger(listener: (View) -> Any?) = ClickUtils.setOnClick(this, listener)
