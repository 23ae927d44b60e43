// Stand-in for the cloud API's error answers: a non-zero "code" in the reply envelope.
// The codes the app reacts to come from its own code (ApiException, app.response.ResponseMapper);
// the others are this stand-in's own.
package stubserver;

public final class ApiError extends Exception {
    /** No data to give (the app treats it as "nothing new", e.g. no newer app version). */
    public static final int NO_DATA = 1;
    /** Server maintenance window is open. */
    public static final int SERVER_MAINTENANCE = 1000;
    public static final int TOKEN_INVALID = 1001;
    public static final int TOKEN_EXPIRE = 1002;
    /** A required parameter is missing or malformed (this stand-in's code). */
    public static final int PARAM_INVALID = 1003;
    /** The account signed in on another device. */
    public static final int TOKEN_REMOTE_LOGIN = 1004;
    public static final int TOKEN_BLOCK = 1005;
    public static final int REFRESH_TOKEN_INVALID = 1006;
    /** No account with that e-mail or phone (this stand-in's code). */
    public static final int ACCOUNT_NOT_FOUND = 2001;
    /** Wrong password (this stand-in's code). */
    public static final int PASSWORD_WRONG = 2002;
    public static final int HOME_INFO_NO_FOUND = 2010;
    /** The e-mail or phone is already registered (this stand-in's code). */
    public static final int ACCOUNT_EXISTS = 2003;
    /** Wrong or no verification code (this stand-in's code). */
    public static final int CODE_WRONG = 2004;
    /** The account may not change this home: neither owner nor a member with rightCode 1 (this stand-in's code). */
    public static final int NO_RIGHT = 2011;
    /** A scanned or typed device code no product answers to (this stand-in's code). */
    public static final int DEVICE_CODE_INVALID = 2020;

    /** Every code above that is >= 1000: the app shows the text of key "error_code_<code>". */
    public static final int[] TEXT_CODES = {SERVER_MAINTENANCE, TOKEN_INVALID, TOKEN_EXPIRE, PARAM_INVALID,
            TOKEN_REMOTE_LOGIN, TOKEN_BLOCK, REFRESH_TOKEN_INVALID, ACCOUNT_NOT_FOUND, PASSWORD_WRONG,
            HOME_INFO_NO_FOUND, ACCOUNT_EXISTS, CODE_WRONG, NO_RIGHT, DEVICE_CODE_INVALID};

    private static final long serialVersionUID = 1L;

    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
