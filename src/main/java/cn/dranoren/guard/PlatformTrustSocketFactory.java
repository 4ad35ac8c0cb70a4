/*
 * Apache SSLSocketFactory whose sockets come from a TLS context built around PlatformTrustManager,
 * so server chains are checked against the platform trust store. The superclass, initialised with
 * the given truststore, still supplies the hostname verifier used on layered sockets.
 */
package cn.dranoren.guard;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

class PlatformTrustSocketFactory extends SSLSocketFactory {
	SSLContext sslContext = null;

	public PlatformTrustSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		TrustManager tm = new PlatformTrustManager(this);

		sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		Log.d("GuardCommBase",
				"SSL++++++++SSLSocketFactoryEx::createSocket() with no params");
		// Returns an unconnected socket from the TLS context; hostname checks happen only in the
		// layered overload.
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		Log.d("GuardCommBase",
				"SSL++++++++SSLSocketFactoryEx::createSocket() with socket and address");
		// The wrapped socket is checked against host before it is returned; a mismatch makes
		// verify throw, so no socket is handed back.
		Socket s = sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		getHostnameVerifier().verify(host, (SSLSocket) s);
		return s;
	}
	@Override
	public boolean isSecure(Socket socket) {
		return true;
	}
}
