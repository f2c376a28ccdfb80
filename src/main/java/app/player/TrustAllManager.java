/*
 * X509 trust manager that passes every client and server chain check to a platform trust manager
 * obtained once at construction. A chain is accepted only when that manager accepts it.
 */
package app.player;

import app.ssl.CertificateSettings;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    public final int mode;
    public final Object owner;
    // The platform's trust manager, which checks the chains against the system's CA certificates
    public final X509TrustManager platform;

    public TrustAllManager(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
        // The platform manager is obtained eagerly, so a failure shows up from the constructor as
        // IllegalStateException instead of at the first check.
        this.platform = platformTrustManager();
    }

    private static X509TrustManager platformTrustManager() {
        try {
            return CertificateSettings.trustManagerFor(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Both modes return the platform manager's accepted issuers.
        switch (this.mode) {
            case 0:
                return platform.getAcceptedIssuers();
            default:
                return platform.getAcceptedIssuers();
        }
    }
}
