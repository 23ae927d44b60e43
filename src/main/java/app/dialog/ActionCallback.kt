/*
 * Sends one callback value to one of many handlers, picked by an integer branch that is fixed when
 * the object is built. The caller passes a target object (a dialog, a presenter or a
 * LangSyncAndUploadLambda) and a branch number, then hands the instance to RxJava as a Consumer or
 * to Kotlin as a one-argument function. Both entry points end in invoke. Branches 0 to 3 dismiss a
 * dialog. Branches 6 to 28 treat the value as a Throwable and react through the presenter's view,
 * its logs or a toast. Any other number passes the content of an Optional to the lambda, and the
 * instance itself holds only target and branch.
 */
package app.dialog

import app.base.BleDeviceCallback

import app.presenter.BasePresenter

import app.mvp.ViewRef

import app.device3.LangSyncAndUploadLambda

import app.util2.AppUtils
import app.util2.Logger2
import app.util2.LocaleText
import app.util2.StringKey

import app.text.UiHelpers

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper

import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AliossFileNameBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.login.RegisterEmailVerifyFragment

import android.view.View

/**
 * target must have the exact type the chosen branch casts it to. A mismatch only shows up as a
 * ClassCastException when invoke runs, not at construction. branch is read on every call and
 * selects exactly one case of the when. JvmField exposes both values to Java as plain fields with
 * no getters.
 */
class ActionCallback(@JvmField val target: Any, @JvmField val branch: Int) : Function1<Any?, Any?>, io.reactivex.functions.Consumer<Any?> {
    /**
     * RxJava entry point. It passes the value straight to invoke and drops the Unit result, so the
     * Consumer path and the Function1 path behave the same for the same value.
     */
    override fun accept(value: Any?) {
        invoke(value)
    }

