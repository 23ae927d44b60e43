/*
 * Routes two UI callbacks to the fragment held in target: text input opens a confirm dialog hosted
 * by an EventFragment, and slider progress updates a WaterShortageCorrectionFragment's value and
 * label. The other slider callbacks are empty. Each path casts target to its own fragment type, so
 * target must hold that type before the callback fires.
 */
package app.image.jpeg

import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.device.EventFragment
import com.lorrotor.ralnolix.ui.fragment.device.WaterShortageCorrectionFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EventShowDialog
import com.qmuiteam.qmui.widget.QMUISlider

import app.ui.adapter.InputListener

import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey

class ObjectHolderListener(var target: Any? = null) :
    InputListener,
    QMUISlider.Callback
{
    override fun onStartMoving(qMUISlider: QMUISlider?, progress: Int, tickCount: Int) {    }

    override fun onInput(content: CharSequence?, title: String) {
        // The cast fails at run time if target is null or is not an EventFragment.
        val act: BaseFragment = target as EventFragment
        val activity = act.getHostContext()
        val builder: EventShowDialog.DialogBuilder = EventShowDialog.DialogBuilder(activity)
        builder.setText(title, content)
        builder.setConfirmText(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT))
        // build() lines the text up once it is laid out.
        builder.build().show()
    }

    override fun onStopMoving(qMUISlider: QMUISlider?, progress: Int, tickCount: Int) {    }

    override fun onTouchDown(qMUISlider: QMUISlider?, progress: Int, tickCount: Int, hitThumb: Boolean) {    }

    override fun onProgressChange(qMUISlider: QMUISlider?, progress: Int, tickCount: Int, fromUser: Boolean) {
        val logger = Logger2
        val act = target as WaterShortageCorrectionFragment
        com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logErrorWithNumber("progress:", progress, logger, act.logTag)
        // Progress 0..20 maps to -10..10, so 3 gives -7 and 15 gives 5; 10 falls through to 0, and
        // any other value also yields 0.
        act.currentValue = if (progress in 0..9 || progress in 11..20) progress - 10 else 0
        act.refreshValueText()
    }

    override fun onTouchUp(qMUISlider: QMUISlider?, progress: Int, tickCount: Int) {    }

    override fun onLongTouch(qMUISlider: QMUISlider?, progress: Int, tickCount: Int) {    }
}
