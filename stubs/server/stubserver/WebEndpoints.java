// Stand-in for the app's web pages (Business.commonUrl + page: privacy, agreement, FAQ, feedback, new
// feedback, product description, quick guide, router help, smart-speaker guides) in their plainest form:
// a title and a script that talks to the app through the bridge the page's host registers as
// "ralnolixObject". Also the smart-speaker list (RalnolixClient.getSmartSpeakerList), answered from the
// speakers held; each speaker's guide page is served under its articleId.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class WebEndpoints {
    private WebEndpoints() {
    }

    static void register(StubServer s) {
        page(s, "privacy", "Privacy policy", "");
        page(s, "agreement", "User agreement", "");
        page(s, "faq", "FAQ", "<button onclick=\"o.routeToFeedback()\">Feedback</button>");
        page(s, "feedback", "Feedback", "");
        page(s, "feedback-create", "New feedback",
                "<textarea id=\"text\"></textarea><button onclick=\"o.toast('Sent')\">Send</button>");
        page(s, "product", "Product description", "");
        page(s, "quick-guide", "Quick guide", "<button onclick=\"o.back()\">Start</button>");
        page(s, "article/wifi-set", "Router settings", "");
        s.on("GET", "/app/voiceList", c -> {
            c.account();
            return s.data.smartSpeakers;
        });
    }

    /** A speaker of the list, with its guide page at article/<articleId>.html. */
    static void addSmartSpeaker(StubServer s, String title, String articleId, String logo) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("articleId", articleId);
        o.addProperty("logo", logo);
        synchronized (s.data) {
            s.data.smartSpeakers.add(o);
        }
        page(s, "article/" + articleId, title, "");
    }

    private static void page(StubServer s, String name, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1>" + body
                + "<script>var o = window.ralnolixObject; if (o && o.setTitle) o.setTitle(document.title);</script>"
                + "</body></html>";
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        s.on("GET", "/web/" + name + ".html", c -> new StubServer.Raw("text/html; charset=utf-8", bytes));
    }
}