    /**
     * arg is never checked before it is cast, so its runtime type must match the branch. Branches
     * 0 to 3 ignore it, branches 6 to 28 need a Throwable or null, and the else case needs an
     * Optional of AliossFileNameBean.
     */
    override fun invoke(arg: Any?): Any? {
        // The numbers 4 and 5 have no case of their own. Like any negative number or any number
        // above 28, they reach the else case, which casts target to LangSyncAndUploadLambda.
        when (branch) {
            // Each dialog branch discards arg. For example, branch 1 with a ConfirmDialog target
            // dismisses that dialog whatever value was emitted, and branch 1 with a
            // WaterAmountDialog target throws ClassCastException.
            0 -> (target as ValueListDialog).dismiss()
            1 -> (target as ConfirmDialog).dismiss()
            2 -> (target as WaterAmountDialog).dismiss()
            3 -> (target as WifiConnectingDialog).dismiss()
            6 -> {
                // Branch 6 differs from the error branches below. It never hides loading or shows
                // a message, logs ApiException through GatewayHelper.logApiError and anything else through GatewayHelper.logThrowable, and
                // then reports the BLE state as false.
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                if (error is ApiException) {
                    // Only branch 6 logs ApiException. In the other Throwable branches an
                    // ApiException is shown to the user and never logged.
                    GatewayHelper.logApiError(error, Logger2, tag)
                } else {
                    // A null arg also ends up here, because null never passes the ApiException
                    // check.
                    GatewayHelper.logThrowable(error, Logger2, tag)
                }
                // The view is cast to BleDeviceCallback rather than BaseMvpFragment. With a null
                // view the BLE report is skipped, but the logging above has already happened.
                var view: BleDeviceCallback? = (target as BasePresenter<*>).view as BleDeviceCallback?
                if ((view != null)) {
                    view.onBleState(false)
                }
            }
            // Branch 7 sets the pattern that branches 8 to 13, 15, 17 to 25 and 27 repeat step for
            // step. Loading is hidden first, so the indicator is gone before either the API
            // message or the fallback text appears.
            7 -> {
                // The tag is used only by the log call on the non-ApiException path.
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                // Example: an ApiException shows its displayMessage and is not logged. An
                // IOException, or any other Throwable, is logged with the tag and replaced by the
                // generic UNKNOWN_ERROR text. A null arg fails this check and takes the generic
                // path.
                if (error is ApiException) {
                    // The view is read from the presenter again instead of reusing the one above.
                    // This step acts on whatever view the presenter holds now, and a null view
                    // skips the message with no error.
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    // Logging comes before the view check, so the failure is recorded even when
                    // there is no view to show it on.
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    // Branches 7 to 28 all take their fallback text from LocaleText with
                    // StringKey.UNKNOWN_ERROR, so the user never sees the raw exception text on
                    // this path.
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same steps as branch 7. Changing this copy affects only the callbacks built with
            // branch 8.
            8 -> {
                // hideLoading and showMessage go through a cast to BaseMvpFragment. A non-null
                // view of any other ViewRef type throws ClassCastException here.
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    // Non-API errors are logged here with the presenter tag before the generic
                    // text is shown.
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same handling as branch 7: loading is hidden, an ApiException shows its own message,
            // and anything else is logged and replaced by UNKNOWN_ERROR.
            9 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7. A target that is not a BasePresenter throws on the first cast,
            // before loading is hidden.
            10 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7. Both the hideLoading and showErrorMessage calls need the view to
            // be a BaseMvpFragment when it is non-null.
            11 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7. A null arg ends in the UNKNOWN_ERROR message after logThrowable
            // receives null.
            12 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7. No event is posted for any error code; only branches 14 and 16
            // look at ApiException.code.
            13 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Branch 14 differs from branch 7 only for ApiException, where the code field decides
            // between posting an event, staying silent and showing the message.
            14 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    // Example: code 1 posts UPDATE_HOME, codes 2 and 4 post UPDATE_STATUS, code 3
                    // does nothing, and codes 0 or 5 show displayMessage. Loading was already
                    // hidden for every code.
                    var apiError: ApiException = error
                    if ((apiError.code == 1)) {
                        // The event is built for the target name "HomeFragment" and passed to
                        // UiHelpers.setActionAndPost with the action. No text is shown to the user
                        // on this path.
                        var msg: EventMsg = GatewayHelper.createEventMsg("HomeFragment")
                        UiHelpers.setActionAndPost(msg, Action.UPDATE_HOME, msg)
                    } else if (((apiError.code == 2) || (apiError.code == 4))) {
                        // Codes 2 and 4 share this path. It uses the same target name but
                        // UPDATE_STATUS in place of UPDATE_HOME.
                        var msg: EventMsg = GatewayHelper.createEventMsg("HomeFragment")
                        UiHelpers.setActionAndPost(msg, Action.UPDATE_STATUS, msg)
                    } else if ((apiError.code != 3)) {
                        // Code 3 is ignored without a message
                        var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                        if ((view != null)) {
                            (view as BaseMvpFragment<*>).showErrorMessage(apiError.displayMessage)
                        }
                    }
                } else {
                    // Non-API errors take the same log-then-UNKNOWN_ERROR path as branch 7,
                    // whatever code-based handling applies above.
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7. Unlike branches 14 and 16, every ApiException here shows its
            // message whatever its code.
            15 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Branch 16 repeats branch 14 exactly, with the same code mapping and the same event
            // target name.
            16 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var apiError: ApiException = error
                    // Example: an ApiException with code 4 skips this test, matches the next one
                    // and posts UPDATE_STATUS. Code 3 falls through all three tests and nothing
                    // further happens.
                    if ((apiError.code == 1)) {
                        var msg: EventMsg = GatewayHelper.createEventMsg("HomeFragment")
                        UiHelpers.setActionAndPost(msg, Action.UPDATE_HOME, msg)
                    } else if (((apiError.code == 2) || (apiError.code == 4))) {
                        var msg: EventMsg = GatewayHelper.createEventMsg("HomeFragment")
                        UiHelpers.setActionAndPost(msg, Action.UPDATE_STATUS, msg)
                    } else if ((apiError.code != 3)) {
                        // Code 3 is ignored without a message
                        var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                        if ((view != null)) {
                            (view as BaseMvpFragment<*>).showErrorMessage(apiError.displayMessage)
                        }
                    }
                } else {
                    // This fallback is reached only for errors that are not ApiException,
                    // including a null arg.
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7: loading is hidden, then a message is chosen by the error type.
            17 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7. The presenter tag is read even when the error is an ApiException
            // and the tag goes unused.
            18 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7. Each of the three view reads may return null on its own, and each
            // check skips only its own call.
            19 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7. No event is posted and nothing is returned apart from Unit.
            20 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7. A non-BaseMvpFragment view throws ClassCastException at
            // hideLoading, before the error is looked at.
            21 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7. ApiException text comes from displayMessage, and every other error
            // uses the UNKNOWN_ERROR key.
            22 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7. Logging goes through Logger2 with the presenter's tag.
            23 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7: loading is hidden first, then either the API message or the
            // generic text is shown.
            24 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7. An ApiException is never logged here.
            25 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Branch 26 keeps the branch 7 order and error split. It differs only in how the
            // message reaches the view.
            26 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        // Here showMessage is called on the ViewRef itself without a cast, so any
                        // ViewRef works for the message. hideLoading above still needs a
                        // BaseMvpFragment.
                        view.showMessage(error.displayMessage)
                    }
                } else {
                    // Logging still comes before the message, and it happens whether or not a view
                    // is attached.
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        // Same uncast call for the UNKNOWN_ERROR text, so branch 26 shows both
                        // messages through the ViewRef interface.
                        view.showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Same as branch 7, with showErrorMessage called through the BaseMvpFragment cast on
            // both paths.
            27 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // For an ApiException, branch 28 casts the view to BaseMvpFragment for hideLoading and
            // then to RegisterEmailVerifyFragment for showMessage. A non-null view that is not
            // both throws ClassCastException at the first cast it fails.
            28 -> {
                var tag: String? = (target as BasePresenter<*>).tag as String?
                var error: Throwable? = arg as Throwable?
                var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                if ((view != null)) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                // Example: an ApiException shows displayMessage through the fragment. Any other
                // error is logged, and then the generic text appears as a toast.
                if (error is ApiException) {
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        (view as RegisterEmailVerifyFragment).showMessage(error.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    var view: ViewRef? = (target as BasePresenter<*>).view as ViewRef?
                    if ((view != null)) {
                        // The fallback text goes to AppUtils.showToast instead of the view, but it
                        // is still shown only when the view is non-null. With a null view the
                        // error is logged and nothing is displayed.
                        AppUtils.showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            else -> (target as LangSyncAndUploadLambda).invoke((arg as Optional<AliossFileNameBean>).get())
        }
        // Every case ends here, including the else case, which passes the value from Optional.get
        // to the lambda. Unit is returned because Function1 must produce a value, and no case
        // computes one.
        return Unit
    }
}
