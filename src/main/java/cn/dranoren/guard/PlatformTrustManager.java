/*
 * X509 trust manager that delegates client and server chain checks to the platform's default trust
 * manager, looked up once at construction from the default TrustManagerFactory with the system key
 * store.
 */
package cn.dranoren.guard;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class PlatformTrustManager implements X509TrustManager {
	final PlatformTrustSocketFactory owner;

	private final X509TrustManager platform;

	PlatformTrustManager(PlatformTrustSocketFactory factory) {
		this.owner = factory;
		this.platform = platformTrustManager();
	}

	private static X509TrustManager platformTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Passing a null KeyStore makes the factory use the system's default trusted
			// certificates.
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager)
					return (X509TrustManager) tm;
			}
		} catch (GeneralSecurityException e) {
		}
		// Null when no X509TrustManager exists or setup fails; the check methods then reject every
		// chain, and getAcceptedIssuers returns an empty array.
		return null;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if (platform == null)
			throw new CertificateException("No X509TrustManager available");
		platform.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if (platform == null)
			throw new CertificateException("No X509TrustManager available");
		// Exceptions from the platform check propagate and abort the TLS handshake.
		platform.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return platform == null ? new X509Certificate[0] : platform.getAcceptedIssuers();
	}
}
