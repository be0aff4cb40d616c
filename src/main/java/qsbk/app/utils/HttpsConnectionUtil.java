/*
 * Builds the platform-default X509 trust manager and a TLS socket factory once, then reuses them.
 * Both getters lock the class, so concurrent first callers share one instance. getSslSocketFactory
 * builds its context from getX509TrustManager, so the factory and the trust manager handed out
 * always agree. Setup failures surface as IllegalStateException instead of a null result.
 */
package qsbk.app.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings for the app's OkHttp clients: the platform's trusted CAs and host name checks.
 */
public class HttpsConnectionUtil {

    private static X509TrustManager sTrustManager;
    private static SSLSocketFactory sSocketFactory;

    public static synchronized X509TrustManager getX509TrustManager() {
        if (sTrustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the system's default CA store.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        sTrustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            // Reached when the factory offered no X509 trust manager. The field stays null, so the
            // next call tries again.
            if (sTrustManager == null) {
                throw new IllegalStateException("no X509TrustManager");
            }
        }
        return sTrustManager;
    }

    public static synchronized SSLSocketFactory getSslSocketFactory() {
        if (sSocketFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered. A null SecureRandom
                // selects the default randomness source.
                context.init(null, new TrustManager[]{getX509TrustManager()}, null);
                sSocketFactory = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return sSocketFactory;
    }

    /**
     * Not cached: it returns whatever HttpsURLConnection currently holds as its default verifier.
     */
    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
