/*
 * Reacts to a successful account update response for an AccountSettingsPresenter. Both branches
 * hide loading, store the response's log value in a per-user preference, write the new value into
 * the cached user and save it, then refresh the AccountSettingsFragment and post a LOG_NOTICE
 * event. Kind 0 writes the value as the profile photo and any other kind as the nickname. The
 * cached user must be updated before the view step, because the view reads the value back from
 * Business.mUser.
 */
package app.device3

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import app.support.AppUtils
import app.text.UiHelpers
import errors.ExceptionFormatter
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.Preference
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.api.http.response.LogResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment
import com.bumptech.glide.Glide
import java.util.NoSuchElementException

/**
 * Handles a successful account update: kind 0 stores the new profile photo,
 * any other kind stores the new nickname.
 */
class AccountUpdateCallback(val owner: AccountSettingsPresenter, val value: String, val kind: Int) : Function1<Optional<*>, Unit> {
    /**
     * The response is only read for its log field; the updated value itself comes from the
     * constructor.
     */
    override fun invoke(it: Optional<*>) {
        when (kind) {
            0 -> {
                owner.view?.hideLoading()
                // The preference key includes Business.UID, so each user keeps a separate
                // log_upload value.
                var logUpload by Preference("${Business.UID}-log_upload", 0)
                try {
                    logUpload = (it.get() as LogResponse).log
                } catch (e: NoSuchElementException) {
                    // If get() throws NoSuchElementException, the error is logged and 0 is stored
                    // in place of the log value.
                    Logger2.logError(owner.tag, ExceptionFormatter.format(e))
                    logUpload = 0
                }
                // When no user is cached, nothing is saved, and the view then loads a null photo.
                Business.mUser?.apply {
                    photo = this@AccountUpdateCallback.value
                    AppUtils.saveUser(this)
                }
                (owner.view as AccountSettingsFragment?)?.apply {
                    // Loads the saved photo as a circle, using the default avatar both while
                    // loading and on failure.
                    Glide.with(this).checkLoad(Business.mUser?.photo)
                        .placeholder(R.drawable.ic_default_mine_avatar)
                        .error(R.drawable.ic_default_mine_avatar)
                        .transform(CircleCrop())
                        .into(ivProfilePic)
                    // The event is marked "multi" before it is posted with the LOG_NOTICE action.
                    EventMsg().also { it.mode = "multi" }
                        .also { UiHelpers.setActionAndPost(it, Action.LOG_NOTICE, it) }
                }
            }
            else -> {
                // The nickname branch repeats the same loading and preference steps as kind 0.
                owner.view?.hideLoading()
                var logUpload by Preference("${Business.UID}-log_upload", 0)
                try {
                    logUpload = (it.get() as LogResponse).log
                } catch (e: NoSuchElementException) {
                    Logger2.logError(owner.tag, ExceptionFormatter.format(e))
                    logUpload = 0
                }
                Business.mUser?.apply {
                    nickname = this@AccountUpdateCallback.value
                    AppUtils.saveUser(this)
                }
                (owner.view as AccountSettingsFragment?)?.apply {
                    UiHelpers.logMessage(
                        "setNicknameSuc, nickname = ",
                        Business.mUser?.nickname.toString(), Logger2.instance, logTag
                    )
                    // For a null or empty nickname, the label shows the localized prompt to set a
                    // nickname in place of a blank.
                    tvNickname.text = if (Business.mUser?.nickname.isNullOrEmpty())
                        LocaleText.getText(StringKey.ACCOUNT_NICKNAME_SET)
                    else Business.mUser?.nickname
                    EventMsg().also { it.mode = "multi" }
                        .also { UiHelpers.setActionAndPost(it, Action.LOG_NOTICE, it) }
                }
            }
        }
    }
}
