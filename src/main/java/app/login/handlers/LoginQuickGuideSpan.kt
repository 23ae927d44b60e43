/*
 * A clickable span on the login screen that pushes a new QuickGuideFragment onto the login
 * fragment's stack and draws the link in the important-icon colour, without underline.
 */
package app.login.handlers

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.ui.fragment.QuickGuideFragment
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment

class LoginQuickGuideSpan(val loginFragment: LoginFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        val quickGuideFragment = QuickGuideFragment()
        loginFragment.startFragment(quickGuideFragment)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // This colour comes from imageStyle rather than the fontStyle colour used by the agreement
        // and privacy spans.
        ds.color = UiConfigHolder.uiConfig.imageStyle.img_important_icon.colorBean.argb
        ds.isUnderlineText = false
    }
}
