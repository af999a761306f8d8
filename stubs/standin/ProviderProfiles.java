/*
 * Stand-in for the sign-in providers' profile services (Facebook's and Twitter's user APIs, which
 * Firebase asks with a token): the Facebook and Twitter stand-ins record the display name and
 * e-mail that their sign-in result carried under the token they hand out, and the FirebaseAuth
 * stand-in reads them when it signs in with that token's credential.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public final class ProviderProfiles {
    private static final Map<String, String[]> PROFILES = new HashMap<>();

    private ProviderProfiles() {
    }

    public static synchronized void put(String provider, String token, String displayName, String email) {
        PROFILES.put(provider + " " + token, new String[]{displayName, email});
    }

    /** The display name and e-mail for the token, or two nulls when the provider has none. */
    public static synchronized String[] get(String provider, String token) {
        String[] profile = PROFILES.get(provider + " " + token);
        return profile == null ? new String[2] : profile;
    }
}
