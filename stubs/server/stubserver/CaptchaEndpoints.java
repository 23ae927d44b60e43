// Stand-in for the cloud API's manual e-mail captcha of sign-up (RalnolixClient: getRegisterSendContent,
// checkRegisterEmail): it hands out a captcha text and the mailbox the user mails it to, and passes the
// check once a mail with that text from the account's address has arrived there (StubServer.receiveMail).
// The captcha then stands as the account's verification code for the register step.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Random;

final class CaptchaEndpoints {
    private static final Random RANDOM = new Random();

    private CaptchaEndpoints() {
    }

    static void register(StubServer s) {
        CloudData d = s.data;

        // Body: email, type (0 register), areaCode; answers SendContentResponse {content, email}.
        s.on("POST", "/app/common/core/email/manual/captcha", c -> {
            String email = c.required("email").toLowerCase();
            if (c.intParam("type", 0) == 0 && d.byEmail(email) != null) throw new ApiError(ApiError.ACCOUNT_EXISTS, "account exists");
            String content = String.format("%06d", RANDOM.nextInt(1000000));
            d.verificationCodes.put(email, content);
            JsonObject o = new JsonObject();
            o.addProperty("content", content);
            o.addProperty("email", d.captchaMailbox);
            return o;
        });

        // Body: areaCode, email, type: passes once the mailbox holds a mail from the address with its captcha.
        s.on("POST", "/app/common/core/email/verify/manual/captcha", c -> {
            String email = c.required("email").toLowerCase();
            String content = d.verificationCodes.get(email);
            String mail = d.receivedMails.get(email);
            if (content == null || mail == null || !mail.contains(content)) throw new ApiError(ApiError.CODE_WRONG, "captcha mail not received");
            return null;
        });
    }
}
