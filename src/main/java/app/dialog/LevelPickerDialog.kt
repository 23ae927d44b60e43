/*
 * Shows a full-width bottom sheet of three options, each labelled with the same localized channel
 * text plus 1, 2 or 3. Each option row closes the dialog and then calls callback with its number.
 * The check icon is shown only on the row matching selectedLevel. The cancel view is optional:
 * when the layout lacks it, its styling, text and click handler are all skipped.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.callback.FragmentActionCallback
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.text2.ViewUtils
import app.view.setOnClick
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

/**
 * 底部弹出的三选一对话框
 *
 * 使用示例：
 * val dialog = LevelPickerDialog(context, selectedLevel, callback)
 * dialog.show()
 *
 * @param context 上下文
 * @param selectedLevel 初始选中的选项 (1, 2, 或 3)
 * @param callback 选择结果回调，参数为 1、2 或 3
 */
class LevelPickerDialog(
  context: Context,
  selectedLevel: Int,
  callback: (Int) -> Any?
) : BaseDialog(context) {

  /**
   * Kept as fields, unlike the row layouts and icons, which exist only during init.
   */
  val option1Text: TextView
  val option2Text: TextView
  val option3Text: TextView
  /**
   * Nullable because the cancel view may be absent; every use goes through a safe call.
   */
  val cancelText: TextView?

  init {
    setContentView(R.layout.dialog_level_picker)

    // 设置对话框在屏幕底部
    window?.let { window ->
      window.setGravity(android.view.Gravity.BOTTOM)
      window.setWindowAnimations(R.style.BottomDialogAnimation)
      val params = window.attributes
      params?.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
      params?.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT
      // Writing the attributes back is what applies the full width and wrap-content height.
      window.attributes = params
    }

    // 绑定视图
    option1Text = findViewById(R.id.tv_option_1_text)
    option2Text = findViewById(R.id.tv_option_2_text)
    option3Text = findViewById(R.id.tv_option_3_text)
    val option1Layout: RelativeLayout = findViewById(R.id.rl_option_1)
    val option2Layout: RelativeLayout = findViewById(R.id.rl_option_2)
    val option3Layout: RelativeLayout = findViewById(R.id.rl_option_3)
    val option1Icon: ImageView = findViewById(R.id.iv_option_1_icon)
    val option2Icon: ImageView = findViewById(R.id.iv_option_2_icon)
    val option3Icon: ImageView = findViewById(R.id.iv_option_3_icon)
    cancelText = findViewById(R.id.tv_cancel_text)

    // 应用样式
    UiConfigUtils.applyFontStyle(
      option1Text,
      UiConfigHolder.getUiConfig().fontStyle.level_2_title
    )
    UiConfigUtils.applyFontStyle(
      option2Text,
      UiConfigHolder.getUiConfig().fontStyle.level_2_title
    )
    UiConfigUtils.applyFontStyle(
      option3Text,
      UiConfigHolder.getUiConfig().fontStyle.level_2_title
    )

    // All three icons get the same tint; visibility, not colour, marks the selected row.
    UiConfigUtils.applyColorFilter(option1Icon, UiConfigHolder.getUiConfig().imageStyle.img_important_icon)
    UiConfigUtils.applyColorFilter(option2Icon, UiConfigHolder.getUiConfig().imageStyle.img_important_icon)
    UiConfigUtils.applyColorFilter(option3Icon, UiConfigHolder.getUiConfig().imageStyle.img_important_icon)

    cancelText?.let { ViewUtils.applyLevel3TitleFont(it) }

    // 设置文本
    option1Text.text = LocaleText.getText(StringKey.DEVICE_CHANNEL) + " 1"
    option2Text.text = LocaleText.getText(StringKey.DEVICE_CHANNEL) + " 2"
    option3Text.text = LocaleText.getText(StringKey.DEVICE_CHANNEL) + " 3"

    cancelText?.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)

    // 设置初始选中状态
    updateCheckmark(selectedLevel, option1Icon, option2Icon, option3Icon)

    // 设置点击事件
    option1Layout.setOnClick {
      // dismiss() is called before the callback, and the callback's return value is ignored.
      dismiss()
      callback(1)
    }

    option2Layout.setOnClick {
      dismiss()
      callback(2)
    }

    option3Layout.setOnClick {
      dismiss()
      callback(3)
    }

    // Cancel is handled by FragmentActionCallback with this dialog and 16, not by a lambda like
    // the option rows.
    cancelText?.setOnClick(FragmentActionCallback(this, 16))
  }

  /**
   * 根据选中项更新图标显示
   * - 选中项: VISIBLE
   * - 其余项: INVISIBLE
   */
  private fun updateCheckmark(
    level: Int,
    icon1: ImageView,
    icon2: ImageView,
    icon3: ImageView
  ) {
    // A level outside 1 to 3 matches no branch and leaves all icons as the layout defines them;
    // INVISIBLE keeps each icon's space, so the rows keep the same layout whichever option is
    // checked.
    when (level) {
      1 -> {
        icon1.visibility = View.VISIBLE
        icon2.visibility = View.INVISIBLE
        icon3.visibility = View.INVISIBLE
      }

      2 -> {
        icon1.visibility = View.INVISIBLE
        icon2.visibility = View.VISIBLE
        icon3.visibility = View.INVISIBLE
      }

      3 -> {
        icon1.visibility = View.INVISIBLE
        icon2.visibility = View.INVISIBLE
        icon3.visibility = View.VISIBLE
      }
    }
  }
}
