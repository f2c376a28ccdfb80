/*
 * HTTP digest authentication (RFC 2617, MD5, qop "auth"): fromConnection reads the challenge of a
 * 401 answer (WWW-Authenticate), createAuthorizationHeader builds the Authorization header for a
 * GET of a path with the user name and password.
 */
package digest;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DigestAuth {
    public DigestCredentials credentials;
    public String username;
    public String password;
    /**
     * Parameters of the challenge, keyed by lower-cased name; a quoted value is stored without its
     * quotes, and a name repeated in the header keeps its last value.
     */
    public final HashMap<String, String> challenge = new HashMap<String, String>();
    /**
     * Raised before each qop response, so the first such header carries nc=00000001; nothing here
     * resets it.
     */
    public int nonceCount = 0;

    public static DigestAuth fromConnection(HttpURLConnection connection) {
        String header = connection.getHeaderField("WWW-Authenticate");
        // Answers other than a digest challenge (no header, or another scheme, compared
        // case-insensitively after trimming) give null.
        if (header == null || !header.trim().toLowerCase(Locale.ROOT).startsWith("digest"))
            return null;
        DigestAuth auth = new DigestAuth();
        // substring(6) drops the six letters of the scheme name; each match is name=value, the
        // value quoted (group 3) or bare up to a comma or space (group 4), so realm="tv", nonce=ab
        // gives realm→tv and nonce→ab.
        Matcher m = Pattern.compile("(\\w+)=(\"([^\"]*)\"|([^,\\s]*))").matcher(header.trim().substring(6));
        while (m.find())
            auth.challenge.put(m.group(1).toLowerCase(Locale.ROOT), m.group(3) != null ? m.group(3) : m.group(4));
        return auth;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each digest byte becomes two lower-case hex digits, giving 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Synchronized so that concurrent callers each get their own nc value.
     */
    public final synchronized String createAuthorizationHeader(String path) {
        try {
            // A set credentials object wins over the username field.
            String user = credentials != null ? credentials.username : username;
            String realm = challenge.get("realm");
            String nonce = challenge.get("nonce");
            String qop = challenge.get("qop");
            String ha1 = md5(user + ":" + realm + ":" + password);
            // The method is fixed as GET, so the response only matches GET requests.
            String ha2 = md5("GET:" + path);
            StringBuilder header = new StringBuilder("Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce
                    + "\", uri=\"" + path + "\"");
            if (qop != null) {
                // Eight hex digits, zero-padded: the third call gives 00000003.
                String nc = String.format("%08x", ++nonceCount);
                String cnonce = Long.toHexString(new SecureRandom().nextLong());
                header.append(", qop=auth, nc=" + nc + ", cnonce=\"" + cnonce + "\", response=\""
                        + md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2) + "\"");
            } else {
                // Without qop the response hashes only HA1, nonce and HA2.
                header.append(", response=\"" + md5(ha1 + ":" + nonce + ":" + ha2) + "\"");
            }
            if (challenge.get("opaque") != null)
                header.append(", opaque=\"" + challenge.get("opaque") + "\"");
            return header.toString();
        } catch (Exception e) {
            // Any failure, such as a missing MD5 provider, yields null instead of an exception.
            return null;
        }
    }
}
