/*
 * Full-screen, non-cancellable dialog that lists Wi-Fi networks for the device deviceMid and shows
 * a connecting state. Whether wifiList is empty at construction picks the view: an empty panel
 * with a spinning loading icon, or the list with the Wi-Fi icon spinning. Unless hideHint is set,
 * the hint text carries a tappable link whose span calls tipListener. Adapter events go to an
 * ActionDispatcher bound to this dialog, and the Cancel button closes it.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import display.DensityUtils
import app.dispatch9.ActionDispatcher
import app.ui.adapter.WifiListAdapter
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.ui.widget.MaxHeightLayoutManager
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

class WifiConnectingDialog(
    context: Context,
    var wifiList: ArrayList<WIFIBean>,
    val deviceMid: String,
    hideHint: Boolean
) : BaseDialog(context) {
    val wifiIcon: ImageView
    val titleText: TextView
    val subtitleText: TextView
    val loadingIcon: ImageView
    val emptyLayout: LinearLayout
    val connectingText: TextView
    val hintText: TextView
    /**
     * One animation instance serves whichever icon spins; the branch below starts it on just one
     * of them.
     */
    val spinAnimation: RotateAnimation
    val wifiAdapter: WifiListAdapter
    /**
     * Read by LinkClickableSpan on each tap; while it is null, tapping the link does nothing.
     */
    var tipListener: AccountDeleteObserver? = null

    init {
        setContentView(R.layout.layout_dialog_wifi_connecting)
        window?.setWindowAnimations(R.style.WindowEnterAnim)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.setAttributes(params)
        // Back presses and outside touches are ignored; the Cancel button is the close path wired
        // here.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        this.titleText = findViewById(R.id.tv_title)
        this.subtitleText = findViewById(R.id.tv_sub_title)
        this.wifiIcon = findViewById(R.id.img_wifi)
        val cancelButton = findViewById<Button>(R.id.btn_over)
        this.emptyLayout = findViewById(R.id.layout_empty)
        this.loadingIcon = findViewById(R.id.img_loading)
        this.connectingText = findViewById(R.id.tv_connecting)
        val wifiRecycler = findViewById<RecyclerView>(R.id.recycler_wifi)
        this.hintText = findViewById(R.id.tv_hint)
        titleText.text = LocaleText.getText(StringKey.ADD_DEVICE_SELECT_WIFI)
        subtitleText.text = LocaleText.getText(StringKey.ADD_DEVICE_AVAILABLE_WIFI)
        connectingText.text = LocaleText.getText(StringKey.ADD_DEVICE_CONNECTING)
        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        UiConfigUtils.applyFontStyle(
            titleText,
            UiConfigHolder.getUiConfig().fontStyle.level_1_title
        )
        UiConfigUtils.applyFontStyle(
            subtitleText,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )
        UiConfigUtils.applyColorFilter(
            wifiIcon,
            UiConfigHolder.getUiConfig().imageStyle.img_theme
        )
        UiConfigUtils.applyColorFilter(
            loadingIcon,
            UiConfigHolder.getUiConfig().imageStyle.img_theme
        )
        // mutate gives the button its own drawable, so the 1 dp theme stroke stays local to it;
        // the cast requires a GradientDrawable background.
        val shapeDrawable = cancelButton.background.mutate() as GradientDrawable
        shapeDrawable.setStroke(DensityUtils.dpToPx(1), UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb)
        UiConfigUtils.applyFontStyle(
            cancelButton,
            UiConfigHolder.getUiConfig().fontStyle.text_information_t3
        )
        UiConfigUtils.applyFontStyle(
            hintText,
            UiConfigHolder.getUiConfig().fontStyle.level_5_content
        )
        wifiRecycler.setLayoutManager(MaxHeightLayoutManager(context))
        val adapter = WifiListAdapter(context, wifiList, deviceMid)
        wifiAdapter = adapter
        wifiRecycler.setAdapter(adapter)
        // Rotates about the view centre (relative to self, pivot 0.5). 3,600,000° over
        // 10,000,000 ms is 0.36°/ms, one full turn per second. It repeats forever and
        // restarts each cycle.
        spinAnimation =
            RotateAnimation(0.0f, 3600000.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                .apply{duration = 10000000L
                interpolator = LinearInterpolator()
                repeatCount = Animation.INFINITE
                repeatMode = Animation.RESTART


        }
        // INVISIBLE keeps the Wi-Fi icon's space, while GONE removes the empty panel from the
        // layout. Calling clearAnimation on the idle icon leaves only one icon spinning.
        if (wifiList.isEmpty()) {
            loadingIcon.startAnimation(spinAnimation)
            wifiIcon.clearAnimation()
            emptyLayout.visibility = View.VISIBLE
            wifiIcon.visibility = View.INVISIBLE
        } else {
            emptyLayout.visibility = View.GONE
            wifiIcon.visibility = View.VISIBLE
            loadingIcon.clearAnimation()
            wifiIcon.startAnimation(spinAnimation)
        }

        if (!hideHint) {
            val source = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_HINT)
            val sourcee =
                LocaleText.getText(StringKey.ADD_DEVICE_WIFI_HINT_HYPER_LINK)
            // The index comes from the template before substitution, so the span covers the
            // inserted link text. For example, 'Tap [hyper_link] here' with link 'help' gives
            // start 4 and end 8, which spans 'help' in 'Tap help here'. The template needs the
            // marker; otherwise indexOf returns -1 and setSpan rejects the negative start.
            val linkStart = source.indexOf("[hyper_link]")
            val source2 = source.replace("[hyper_link]", sourcee)
            val spannableBuilder = SpannableStringBuilder()
            spannableBuilder.append(source2)
            spannableBuilder.setSpan(
                LinkClickableSpan(this),
                linkStart,
                sourcee.length + linkStart,
                0
            )
            // Without LinkMovementMethod the TextView doesn't route taps to spans, so onClick
            // would never fire.
            hintText.setMovementMethod(LinkMovementMethod.getInstance())
            hintText.setText(spannableBuilder, TextView.BufferType.SPANNABLE)
            hintText.setVisibility(View.VISIBLE)
        }
        // super.dismiss is BaseDialog's dismiss; with back presses and outside touches disabled,
        // this button is how the user leaves.
        ViewUtils.setClickListener(cancelButton) { super.dismiss() }
        wifiAdapter.callback = ActionDispatcher(this, 16)
    }

}
