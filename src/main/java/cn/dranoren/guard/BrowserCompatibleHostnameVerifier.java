/*
 * Implements Apache HttpClient's X509HostnameVerifier, so it can be passed wherever that interface
 * is expected, and adds no matching rules of its own.
 */
package cn.dranoren.guard;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * Every overload delegates to the browser-compatible verifier. A host that does not match the
 * certificate still throws SSLException or gets false.
 */
final class BrowserCompatibleHostnameVerifier implements X509HostnameVerifier {
	public void verify(String host, SSLSocket socket) throws IOException {
		// This overload takes the peer certificate from the socket's SSL session before matching
		// the host.
		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, socket);
	}

	public void verify(String host, X509Certificate cert) throws SSLException {
		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cert);
	}

	public void verify(String host, String[] cns, String[] subjectAlts)
			throws SSLException {
		// The host is matched against the given common names and subject alternative names rather
		// than against a certificate.
		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cns,
				subjectAlts);
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {

		return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(
				hostname, session);
	}
}
