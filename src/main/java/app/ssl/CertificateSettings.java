/*
 * Trust manager for the app's HTTPS connections, in the shape of MemorizingTrustManager: a server
 * certificate is accepted when the system trusts it, or else when it is in the app's own key store
 * (keyStoreFile in the private directory keyStoreDir, both set before construction). With
 * ignoreCertificates (the ignore_certs setting) every server certificate is accepted.
 */
package app.ssl;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CertificateSettings implements X509TrustManager {
    public static String keyStoreDir = "KeyStore";
    public static String keyStoreFile = "KeyStore.bks";
    public boolean ignoreCertificates = false;
    public final KeyStore appKeyStore;
    public final X509TrustManager defaultTrustManager;
    public final X509TrustManager appTrustManager;

    public CertificateSettings(Context context) throws Exception {
        File keyStorePath = new File(context.getDir(keyStoreDir, Context.MODE_PRIVATE), keyStoreFile);
        this.appKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        this.appKeyStore.load(null, null);
        if (keyStorePath.exists()) {
            try (InputStream in = new FileInputStream(keyStorePath)) {
                this.appKeyStore.load(in, "MTM".toCharArray());
            } catch (Exception e) {
                this.appKeyStore.load(null, null);
            }
        }
        this.defaultTrustManager = trustManagerFor(null);
        this.appTrustManager = trustManagerFor(this.appKeyStore);
    }

    public static X509TrustManager trustManagerFor(KeyStore keyStore) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
        factory.init(keyStore);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    // Whether the certificate is one of those kept in the app's key store
    public final boolean isCertKnown(X509Certificate certificate) {
        try {
            return this.appKeyStore.getCertificateAlias(certificate) != null;
        } catch (KeyStoreException e) {
            return false;
        }
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        this.defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (this.ignoreCertificates) {
            return;
        }
        try {
            this.defaultTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            if (this.appTrustManager == null) {
                throw e;
            }
            this.appTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.defaultTrustManager.getAcceptedIssuers();
    }
}
