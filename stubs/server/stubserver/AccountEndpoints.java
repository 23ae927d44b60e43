// Stand-in for the cloud API's sign-in endpoints (RalnolixClient: login, guestLogin, refreshToken,
// logout, setUser): checks the accounts the server holds and issues, refreshes and revokes their tokens.
package stubserver;

import com.google.gson.JsonObject;

final class AccountEndpoints {
    private AccountEndpoints() {
    }

    static void register(StubServer s) {
        CloudData d = s.data;

        // Body: areaCode, phoneOrEmail, password (as the app encodes it), deviceId, language, isocode, agreementVer.
        s.on("POST", "app/auth/login", c -> {
            String account = c.required("phoneOrEmail");
            CloudData.Account a = account.contains("@") ? d.byEmail(account) : d.byPhone(c.param("areaCode"), account);
            if (a == null) throw new ApiError(ApiError.ACCOUNT_NOT_FOUND, "no such account");
            if (a.blocked) throw new ApiError(ApiError.TOKEN_BLOCK, "account blocked");
            if (a.password == null || !a.password.equals(c.param("password"))) {
                throw new ApiError(ApiError.PASSWORD_WRONG, "wrong password");
            }
            remember(a, c);
            return loginInfo(d, a, d.issue(a, c.param("deviceId")));
        });

        // Body: guestId (empty for a new guest), deviceId, agreementVer, …: signs the guest in again or makes one.
        s.on("POST", "/app/auth/guestlogin", c -> {
            String guestId = c.param("guestId", "");
            CloudData.Account a = guestId.isEmpty() ? null : d.byGuestId(guestId);
            if (a == null) {
                a = d.newAccount();
                a.guestId = guestId.isEmpty() ? a.uid : guestId;
            }
            if (a.blocked) throw new ApiError(ApiError.TOKEN_BLOCK, "account blocked");
            remember(a, c);
            return loginInfo(d, a, d.issue(a, c.param("deviceId")));
        });

        // A new token pair for the refresh token (or token) the app sends, in the body or in its token header.
        s.on("POST", "/auth/basic/app/token/refresh", c -> {
            String sent = c.param("refreshToken", c.param("token", ""));
            if (sent.isEmpty() && c.token() != null) sent = c.token();
            CloudData.Token t = d.tokenByRefresh(sent);
            if (t == null) t = d.tokens.get(sent);
            if (t == null || CloudData.now() >= t.refreshExpires) throw new ApiError(ApiError.REFRESH_TOKEN_INVALID, "refresh token invalid");
            if (t.revokedCode != 0) throw new ApiError(t.revokedCode, "token no longer valid");
            CloudData.Account a = d.accounts.get(t.uid);
            if (a.blocked) throw new ApiError(ApiError.TOKEN_BLOCK, "account blocked");
            return d.tokenJson(d.issue(a, t.deviceId));
        });

        // Body: the user fields to change (agreementVer once the user agreed, notice switches, nickname, photo, email: the temporary e-mail); answers LogResponse.
        s.on("POST", "/app/member/user/info/set", c -> {
            CloudData.Account a = c.account();
            a.agreementVer = c.param("agreementVer", a.agreementVer);
            a.pushId = c.param("pushId", a.pushId);
            a.notice = c.intParam("notice", a.notice);
            a.nickname = c.param("nickname", a.nickname);
            a.tmpEmail = c.param("email", a.tmpEmail);
            a.photo = OssEndpoints.of(s).url(c.param("photo", a.photo)); // an uploaded object's key: kept as its URL
            JsonObject o = new JsonObject();
            o.addProperty("log", a.log);
            return o;
        });

        s.on("POST", "app/auth/logOut", c -> {
            c.account();
            d.tokens.get(c.token()).revokedCode = ApiError.TOKEN_INVALID;
            return null;
        });
    }

    /** Keeps the language, region, agreement version and push id the app sent with a sign-in. */
    private static void remember(CloudData.Account a, Call c) {
        a.lang = c.param("language", a.lang);
        a.isocode = c.param("isocode", a.isocode);
        a.agreementVer = c.param("agreementVer", a.agreementVer);
        a.pushId = c.param("pushId", a.pushId);
    }

    /** LoginInfo: refreshToken, token, tokenExpired, user. */
    private static JsonObject loginInfo(CloudData d, CloudData.Account a, CloudData.Token t) {
        JsonObject o = d.tokenJson(t);
        o.add("user", CloudData.userJson(a));
        return o;
    }
}
