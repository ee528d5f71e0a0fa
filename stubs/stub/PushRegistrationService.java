/*
 * Stand-in for the push-registration service (Google Cloud Messaging) behind GCMHelper; the service
 * and its client library can't be had here. It issues a random token for an app and Android id, and
 * gives the same token again for the same pair.
 */
package stub;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PushRegistrationService
{
    private static final Map<String, String> tokens = new HashMap<>();

    public static boolean isAvailable()
    {
        return true;
    }

    public static synchronized String register(String packageName, String androidId)
    {
        String key = packageName + "/" + androidId;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(key, token);
        }
        return token;
    }
}
