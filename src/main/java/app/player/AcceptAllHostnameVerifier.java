/*
 * Checks an HTTPS host name against a TLS session by passing both to the platform's default
 * HostnameVerifier, so the result is whatever that verifier returns.
 */
package app.player;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class AcceptAllHostnameVerifier implements HostnameVerifier {
    public final Object owner;

    public AcceptAllHostnameVerifier(Object owner, int mode) {
        this.owner = owner;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
