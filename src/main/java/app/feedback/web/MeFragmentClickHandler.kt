/*
 * Handles taps on profile-screen entries, and the integer action chosen at construction decides
 * where each tap goes. The argument is cast to View before dispatch, so every action needs a View.
 * Most actions push a fragment or start an activity. Action 4 and the default open an external
 * link read from the UI config. For guests, action 5 shows a hint dialog instead of the speaker
 * list and stores it on the fragment, so a later tap can dismiss it first.
 */
package app.feedback.web

import android.content.Intent
import android.net.Uri
import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.WebActivity
import com.lorrotor.ralnolix.ui.fragment.AboutFragment
import com.lorrotor.ralnolix.ui.fragment.FaqFragment
import com.lorrotor.ralnolix.ui.fragment.MeFragment
import com.lorrotor.ralnolix.ui.fragment.SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.SmartSpeakerListFragment
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.util2.UiConfigHolder

class MeFragmentClickHandler(val fragment: MeFragment, val action: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?): Unit {
        // The cast happens before the when, so a non-View argument throws ClassCastException
        // whichever action is set.
        val view = p1 as View
        when (action) {
            0 -> {   // 跳转账户设置
                val companion = MeFragment
                val accountSettingsFragment = AccountSettingsFragment()
                // Arguments are set to null explicitly, so the account page starts without a
                // bundle.
                accountSettingsFragment.arguments = null
                this.fragment.startFragment(accountSettingsFragment)
            }

            1 -> {   // 关于页
                val companion2 = MeFragment
                this.fragment.startFragment(AboutFragment())
            }

            2 -> {   // 跳转家庭管理
                val companion3 = MeFragment
                val homeManagementFragment = HomeManagementFragment()
                homeManagementFragment.arguments = null
                this.fragment.startFragment(homeManagementFragment)
            }

            3 -> {   // 常见问题页面
                val companion4 = MeFragment
                this.fragment.startActivity(QMUIFragmentActivity.intentOf(this.fragment.getHostContext(), WebActivity::class.java, FaqFragment::class.java, null))
            }

            4 -> {   // 帮助与支持外链
                val companion5 = MeFragment
                val config = UiConfigHolder.uiConfig.appConfig.meHelpSupport.config
                // An empty config string makes the tap do nothing; otherwise the string is parsed
                // as a URI and opened with ACTION_VIEW.
                if (config.length > 0) {
                    val intent = Intent("android.intent.action.VIEW", Uri.parse(config))
                    intent.action = "android.intent.action.VIEW"
                    // FLAG_ACTIVITY_NEW_TASK lets the external viewer start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    this.fragment.startActivity(intent)
                }
            }

            5 -> {   // 游客显示提示弹窗，否则跳转智能音箱列表
                val companion6 = MeFragment
                if (Business.isGuest) {
                    val dialog = this.fragment.dialog
                    // An already showing dialog is dismissed and cleared first, so at most one
                    // dialog is referenced at a time; one that is held but not showing is simply
                    // replaced by the assignment below.
                    if (dialog != null && dialog.isShowing()) {
                        val dialog2 = this.fragment.dialog
                        if (dialog2 != null) {
                            dialog2.dismiss()
                        }
                        this.fragment.dialog = null
                    }
                    val dialogBuilder = DialogBuilder(this.fragment.getHostContext())
                    dialogBuilder.setGuestHint()
                    val hintDialog = dialogBuilder.create(false)
                    // The new dialog is stored on the fragment before it is shown, which lets the
                    // next guest tap find it and dismiss it.
                    this.fragment.dialog = hintDialog
                    hintDialog.show()
                } else {
                    this.fragment.startFragment(SmartSpeakerListFragment())
                }
            }

            6 -> {   // 设置页
                val companion7 = MeFragment
                this.fragment.startFragment(SettingsFragment())
            }

            else -> {   // 商城支持外链
                val companion8 = MeFragment
                val config = UiConfigHolder.uiConfig.appConfig.meShopSupport.config
                // This follows the same rule as action 4 but reads the shop link; an empty string
                // means the tap is ignored.
                if (config.length > 0) {
                    val intent = Intent("android.intent.action.VIEW", Uri.parse(config))
                    intent.action = "android.intent.action.VIEW"
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    this.fragment.startActivity(intent)
                }
            }
        }
    }
}
