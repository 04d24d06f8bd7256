/*
 * An X509TrustManager that logs each check and hands client and server certificate validation to
 * the platform's default trust manager. It looks that manager up again on every call, from a
 * TrustManagerFactory set up with the default algorithm.
 */
package app.ssl;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 证书管理器 校验交给系统默认的信任管理器
 */
public final class SystemTrustManager implements X509TrustManager {
    public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
        Log.i("sdk","checkClientTrusted");
        systemTrustManager().checkClientTrusted(chain, type);
    }

    public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
        	Log.i("sdk","checkServerTrusted");
        systemTrustManager().checkServerTrusted(chain, type);
    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    // 获取系统默认的X509信任管理器
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Lookup errors are rewrapped as CertificateException, so the check fails instead of
            // passing; the same holds when no X509 manager is found below.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }
}
