/*
 * X509 trust manager that forwards every certificate check to the platform's default trust
 * manager, built from the system key store. VolleySingleton installs it in the TLS context behind
 * its request queue, so HTTPS connections made by that queue are checked against the device's
 * trusted roots.
 */
package com.dalrofen.playment;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class DefaultTrustManager implements X509TrustManager {

    final VolleySingleton manager;
    private final X509TrustManager delegate;

    // 시스템 기본 인증서 검증에 위임
    DefaultTrustManager(VolleySingleton manager) throws GeneralSecurityException {
        this.manager = manager;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trusted certificates.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // The first X509 manager the factory returns is used; if there is none the constructor
        // throws, and VolleySingleton turns that into an AssertionError.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                found = (X509TrustManager) trustManager;
                break;
            }
        }
        if (found == null) {
            throw new GeneralSecurityException("No X509TrustManager available");
        }
        delegate = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException when the server chain does not validate against the system
        // roots, which fails the connection.
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }

}
