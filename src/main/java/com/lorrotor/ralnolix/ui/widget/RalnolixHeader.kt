/*
 * Extends ClassicsHeader with updateTexts, which replaces its per-state labels with LocaleText
 * strings, and with setup, which switches off the last-update line.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import com.scwang.smart.refresh.header.ClassicsHeader
import app.util2.LocaleText
import app.util2.StringKey

/**
 * 刷新头封装，统一多语言文案设置
 */
class RalnolixHeader(context: Context) : ClassicsHeader(context) {

    /**
     * Seven labels are set, including mTextSecondary, each from its own StringKey; call again
     * after a language change.
     */
    fun updateTexts() {
        // 动态设置 ClassicsHeader 文案
        mTextPulling = LocaleText.getText(StringKey.REFRESH_HEADER_PULLING)
        mTextRefreshing = LocaleText.getText(StringKey.REFRESH_HEADER_REFRESHING)
        mTextLoading = LocaleText.getText(StringKey.ANDROID_REFRESH_HEADER_LOADING)
        mTextRelease = LocaleText.getText(StringKey.REFRESH_HEADER_RELEASE)
        mTextFinish = LocaleText.getText(StringKey.ANDROID_REFRESH_HEADER_FINISH)
        mTextFailed = LocaleText.getText(StringKey.ANDROID_REFRESH_HEADER_FAILED)
        mTextSecondary = LocaleText.getText(StringKey.ANDROID_REFRESH_HEADER_SECONDARY)
    }

    /**
     * Hides the last-update line: updateTexts does not translate its label.
     */
    fun setup() {
        setEnableLastTime(false)
    }
    /**
     * applyStyle and initialize both only call setup, so any of the three has the same effect.
     */
    fun applyStyle() = setup()
    fun initialize() = setup()
}
