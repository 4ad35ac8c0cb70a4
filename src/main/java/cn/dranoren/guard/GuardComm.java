/*
 * Sends JSON requests to IPUG.uri + path + "/" + method and turns each reply into a Response. Each
 * synchronous call first resolves a fixed host name and returns null if that fails. It then builds
 * a fresh client from createHttpClient, executes the request, parses the body with parseResponse
 * and shuts the client's connection manager down. Any exception, unreachable server or unparsable
 * body surfaces as a null Response. The async variants start one thread per request, which runs
 * the matching synchronous call and dispatches the result to a ResponseCallback; for example, path
 * "/syslog" with method "opendoor" targets IPUG.uri + "/syslog/opendoor".
 */
package cn.dranoren.guard;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
final class GuardComm {

	/**
	 * Returns null when the body is not a JSON object or has no integer "code". A missing
	 * "message" or "data" only stays null. For example, {"code":200} gives Response(200, null,
	 * null).
	 */
	private static Response parseResponse(String data) {

		JSONObject json;
		int code = 0;
		String message = null;
		JSONArray arr = null;

		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			return null;
		}
		try {
			code = json.getInt("code");
		} catch (JSONException ee) {
			return null;
		}
		try {
			message = json.getString("message");
		} catch (JSONException ee) {				
		}
		try {
			arr = json.getJSONArray("data");
		} catch (JSONException ee) {			
		}
		
		return new Response(code, message, arr);
	}

	/**
	 * Https put提交.
	 * 
	 * @param url
	 *            地址
	 * @param method
	 *            方法
	 * @param data
	 *            参数
	 */
	protected static Response put(String url, String method, JSONObject data) {

		// A failed name lookup returns null before any request is built, so callers cannot tell it
		// apart from a network or parse failure.
		if (isServerReachable() == false)
			return null;
		Log.d("GuardCommBase", "HTTP PUT>>>> " + IPUG.uri + url + "/" + method);
		HttpPut putRequest = new HttpPut(IPUG.uri + url + "/" + method);
		Native.initRequest(putRequest);
		// With null data the request goes out with no body and no Content-Type header.
		if (data != null) {
			try {
				putRequest.addHeader("Content-Type", "application/json");
				// An encoding failure leaves the header set but sends no body.
				putRequest.setEntity(new StringEntity(data.toString(), "application/json", HTTP.UTF_8));
			} catch (UnsupportedEncodingException ee) {

			}
		}
		// Each call builds a new client and connection manager, so no connection is reused between
		// requests. The manager is shut down once the reply has been read.
		HttpClient client = null;
		try {
			client = createHttpClient(putRequest.getURI().getScheme().equals("https"));
			// A reply whose body is not the JSON envelope also yields null here, through
			// parseResponse.
			return parseResponse(EntityUtils.toString(client.execute(putRequest).getEntity()));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		Log.d("GuardCommBase", "put failed");
		return null;
	}
	
	/**
	 * create a httpClient with both https and http schemes registered
	 * @param isHttps only used for logging
	 * @return the http client
	 */
	private static HttpClient createHttpClient(boolean isHttps) {
		Log.d("GuardCommBase", "createHttpClient with " + (isHttps ? "https" : "http"));
		// HttpParams
		HttpParams params = new BasicHttpParams();
		// Connect and socket-read timeouts are both 3000 ms, so a stalled server fails the call
		// after about three seconds per phase.
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 3000);
		// set http version
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		
		SchemeRegistry sr = new SchemeRegistry();
		// If registering https throws, the error is only printed and the client still gets the
		// http scheme; an https URL then fails in execute and the caller receives null.
		try {
			// 服务器证书与主机名按系统信任库校验
			sr.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			Log
					.d("GuardCommBase",
							"registered with https>>>>>>>");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sr.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		Log.d("GuardCommBase", "registered with http>>>>>>>>");
		// 使用ThreadSafeClientConnManager管理类，基于多线程的连接http连接
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				sr);
		// The same params go to both the manager and the client, so the timeouts and protocol
		// version apply to every connection.
		return new DefaultHttpClient(cm, params);
	}
	
	/**
	 * Treats the server as reachable only when the fixed host name resolves to a non-empty
	 * address; any lookup exception yields false.
	 */
	private static boolean isServerReachable() {
		boolean ret = false;
		try {
			if (!InetAddress.getByName("guard-server.example").getHostAddress().equals("")) {
				ret = true;
			}
		} catch (UnknownHostException e) {
		} catch (Exception ee) {
		}
		return ret;
	}

	/**
	 * Always returns true. Failures reach the callback as a null Response.
	 */
	protected static boolean getAsync(String path, String method,
			ResponseCallback callback) {
		// The thread runs GuardComm.get and calls callback.dispatch, which posts delivery to
		// IPUG.handler when it is called off the main looper.
		new GetThread(callback, path, method).start();
		
		return true;
	}

	/**
	 * Always returns true; a null data object makes the POST go out without a body.
	 */
	protected static boolean postAsync(String path, String method,
			JSONObject data, ResponseCallback callback) {
		new PostThread(callback, path, method, data).start();
		
		return true;
	}

	/**
	 * Follows the same flow as put but sends no body; the raw reply is logged before parsing.
	 */
	static Response get(String url, String method) {
		if (isServerReachable() == false)
			return null;

		Log.d("GuardCommBase", "HTTP GET>>>> " + IPUG.uri + url + "/" + method);
		HttpGet getRequest = new HttpGet(IPUG.uri + url + "/" + method);
		Native.initRequest(getRequest);
		HttpClient client = null;
		try {
			// The scheme is lower-cased before comparing here, but the flag only changes the log
			// line in createHttpClient.
			client = createHttpClient(getRequest.getURI().getScheme().toLowerCase().equals("https"));
			String body = EntityUtils.toString(client.execute(getRequest).getEntity());
			Log.d("GuardCommBase", "get response>>>>>>>>>>>>> " + body);
			return parseResponse(body);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		Log.d("GuardCommBase", "get failed");
		return null;
	}

	/**
	 * Always returns true; the result, possibly null, is delivered through the callback's
	 * dispatch.
	 */
	protected static boolean putAsync(String path, String method,
			JSONObject data, ResponseCallback callback) {
		new PutThread(callback, path, method, data).start();
		
		return true;
	}

	/**
	 * Mirrors put, except that an encoding failure is printed; the request still goes out with the
	 * Content-Type header and no body.
	 */
	static Response post(String url, String method, JSONObject data) {
		if (isServerReachable() == false)
			return null;
		Log.d("GuardCommBase", "HTTP POST>>>> " + IPUG.uri + url + "/" + method);
		HttpPost postRequest = new HttpPost(IPUG.uri + url + "/" + method);
		Native.initRequest(postRequest);
		if (data != null) {
			try {
				postRequest.addHeader("Content-Type", "application/json");
				postRequest.setEntity(new StringEntity(data.toString(), "application/json", HTTP.UTF_8));
			} catch (UnsupportedEncodingException ee) {
				ee.printStackTrace();
			}
		}
		HttpClient client = null;
		try {
			client = createHttpClient(postRequest.getURI().getScheme().equals("https"));
			return parseResponse(EntityUtils.toString(client.execute(postRequest).getEntity()));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		Log.d("GuardCommBase", "post failed");
		return null;
	}
}
