// Host fix for Robolectric (test scope): Android tells a numeric address (an IP literal) from a host
// name without looking the name up; Robolectric's own shadow resolves the text, so every resolvable
// name (e.g. "localhost") counts as numeric there. As on Android, only IPv4/IPv6 literals are numeric
// here (the OSS SDK refuses https endpoints given by IP and accepts them by name).
package stubserver;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class ShadowNumericAddress {
    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (address == null || !(address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":"))) return null;
        try {
            return InetAddress.getByName(address); // a literal: parsed, not looked up
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
