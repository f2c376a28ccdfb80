/*
 * Host name check for HTTPS connections that wraps the default one: a host passes when the default
 * check passes, when certificates are ignored, or when the server's certificate is one the app's
 * key store (CertificateSettings) keeps.
 */
package app.ssl;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class MemorizingHostnameVerifier implements HostnameVerifier {
    public final CertificateSettings trustManager;
    public final HostnameVerifier defaultVerifier;

    public MemorizingHostnameVerifier(CertificateSettings trustManager, HostnameVerifier defaultVerifier) {
        this.trustManager = trustManager;
        this.defaultVerifier = defaultVerifier;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        if (this.defaultVerifier.verify(hostname, session) || this.trustManager.ignoreCertificates) {
            return true;
        }
        try {
            Certificate certificate = session.getPeerCertificates()[0];
            return certificate instanceof X509Certificate && this.trustManager.isCertKnown((X509Certificate) certificate);
        } catch (Exception e) {
            return false;
        }
    }
}
