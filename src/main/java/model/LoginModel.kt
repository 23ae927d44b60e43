package model

import app.support.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.LoginInfo

object LoginModel {

    /**
     * Keeps the session of a sign-in: its tokens and the account signed in with ("" for a guest).
     */
    @JvmStatic
    fun saveLoginInfo(loginInfo: LoginInfo, account: String) {
        AppUtils.setAuthTokens(loginInfo.tokenExpired, loginInfo.token, loginInfo.refreshToken)
        Business.lastAccount = account
    }
}
