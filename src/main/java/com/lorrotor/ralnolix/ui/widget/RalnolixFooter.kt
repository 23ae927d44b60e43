/*
 * Extends ClassicsFooter with updateTexts, which overwrites its inherited per-state label fields
 * with LocaleText strings.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import com.scwang.smart.refresh.footer.ClassicsFooter
import app.util2.LocaleText
import app.util2.StringKey

/**
 * 刷新尾部封装，统一多语言文案设置
 */
class RalnolixFooter(context: Context) : ClassicsFooter(context) {

    /**
     * Sets seven labels, each from its own StringKey, and changes only these fields; call it again
     * after a language change to pick up the new strings.
     */
    fun updateTexts() {
        mTextPulling = LocaleText.getText(StringKey.REFRESH_FOOTER_PULLING)
        mTextRelease = LocaleText.getText(StringKey.REFRESH_FOOTER_RELEASE)
        mTextLoading = LocaleText.getText(StringKey.REFRESH_FOOTER_LOADING)
        mTextRefreshing = LocaleText.getText(StringKey.ANDROID_REFRESH_FOOTER_REFRESHING)
        mTextFinish = LocaleText.getText(StringKey.ANDROID_REFRESH_FOOTER_FINISH)
        mTextFailed = LocaleText.getText(StringKey.ANDROID_REFRESH_FOOTER_FAILED)
        mTextNothing = LocaleText.getText(StringKey.REFRESH_FOOTER_NOTHING)
    }
}
