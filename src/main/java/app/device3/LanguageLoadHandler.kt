/*
 * Fills the language screen from a language list request and reports failures, choosing its branch
 * by the kind fixed at construction. Kind 0 takes the server list and moves Simplified and
 * Traditional Chinese to the front or the back depending on the login region. It then marks the
 * current language as selected and sets a new adapter on the list view. Kind 4 logs the failure
 * without showing a message and builds the same screen from three built-in languages. The other
 * kinds only show an error and differ in whether they hide the loading dialog and in how they log.
 */
package app.device3

import app.ui.adapter.MultiViewAdapter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.LanguageResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.LanguageBean
import com.lorrotor.ralnolix.ui.fragment.LanguageFragment
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import java.util.ArrayList

class LanguageLoadHandler(private val owner: LanguageUpdatePresenter, private val kind: Int) : (Any?) -> Unit {

    override fun invoke(p: Any?) {
        when (kind) {
            1 -> {
                p as Throwable
                // The message is logged first, and errors that are not ApiException also log their
                // full toString before the generic text appears.
                Logger2.logError(owner.tag, p.message)
                if (p is ApiException) {
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(p.displayMessage)
                } else {
                    Logger2.logError(owner.tag, p.toString())
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }

            2 -> {
                p as Throwable
                (owner.view as BaseMvpFragment<*>?)?.hideLoading()
                if (p is ApiException) {
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(p.displayMessage)
                } else {
                    GatewayHelper.logThrowable(p, Logger2, owner.tag)
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }

            // Unlike kind 2, the loading dialog stays open.
            3 -> {
                p as Throwable
                if (p is ApiException) {
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(p.displayMessage)
                } else {
                    GatewayHelper.logThrowable(p, Logger2, owner.tag)
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }

            4 -> {
                p as Throwable
                (owner.view as BaseMvpFragment<*>?)?.hideLoading()
                if (p is ApiException) {
                    // The user sees no error here, because the built-in list below takes the place
                    // of the server list.
                    Logger2.logError(owner.tag, p.displayMessage)
                } else {
                    GatewayHelper.logThrowable(p, Logger2, owner.tag)
                }
                (owner.view as LanguageFragment?)?.apply {
                    val default1 = LanguageBean("zh-CN", "简体中文", 0, 0, 2)
                    val default2 = LanguageBean("en", "English", 1, 1, 3)
                    val default3 = LanguageBean("de", "Deutsch", 1, 1, 3)
                    if (Business.loginIso == "CN") {
                        // Entries are appended to whatever the list already holds, and nothing is
                        // added when languageList is null.
                        languageList?.add(default1)
                        languageList?.add(default2)
                        languageList?.add(default3)
                    } else {
                        languageList?.add(default2)
                        languageList?.add(default3)
                        languageList?.add(default1)
                    }
                    // Only the language whose code equals the current app language is marked
                    // selected; the flag is cleared on all others.
                    languageList?.forEach {
                        (it as LanguageBean).isSelected = it.code == Business.language
                    }
                    // Each run builds a fresh adapter over the list and attaches it to the list
                    // view.
                    presenter2 = MultiViewAdapter(
                        hostContext,
                        languageList,
                        6
                    )
                    lvLanguage.adapter = presenter2
                }
            }

            0 -> {
                p as Optional<*>
                (owner.view as BaseMvpFragment<*>?)?.hideLoading()
                val languageResponse = p.get() as LanguageResponse
                (owner.view as LanguageFragment?)?.apply {
                    //中文在 CN 地区排前面，其他地区排最后
                    val cn = ArrayList<LanguageBean>()
                    // Only the first zh-CN entry is moved. The loop breaks right after removeAt,
                    // because every later index shifts once an item is removed.
                    for (index in languageResponse.lang.indices) {
                        val languageBean = languageResponse.lang[index]
                        if (languageBean.code == "zh-CN") {
                            cn.add(languageBean)
                            languageResponse.lang.removeAt(index)
                            break
                        }
                    }
                    // This second pass handles zh-TW, so cn holds zh-CN before zh-TW when both
                    // exist.
                    for (index in languageResponse.lang.indices) {
                        val languageBean = languageResponse.lang[index]
                        if (languageBean.code == "zh-TW") {
                            cn.add(languageBean)
                            languageResponse.lang.removeAt(index)
                            break
                        }
                    }

                    // Example: [en, zh-CN, de, zh-TW] becomes [zh-CN, zh-TW, en, de] for a CN
                    // login and [en, de, zh-CN, zh-TW] for any other region.
                    if (Business.loginIso == "CN") {
                        languageResponse.lang.addAll(0, cn)
                    } else {
                        languageResponse.lang.addAll(cn)
                    }

                    // The cast reuses the response's own list object, so the fragment keeps the
                    // reordered list itself.
                    @Suppress("UNCHECKED_CAST")
                    languageList = languageResponse.lang as ArrayList<Any>
                    languageList?.forEach {
                        (it as LanguageBean).isSelected = it.code == Business.language
                    }
                    presenter2 = MultiViewAdapter(
                        hostContext,
                        languageList,
                        6
                    )
                    lvLanguage.adapter = presenter2
                }
            }

            else -> {
                // Same handling as kind 1.
                p as Throwable
                Logger2.logError(owner.tag, p.message)
                if (p is ApiException) {
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(p.displayMessage)
                } else {
                    Logger2.logError(owner.tag, p.toString())
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }
        }
    }
}
