/*
 * Stand-in for Google sign-in (a sign-in service, not rebuilt): it signs in one local user and
 * hands out an id token for that user, which the SDK's server stand-in checks with verify, as the
 * real server checks Google's tokens with Google.
 */
package googlesignin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleSignIn {
    /** The local user that sign-in answers for. */
    public static volatile String localUser = "local.user@gmail.com";
    private static final Map<String, String> issued = new ConcurrentHashMap<>();

    /** Signs the local user in and returns an id token for them. */
    public static String signIn() {
        String token = UUID.randomUUID().toString();
        issued.put(token, localUser);
        return token;
    }

    /** The account that a token was issued for, or null for a token never issued. */
    public static String verify(String token) {
        return token == null ? null : issued.get(token);
    }
}
