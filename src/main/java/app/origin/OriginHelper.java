/*
 * Reduces a URL to an origin string of scheme, host and optional port, turning websocket schemes
 * into their http equivalents.
 */
package app.origin;

import app.text.UiHelpers;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

public final class OriginHelper {
   public static final String originFromUrl(OriginHelper helper, String url) {
      try {
         URI uri = new URI(url);
         String scheme = uri.getScheme();
         // maps websocket schemes to their http counterparts
         String originScheme;
         if (scheme != null) {
            switch (scheme) {
               case "ws":
                  originScheme = "http";
                  break;
               case "wss":
                  originScheme = "https";
                  break;
               case "http":
               case "https":
                  originScheme = uri.getScheme();
                  break;
               default:
                  originScheme = "";
                  break;
            }
         } else {
            originScheme = "";
         }

         // getPort returns -1 when the URL names no port, and no default port is filled in.
         if (uri.getPort() != -1) {
            return String.format("%s://%s:%s", Arrays.copyOf(new Object[]{originScheme, uri.getHost(), Integer.valueOf(uri.getPort())}, 3));
         }
         return String.format("%s://%s", Arrays.copyOf(new Object[]{originScheme, uri.getHost()}, 2));
      } catch (URISyntaxException e) {
         // Malformed input surfaces as IllegalArgumentException naming the URL.
         throw new IllegalArgumentException(UiHelpers.joinThree("Unable to set ", url, " as default origin header"));
      }
   }
}
