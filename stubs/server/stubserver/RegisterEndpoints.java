// Stand-in for the cloud API's account endpoints outside sign-in (RalnolixClient: sendEmailCode,
// sendPhoneCode, checkEmailCode, checkPhoneCode, emailRegister, phoneRegister, resetPasswordByEmail,
// resetPasswordByPhone, guestEmailBind, guestSmsBind, customerServiceEmail, setPassword, accountVerifyPassword, bindEmailVerify, bindSmsVerify, userthirdUnbind, deleteAccount):
// it "sends" verification codes by keeping the last one per account (StubServer.lastVerificationCode),
// checks them, and makes accounts and changes their passwords from what the app sends.
package stubserver;

import java.util.Random;

final class RegisterEndpoints {
    private static final Random RANDOM = new Random();

    private RegisterEndpoints() {
    }

    static void register(StubServer s) {
        CloudData d = s.data;

        // Body: areaCode, email or phone, type (0 register, 1 reset password, …). A code as long as
        // the app's code boxes (4 digits) is kept for the account.
        StubServer.Handler send = c -> {
            String account = account(c);
            boolean exists = find(d, c, account) != null;
            if (c.intParam("type", 0) == 0 && exists) throw new ApiError(ApiError.ACCOUNT_EXISTS, "account exists");
            if (c.intParam("type", 0) == 1 && !exists) throw new ApiError(ApiError.ACCOUNT_NOT_FOUND, "no such account");
            d.verificationCodes.put(account.toLowerCase(), String.format("%04d", RANDOM.nextInt(10000)));
            return null;
        };
        s.on("POST", "/app/common/core/email/send/code", send);
        s.on("POST", "/app/common/core/sms/send/code", send);

        // Body: areaCode, email or phone, type, code.
        StubServer.Handler verify = c -> {
            checkCode(d, c);
            return null;
        };
        s.on("POST", "/app/common/core/email/verify/code", verify);
        s.on("POST", "/app/common/core/sms/verify/code", verify);

        // Body: areaCode, email or phone, password (as the app encodes it), code, language, isocode, agreementVer.
        StubServer.Handler register = c -> {
            String account = account(c);
            checkCode(d, c);
            if (find(d, c, account) != null) throw new ApiError(ApiError.ACCOUNT_EXISTS, "account exists");
            CloudData.Account a = d.newAccount();
            if (c.param("phone") != null) {
                a.phone = account;
                a.areaCode = c.param("areaCode", "");
            } else {
                a.email = account;
            }
            a.password = c.required("password");
            a.lang = c.param("language", "");
            a.isocode = c.param("isocode", "");
            a.agreementVer = c.param("agreementVer", "");
            d.verificationCodes.remove(account.toLowerCase());
            return null;
        };
        s.on("POST", "/app/common/core/account/email/register", register);
        s.on("POST", "/app/common/core/account/phone/register", register);

        // Body: areaCode, email or phone, password (encoded), code, type 1.
        StubServer.Handler reset = c -> {
            String account = account(c);
            checkCode(d, c);
            CloudData.Account a = find(d, c, account);
            if (a == null) throw new ApiError(ApiError.ACCOUNT_NOT_FOUND, "no such account");
            a.password = c.required("password");
            d.verificationCodes.remove(account.toLowerCase());
            return null;
        };
        s.on("POST", "/app/common/core/account/email/resetPassword", reset);
        s.on("POST", "/app/common/core/account/phone/resetPassword", reset);

        // Body: areaCode, email or phone, type 5, code, appCode, password (encoded): the signed-in guest
        // becomes an account with that e-mail or phone and password.
        StubServer.Handler guestBind = c -> {
            CloudData.Account a = c.account();
            String account = account(c);
            checkCode(d, c);
            if (find(d, c, account) != null) throw new ApiError(ApiError.ACCOUNT_EXISTS, "account exists");
            if (c.param("phone") != null) {
                a.phone = account;
                a.areaCode = c.param("areaCode", "");
            } else {
                a.email = account;
            }
            a.password = c.required("password");
            d.verificationCodes.remove(account.toLowerCase());
            return null;
        };
        s.on("POST", "/app/common/core/account/email/guestBind", guestBind);
        s.on("POST", "/app/common/core/account/phone/guestBind", guestBind);

        s.on("GET", "/app/common/core/account/customerServiceEmail", c -> d.customerServiceEmail);

        // Body: password (the old one, encoded), newPassword. The account's sessions end: it signs in again.
        s.on("POST", "/app/member/user/setPassword", c -> {
            CloudData.Account a = c.account();
            checkPassword(a, c);
            a.password = c.required("newPassword");
            endSessions(d, a);
            return null;
        });

        // Body: password (encoded), …; answers the sign that changing the bound e-mail or phone sends back.
        s.on("POST", "/app/member/user/account/verify/password", c -> {
            CloudData.Account a = c.account();
            checkPassword(a, c);
            String sign = Integer.toHexString(RANDOM.nextInt());
            d.bindSigns.put(a.uid, sign);
            return sign;
        });

        // Body: areaCode, isocode, email or phone, type (3 bind, 4 change with tmpSign), code: the
        // signed-in account takes the e-mail or phone.
        StubServer.Handler bind = c -> {
            CloudData.Account a = c.account();
            String account = account(c);
            checkCode(d, c);
            if (c.intParam("type", 0) == 4 && !c.param("tmpSign", "").equals(d.bindSigns.remove(a.uid))) {
                throw new ApiError(ApiError.PASSWORD_WRONG, "password not checked");
            }
            if (find(d, c, account) != null) throw new ApiError(ApiError.ACCOUNT_EXISTS, "account exists");
            if (c.param("phone") != null) {
                a.phone = account;
                a.areaCode = c.param("areaCode", "");
            } else {
                a.email = account;
            }
            d.verificationCodes.remove(account.toLowerCase());
            return null;
        };
        s.on("POST", "/app/member/user/bind/email/verify/code", bind);
        s.on("POST", "/app/member/user/bind/sms/verify/code", bind);

        // Body: bindType (1 the phone, else the e-mail): the signed-in account lets go of it.
        s.on("POST", "/app/member/user/thirdUnbind", c -> {
            CloudData.Account a = c.account();
            if (c.intParam("bindType", 0) == 1) a.phone = ""; else a.email = "";
            return null;
        });

        // Body: password (encoded; a guest sends its guest id). The account and its sessions go.
        s.on("POST", "/app/member/user/delete", c -> {
            CloudData.Account a = c.account();
            if (!(a.isGuest() ? a.guestId : a.password).equals(c.param("password"))) {
                throw new ApiError(ApiError.PASSWORD_WRONG, "wrong password");
            }
            endSessions(d, a);
            d.accounts.remove(a.uid);
            return null;
        });
    }

    private static void checkPassword(CloudData.Account a, Call c) throws ApiError {
        if (a.password == null || !a.password.equals(c.param("password"))) throw new ApiError(ApiError.PASSWORD_WRONG, "wrong password");
    }

    private static void endSessions(CloudData d, CloudData.Account a) {
        for (CloudData.Token t : d.tokens.values()) {
            if (t.uid.equals(a.uid) && t.revokedCode == 0) t.revokedCode = ApiError.TOKEN_INVALID;
        }
    }

    private static String account(Call c) throws ApiError {
        String phone = c.param("phone");
        return phone != null && !phone.isEmpty() ? phone : c.required("email");
    }

    private static CloudData.Account find(CloudData d, Call c, String account) {
        return c.param("phone") != null ? d.byPhone(c.param("areaCode"), account) : d.byEmail(account);
    }

    private static void checkCode(CloudData d, Call c) throws ApiError {
        String kept = d.verificationCodes.get(account(c).toLowerCase());
        if (kept == null || !kept.equals(c.param("code"))) throw new ApiError(ApiError.CODE_WRONG, "wrong verification code");
    }
}
